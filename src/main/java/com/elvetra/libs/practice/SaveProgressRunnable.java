/*
 * A runnable meant for a background thread. It saves the activity's entries, then posts the dialog
 * dismissal and the finish back to the main thread.
 */
package com.elvetra.libs.practice;

import android.app.ProgressDialog;

/**
 * Leaving the quiz: stores the words' counts off the main thread, then closes the dialog and the
 * screen.
 */
class SaveProgressRunnable implements Runnable {
    final GamePracticeActivity activity;
    final ProgressDialog dialog;

    SaveProgressRunnable(GamePracticeActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // This save blocks the running thread, and the dialog and screen close only after it
        // returns.
        activity.backPressHelper.saveProgress(activity.entries);
        // The dialog and the activity must be touched on the main thread, hence runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                activity.finish();
            }
        });
    }
}
