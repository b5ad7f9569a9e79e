/*
 * A Runnable that, when run, reads the activity's speakerButton field at that moment and calls
 * startAnimation on it.
 */
package com.elvetra.bibo.modules.lesson.views;

/**
 * Starts the listening animation of the activity's speaker button when run.
 */
class ListeningAnimationRunnable implements Runnable {
    final LessonRecordableActivity activity;
    ListeningAnimationRunnable(LessonRecordableActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.speakerButton.startAnimation();
    }
}
