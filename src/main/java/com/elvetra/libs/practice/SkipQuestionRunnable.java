/*
 * A runnable that calls the activity's nextQuestion with no check of which word is current.
 */
package com.elvetra.libs.practice;

/**
 * Skips a question that could not be built, as if it had been answered.
 */
class SkipQuestionRunnable implements Runnable {
    final GamePracticeActivity activity;

    SkipQuestionRunnable(GamePracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GamePracticeActivity.nextQuestion(activity);
    }
}
