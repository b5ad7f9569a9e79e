/*
 * Redraws the reminder settings when the weekday dialog's button is pressed, so the day highlights
 * match the choices already saved.
 */
package com.elvetra.bibo;

import android.content.DialogInterface;

class ReloadClickListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    ReloadClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.updateRemindViews();
    }
}
