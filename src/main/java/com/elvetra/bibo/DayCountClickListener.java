/*
 * Handles a pick in the times-per-day single-choice dialog. Row pos stands for a count of pos + 1:
 * tapping the third row (pos 2) toasts that row's text, stores TIME_IN_DAY = 3 in the MY_REF
 * preferences, shows "3" in the activity's label and closes the dialog.
 */
package com.elvetra.bibo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

class DayCountClickListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    DayCountClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int pos) {
        // timeInDayOptions is filled by the activity just before the dialog opens, so pos always
        // indexes a built row.
        Toast.makeText(activity, activity.getResources().getString(R.string.youChoose) + activity.timeInDayOptions[pos], Toast.LENGTH_SHORT).show();
        SharedPreferences.Editor edt = activity.getSharedPreferences("MY_REF", Context.MODE_PRIVATE).edit();
        edt.putInt("TIME_IN_DAY", pos + 1);
        edt.apply();
        activity.timeInDayText.setText("" + (pos + 1));
        SharedPreferences.Editor edt2 = activity.getSharedPreferences("MY_REF", Context.MODE_PRIVATE).edit();
        edt2.putInt("TIME_IN_DAY", pos + 1);
        edt2.apply();
        dialogInterface.cancel();
    }
}
