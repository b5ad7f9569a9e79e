/*
 * Captures the current word when it is built and, when run, advances the quiz only if that word is
 * still current.
 */
package com.elvetra.libs.practice;

import com.elvetra.libs.entry.WordEntryPractice;

/**
 * Moves the quiz on after an answer, unless another question is showing by then (the Next button
 * was quicker).
 */
class ShowNextQuestionRunnable implements Runnable {
    final GamePracticeActivity activity;
    final WordEntryPractice answered;

    ShowNextQuestionRunnable(GamePracticeActivity activity) {
        this.activity = activity;
        // This snapshot is taken at construction, so the object must be built while the answered
        // question is still showing.
        this.answered = activity.currentWord;
    }

    @Override
    public void run() {
        // The words are compared by reference. If nextQuestion has already moved on, currentWord
        // differs and this run does nothing, so the quiz never advances twice for one answer.
        if (activity.currentWord == answered) GamePracticeActivity.nextQuestion(activity);
    }
}
