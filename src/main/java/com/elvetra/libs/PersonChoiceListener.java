/*
 * Saves the index picked in the person dialog under SpeakingSettingPerson in MY_REF, closes the
 * dialog, and has SettingSpeakingConversationActivity redraw its labels.
 */
package com.elvetra.libs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class PersonChoiceListener implements DialogInterface.OnClickListener {
    final SettingSpeakingConversationActivity activity;

    PersonChoiceListener(SettingSpeakingConversationActivity activityArg){
        activity = activityArg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("MY_REF", Context.MODE_PRIVATE).edit();
            editor.putInt("SpeakingSettingPerson", which);
            // apply updates memory at once, before refreshSettings runs.
            editor.apply();

            dialog.dismiss();

            activity.refreshSettings();
    }
}
