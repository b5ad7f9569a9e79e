/*
 * Saves the index picked in the difficulty dialog under SpeakingSettingDifficult in MY_REF, closes
 * the dialog, and has SettingSpeakingConversationActivity redraw its labels.
 */
package com.elvetra.libs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class DifficultyChoiceListener implements DialogInterface.OnClickListener {
    final SettingSpeakingConversationActivity activity;

    DifficultyChoiceListener(SettingSpeakingConversationActivity activityArg){
        activity = activityArg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("MY_REF", Context.MODE_PRIVATE).edit();
            editor.putInt("SpeakingSettingDifficult", which);
            // apply updates memory at once, before refreshSettings reads the settings.
            editor.apply();

            dialog.dismiss();
            activity.refreshSettings();
    }
}
