/*
 * Saves the index picked in the move-time dialog under ReviewSettingTimeMove in MY_REF, closes the
 * dialog, and has SettingReviewActivity redraw its labels.
 */
package com.elvetra.libs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class TimeMoveChoiceListener implements DialogInterface.OnClickListener {
    final SettingReviewActivity activity;

    TimeMoveChoiceListener(SettingReviewActivity activityArg){
        activity = activityArg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("MY_REF", Context.MODE_PRIVATE).edit();
            editor.putInt("ReviewSettingTimeMove", which);
            // apply updates the in-memory preferences before refreshSettings runs below.
            editor.apply();

            dialog.dismiss();
            activity.refreshSettings();
    }
}
