/*
 * Forwards a tap on a word's image to the frame's listener, cast to LessonRecordableActivity, as
 * selectWord for the bound word. The listener is read at tap time, so one set after the tile is
 * built still receives the tap.
 */
package com.elvetra.bibo.modules.lesson.views;

import android.view.View;

import com.elvetra.bibo.modules.lesson.models.WordModel;

class WordClickListener implements View.OnClickListener {
    final WordObjectsZoomableFrame frame;
    final WordModel model;
    WordClickListener(WordObjectsZoomableFrame frame, WordModel model) {
        this.frame = frame;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        if (this.frame.listener != null) {
            ((LessonRecordableActivity)frame.listener).selectWord(this.model);
        }
    }
}
