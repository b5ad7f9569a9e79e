/*
 * Saves the index picked in the off-time dialog under ReviewSettingTimeOff in MY_REF, closes the
 * dialog, and has SettingReviewActivity redraw its labels.
 */
package com.elvetra.libs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class TimeOffChoiceListener implements DialogInterface.OnClickListener {
    final SettingReviewActivity activity;

    TimeOffChoiceListener(SettingReviewActivity activityArg){
        activity = activityArg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("MY_REF", Context.MODE_PRIVATE).edit();
            editor.putInt("ReviewSettingTimeOff", which);
            // apply updates the in-memory preferences before refreshSettings runs below.
            editor.apply();

            dialog.dismiss();
            activity.refreshSettings();
    }
}
