/*
 * Dialog button listener that dismisses the dialog and then finishes the AdsListActivity it holds.
 */
package com.elvetra.libs.ads;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnClickListener {
    final AdsListActivity activity;

    FinishOnDismissListener(AdsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
