/*
 * Shows a first-run language picker, or skips straight to HomeActivity when a language code is
 * already stored and the screen was opened normally. onCreate first tries to seed the stored code
 * from the device language, then passes whatever code is stored to AppUtils.applyLanguage, then
 * either forwards to home or builds the two spinners. The selection listener is not set here: a
 * delayed LanguageSpinnerRunnable attaches it to the "said" spinner. Picking a different language
 * there restarts this activity with start_status 2, so the picker reloads instead of forwarding.
 */
package com.elvetra.bibo.modules.setting.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.elvetra.bibo.R;
import com.elvetra.bibo.modules.home.views.HomeActivity;
import com.elvetra.bibo.country.adapter.CountrySpinnerAdapter;
import com.elvetra.libs.account.SignInActivity;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.ads2.AppPrefs;

/**
 * Language setting Activity
 */
public class LanguageSettingActivity extends AppCompatActivity implements View.OnClickListener {

    String[] saidCodes, learnCodes;
    CountrySpinnerAdapter saidAdapter, learnAdapter;
    Spinner saidSpinner, learnSpinner;
    int startStatus = 1; // 1: open home activity if language setup; 2: init from language change

    @Override
    public void onClick(View v) {
        // Start button: FLAG_ACTIVITY_CLEAR_TOP reuses a HomeActivity already on the back stack
        // and drops anything above it. finish() removes this picker so Back cannot return to it.
        if (v.getId() == R.id.languageBtnStart) {
            Intent intent = new Intent(LanguageSettingActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

            com.google.android.gms.ads.p.a_2.y(this, "PREF_KEY_SETUP_LANGUAGE", true);
        } else if (v.getId() == R.id.languageBtnLogin) {
            // Login keeps this activity on the stack, so the user comes back to the picker after
            // signing in.
            startActivity(new Intent(this, SignInActivity.class).putExtra("type_signin", 1));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The stored code is applied ahead of super, so the configuration change is handled with
        // it already in place.
        AppUtils.applyLanguage(AppPrefs.getLanguageCode(this), getResources());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.status_bar));

        // Defaults to 1 when the extra is absent, as on a normal launch.
        startStatus = getIntent().getIntExtra("start_status", 1);

        //check current code
        String subLangCode = AppUtils.getDeviceLanguage();
        // Seeding happens only for a non-"en" device language and only while no code is stored. An
        // English device therefore keeps the empty code and falls through to the picker below.
        if (!subLangCode.equals("en")
                && AppPrefs.getLanguageCode(this).equals("")) {
            subLangCode = subLangCode.trim();
            // Each LanguageCodes entry is read as "key,code", and the code column is compared with
            // the device language. For example, the entry "X, fr" gives "fr", which matches a
            // device language of "fr".
            String[] allLangs = getResources().getStringArray(R.array.LanguageCodes);

            String[] arrAllCodes = new String[allLangs.length];

            String validCode = "";

            for (int i = 0; i < allLangs.length; i++) {
                String[] aLang = allLangs[i].split(",");

                // An entry without a comma gets an empty code, so a match on it leaves validCode
                // empty and nothing is stored.
                if (aLang.length > 1) {
                    arrAllCodes[i] = aLang[1].trim();
                } else {
                    arrAllCodes[i] = "";
                }
                //find matching code
                if (subLangCode.equals(arrAllCodes[i])) {
                    validCode = arrAllCodes[i];
                    break;
                }
            }

            // On a match the code is stored, then the array is rescanned to find the entry with
            // that code. Its key column is written under "LANGUAGE" in the "MY_REF" preferences.
            if (!validCode.equals("")) {
                AppPrefs.setLanguageCode(this, validCode);
                String codeCurrent = AppPrefs.getLanguageCode(this);
                allLangs = getResources().getStringArray(R.array.LanguageCodes);
                for (int i = 0; i < allLangs.length; i++) {
                    String[] aLang = allLangs[i].split(",");
                    String key = aLang[0].trim();
                    String code = aLang[1].trim();

                    if (code.equals(codeCurrent)) {
                        SharedPreferences pres = getSharedPreferences("MY_REF", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pres.edit();
                        editor.putString("LANGUAGE", key);
                        editor.apply();
                        break;
                    }
                }
            }
        }

        // At this point the code is the seeded one, one stored earlier, or "".
        String langCode = AppPrefs.getLanguageCode(this);
        AppUtils.applyLanguage(langCode, getResources());

        // Status 1 with a stored code skips the picker. Status 2, sent after a spinner change,
        // always shows the picker even though a code is stored.
        if (startStatus == 1
                && (langCode != null
                && !langCode.equals(""))) {
            Intent intent = new Intent(LanguageSettingActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_language_setting);

            saidSpinner = findViewById(R.id.languageSpnISaid);
            learnSpinner = findViewById(R.id.languageSpnILearn);

            findViewById(R.id.languageBtnLogin).setOnClickListener(this);
            findViewById(R.id.languageBtnStart).setOnClickListener(this);

            //say language
            saidCodes = getResources().getStringArray(R.array.arr_country_codes_said);
            // Both arrays hold comma-separated entries, and the first column of a saidCodes entry
            // is the language code.
            learnCodes = getResources().getStringArray(R.array.arr_country_codes_learn);
            learnAdapter = new CountrySpinnerAdapter(this, R.layout.view_country_spinner_rows, learnCodes);
            learnSpinner.setAdapter(learnAdapter);

            saidAdapter = new CountrySpinnerAdapter(this, R.layout.view_country_spinner_rows, saidCodes);
            saidSpinner.setAdapter(saidAdapter);

            // The preselected row is the index of the stored code in saidCodes, falling back to 0
            // when the code is not found or is empty. For example, a stored "fr" at index 2 gives
            // position 2.
            int currentPosition = 0;
            String currentCode = AppPrefs.getLanguageCode(LanguageSettingActivity.this);
            for (int i = 0; i < saidCodes.length; i++) {
                String[] parts = saidCodes[i].split(",");
                String code = parts[0].trim();
                if (currentCode.equals(code)) {
                    currentPosition = i;
                    break;
                }
            }
            saidAdapter.setSelectedPosition(currentPosition);
            saidSpinner.setSelection(currentPosition);

            //set language change
            Handler handler = new Handler();
            // The listener is attached a second later, after the selection set above has been
            // made. The runnable also ignores picks equal to the stored code, so this initial
            // selection does not restart the screen.
            handler.postDelayed(new LanguageSpinnerRunnable(this), 1000);
        }
    }

}
