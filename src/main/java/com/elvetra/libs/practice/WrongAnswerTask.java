/*
 * A runnable that starts the activity's failSound unless the screen is finishing or the sound is
 * null.
 */
package com.elvetra.libs.practice;

/**
 * Plays the listening screen's "fail" sound.
 */
class WrongAnswerTask implements Runnable {
    final ListeningPracticeActivity activity;

    WrongAnswerTask(ListeningPracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) return;
        // Any exception from starting the player is swallowed, so a player in a bad state costs
        // only the sound.
        try {
            if (activity.failSound != null) activity.failSound.start();
        } catch (Exception e) {
        }
    }
}
