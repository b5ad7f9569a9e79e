/*
 * Installs the "said" spinner's selection listener on the main thread, after the delay posted by
 * LanguageSettingActivity.onCreate. It reads the activity's saidSpinner and saidCodes, so it only
 * works once the picker layout has been built. Choosing a different language stores and applies
 * its code, then relaunches the activity with start_status 2 so the picker reappears in that
 * language.
 */
package com.elvetra.bibo.modules.setting.views;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.ads2.AppPrefs;

class LanguageSpinnerRunnable implements Runnable {

    final LanguageSettingActivity activity;

    LanguageSpinnerRunnable(LanguageSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // If Start was already pressed the activity is finishing, so no listener is attached.
        if (activity.isFinishing()) {
            return;
        }

        activity.saidSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                String code = activity.saidCodes[pos];
                String[] parts = code.split(",");
                code = parts[0].trim();

                // A pick equal to the stored code is a no-op, which also absorbs the programmatic
                // initial selection.
                if (AppPrefs.getLanguageCode(activity).equals(code)) {
                    return;
                }

                AppPrefs.setLanguageCode(activity, code);
                AppUtils.applyLanguage(parts[0].trim(), activity.getResources());

                Intent intent = new Intent(activity, LanguageSettingActivity.class);
                intent.putExtra("start_status", 2);
                activity.startActivity(intent);
                activity.finish();
                // Zero animations after finish make the restart look like an in-place refresh.
                activity.overridePendingTransition(0, 0);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
