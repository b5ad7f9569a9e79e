/*
 * Saves the index picked in the sound-count dialog under ReviewSettingNumberSound in MY_REF,
 * closes the dialog, and calls refreshSettings, which reads that same key back.
 */
package com.elvetra.libs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class NumberSoundChoiceListener implements DialogInterface.OnClickListener {
    final SettingReviewActivity activity;

    NumberSoundChoiceListener(SettingReviewActivity activityArg){
        activity = activityArg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("MY_REF", Context.MODE_PRIVATE).edit();
            editor.putInt("ReviewSettingNumberSound", which);
            // apply puts the value in memory at once, so the refresh below sees it.
            editor.apply();

            dialog.dismiss();

            activity.refreshSettings();
    }
}
