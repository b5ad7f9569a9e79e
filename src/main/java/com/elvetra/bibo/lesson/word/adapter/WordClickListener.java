/*
 * Sends a tap on a word image to selectWord on the adapter's listener, cast to
 * LessonRecordableActivity; it does not touch the adapter's selectedPosition.
 */
package com.elvetra.bibo.lesson.word.adapter;

import android.view.View;

import com.elvetra.bibo.modules.lesson.models.WordModel;
import com.elvetra.bibo.modules.lesson.views.LessonRecordableActivity;

class WordClickListener implements View.OnClickListener {

    final WordAdapter adapter;
    final WordModel model;

    WordClickListener(WordAdapter adapter, WordModel model) {
        this.adapter = adapter;
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        ((LessonRecordableActivity) adapter.listener).selectWord(model);
    }
}
