/*
 * Negative-button handler that only closes the dialog; the adapter argument goes unused.
 */
package com.elvetra.libs.adapter;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    DismissListener(VideoAdapter videoAdapter) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
