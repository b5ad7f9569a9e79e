/*
 * Handles a tick or untick in the weekday multi-choice dialog: it writes the new flag into the
 * activity's shared remindDays array at that position, saves the whole array through AppPrefs,
 * then redraws the reminder views.
 */
package com.elvetra.bibo;

import android.content.DialogInterface;

import com.elvetra.libs.ads2.AppPrefs;

class DayChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final SettingActivity activity;

    DayChoiceListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int pos, boolean state) {
        if (state) {
            activity.remindDays[pos] = true;
            AppPrefs.setRemindWeekDays(activity, activity.remindDays);
        } else {
            activity.remindDays[pos] = false;
            AppPrefs.setRemindWeekDays(activity, activity.remindDays);
        }
        activity.updateRemindViews();
    }
}
