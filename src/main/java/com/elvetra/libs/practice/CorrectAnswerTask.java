/*
 * When run, plays the listening activity's right-answer player. It skips a finishing activity or a
 * null player, and catches any exception from start so the run ends quietly.
 */
package com.elvetra.libs.practice;

/**
 * Plays the listening screen's "right" sound.
 */
class CorrectAnswerTask implements Runnable {
    final ListeningPracticeActivity activity;

    CorrectAnswerTask(ListeningPracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) return;
        try {
            if (activity.rightSound != null) activity.rightSound.start();
        } catch (Exception e) {
        }
    }
}
