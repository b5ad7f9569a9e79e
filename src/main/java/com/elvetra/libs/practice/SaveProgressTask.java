/*
 * A runnable meant for a background thread. It saves the screen's allEntries through
 * sessionHelper, then hands the closing steps to the main thread.
 */
package com.elvetra.libs.practice;

import android.app.ProgressDialog;

/**
 * Leaving the listening practice: stores the words' counts off the main thread, then closes the
 * dialog and the screen.
 */
class SaveProgressTask implements Runnable {
    final ListeningPracticeActivity activity;
    final ProgressDialog dialog;

    SaveProgressTask(ListeningPracticeActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The UI step is posted only after this call returns, so within this run the screen cannot
        // close while the save is still going.
        activity.sessionHelper.saveProgress(activity.allEntries);
        // Dismissing the dialog and finishing must happen on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                activity.finish();
            }
        });
    }
}
