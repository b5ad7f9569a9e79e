/*
 * Forwards a tap on a lesson cell to HomeActivity.openLessonOrDownload, passing the holder's
 * position at tap time and the bound lesson; the adapter's listener must be a HomeActivity or the
 * cast throws.
 */
package com.elvetra.bibo.home.lesson.adapter;

import android.view.View;

import com.elvetra.bibo.modules.home.models.LessonModel;
import com.elvetra.bibo.modules.home.views.HomeActivity;

class LessonClickListener implements View.OnClickListener {

    final LessonAdapter adapter;
    final LessonAdapter.LessonViewHolder holder;
    final LessonModel lesson;

    LessonClickListener(LessonAdapter adapter, LessonAdapter.LessonViewHolder holder, LessonModel lesson) {
        this.adapter = adapter;
        this.holder = holder;
        this.lesson = lesson;
    }

    @Override
    public void onClick(View view) {
        ((HomeActivity) adapter.listener).openLessonOrDownload(holder.getAdapterPosition(), lesson);
    }
}
