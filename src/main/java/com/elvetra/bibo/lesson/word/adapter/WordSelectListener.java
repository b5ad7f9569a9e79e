package com.elvetra.bibo.lesson.word.adapter;

import android.view.View;

import com.elvetra.bibo.modules.lesson.models.WordModel;
import com.elvetra.bibo.modules.lesson.views.LessonRecordableActivity;

/**
 * Moves the bottom-list selection to the tapped row, then scrolls the lesson to that word.
 * adapter.listener must be a LessonRecordableActivity.
 */
class WordSelectListener implements View.OnClickListener {

    final WordBottomAdapter adapter;
    final WordBottomAdapter.WordBottomViewHolder holder;
    final WordModel word;

    WordSelectListener(WordBottomAdapter adapter, WordBottomAdapter.WordBottomViewHolder holder, WordModel word) {
        this.adapter = adapter;
        this.holder = holder;
        this.word = word;
    }

    @Override
    public void onClick(View view) {
        adapter.notifyItemChanged(adapter.selectedPosition);// reset old selection
        // The index comes from the holder at click time, after the old index has been passed to
        // notifyItemChanged.
        adapter.selectedPosition = holder.getAdapterPosition();
        adapter.notifyItemChanged(adapter.selectedPosition);
        ((LessonRecordableActivity) adapter.listener).scrollToWord(word);
    }
}
