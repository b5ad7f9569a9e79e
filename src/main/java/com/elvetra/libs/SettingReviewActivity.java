/*
 * Shows the review settings screen: four rows open single-choice dialogs and four rows toggle
 * checkboxes, and each choice is saved as soon as it is made. The separate listener classes write
 * the dialog picks to MY_REF and then call refreshSettings, which redraws the four value labels
 * and two of the checkboxes. Each checkbox gets its saved state before its change listener is
 * attached, so opening the screen writes nothing. Tapping a row flips its checkbox, and the change
 * listener stores the new state under its MY_REF key.
 */
package com.elvetra.libs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.ads2.AppPrefs;

public class SettingReviewActivity extends Activity{
    /**
     * Index used when a MY_REF choice key was never written; it selects the first entry of the
     * matching array.
     */
    public static final int defaultIndex = 0;
    /**
     * Bound in onCreate before refreshSettings runs, since refreshSettings reads autoRepeatCheck
     * and displayNoteCheck.
     */
    CheckBox autoRepeatCheck;
    CheckBox flashCardCheck;
    CheckBox displayNoteCheck;
    CheckBox soundCheck;

    /**
     * Redraws the value labels from saved indexes. Math.min caps each index at the last array
     * position, so a stored 7 with a four-entry array shows entry 3 instead of throwing. Move and
     * off times come from AppPrefs, sound count and delay display from MY_REF keys, and the two
     * checkboxes from AppPrefs.
     */
    public void refreshSettings(){
        TextView timeMovePlus = findViewById(R.id.txt_review_setting_time_move);
        String[] moveTimes = getResources().getStringArray(R.array.review_setting_time_move_array);
        int moveTime = AppPrefs.getReviewMoveTime(this);
        moveTime = Math.min(moveTime, moveTimes.length - 1);
        timeMovePlus.setText(moveTimes[moveTime]);

        TextView timeMoveOff = findViewById(R.id.txt_review_setting_time_off);
        String[] offTimes = getResources().getStringArray(R.array.review_setting_time_off_array);
        int offTime = AppPrefs.getReviewOffTime(this);
        offTime = Math.min(offTime, offTimes.length - 1);
        timeMoveOff.setText(offTimes[offTime]);

        TextView sound = findViewById(R.id.txt_review_setting_number_sound);
        String[] sounds = getResources().getStringArray(R.array.review_setting_number_sound_array);
        // Read straight from MY_REF, the same file and key that NumberSoundChoiceListener writes.
        SharedPreferences sharedPreferences = getSharedPreferences("MY_REF", MODE_PRIVATE);
        int soundIndex = sharedPreferences.getInt("ReviewSettingNumberSound", defaultIndex);
        soundIndex = Math.min(soundIndex, sounds.length - 1);
        sound.setText(sounds[soundIndex]);

        TextView delayDisplay= findViewById(R.id.txt_review_setting_delay_display);
        String[] delayDisplays = getResources().getStringArray(R.array.review_setting_delay_display_array);
        sharedPreferences = getSharedPreferences("MY_REF", MODE_PRIVATE);
        int delayDisplayIndex = sharedPreferences.getInt("ReviewSettingDelayDisplay", defaultIndex);
        delayDisplayIndex = Math.min(delayDisplayIndex, delayDisplays.length - 1);
        delayDisplay.setText(delayDisplays[delayDisplayIndex]);

        // After onCreate attaches listeners, setChecked fires one only when the state actually
        // changes, and that listener then writes the state under its MY_REF key.
        autoRepeatCheck.setChecked(AppPrefs.isAutoRepeatReview(this));

        displayNoteCheck.setChecked(AppPrefs.isReviewDisplayNote(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or each lookup returns null.
        setContentView(R.layout.setting_review);

        autoRepeatCheck = findViewById(R.id.check_review_setting_auto_repeat);
        flashCardCheck = findViewById(R.id.check_review_setting_flashcard);
        displayNoteCheck = findViewById(R.id.check_review_setting_display_note);
        soundCheck = findViewById(R.id.check_review_setting_sound);

        // Runs after the checkbox fields are bound, since it calls setChecked on two of them.
        refreshSettings();

        // Preselects the saved move-time index, capped to the array as in refreshSettings;
        // TimeMoveChoiceListener saves the pick.
        findViewById(R.id.ln_review_setting_time_move).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingReviewActivity.this);
                builder.setTitle(R.string.review_setting_time_move);
                final String[] times = getResources().getStringArray(R.array.review_setting_time_move_array);
                int savedMoveTimeIndex = Math.min(AppPrefs.getReviewMoveTime(SettingReviewActivity.this), times.length - 1);

                builder.setSingleChoiceItems(times, savedMoveTimeIndex, new TimeMoveChoiceListener(SettingReviewActivity.this));
                builder.show();
            }
        });

        // Same as the move-time row, but for the off-time array, saved by TimeOffChoiceListener.
        findViewById(R.id.ln_review_setting_time_off).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingReviewActivity.this);
                builder.setTitle(R.string.review_setting_time_off);
                final String[] times = getResources().getStringArray(R.array.review_setting_time_off_array);
                int savedTimeOffIndex = Math.min(AppPrefs.getReviewOffTime(SettingReviewActivity.this), times.length - 1);

                builder.setSingleChoiceItems(times, savedTimeOffIndex, new TimeOffChoiceListener(SettingReviewActivity.this));
                builder.show();
            }
        });

        // Preselects the saved index from MY_REF; NumberSoundChoiceListener stores the pick under
        // the same key and refreshes.
        findViewById(R.id.ln_review_setting_number_sound).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingReviewActivity.this);
                builder.setTitle(R.string.review_setting_number_sound);
                final String[] sounds = getResources().getStringArray(R.array.review_setting_number_sound_array);
                SharedPreferences sharedPreferences = getSharedPreferences("MY_REF", MODE_PRIVATE);
                int savedSoundIndex = sharedPreferences.getInt("ReviewSettingNumberSound", defaultIndex);
                savedSoundIndex = Math.min(savedSoundIndex, sounds.length - 1);

                builder.setSingleChoiceItems(sounds, savedSoundIndex, new NumberSoundChoiceListener(SettingReviewActivity.this));
                builder.show();
            }
        });

        // Preselects the saved delay index; DelayDisplayChoiceListener saves the pick and
        // refreshes.
        findViewById(R.id.ln_review_setting_delay_display).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingReviewActivity.this);
                builder.setTitle(R.string.review_setting_delay_display);
                final String[] displays = getResources().getStringArray(R.array.review_setting_delay_display_array);
                SharedPreferences sharedPreferences = getSharedPreferences("MY_REF", MODE_PRIVATE);
                int savedDisplayIndex = sharedPreferences.getInt("ReviewSettingDelayDisplay", defaultIndex);
                savedDisplayIndex = Math.min(savedDisplayIndex, displays.length - 1);

                builder.setSingleChoiceItems(displays, savedDisplayIndex, new DelayDisplayChoiceListener(SettingReviewActivity.this));
                builder.show();
            }
        });

        // Set before the listener below is attached, so this first state is not written back.
        autoRepeatCheck.setChecked(AppPrefs.isAutoRepeatReview(this));
        // A tap anywhere on the row flips the box, which then goes through the change listener.
        findViewById(R.id.ln_review_setting_auto_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoRepeatCheck.setChecked(!autoRepeatCheck.isChecked());
            }
        });
        // Saves each toggle under ReviewSettingAutoRepeat in MY_REF with apply, which updates
        // memory at once and writes to disk later.
        autoRepeatCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences("MY_REF", MODE_PRIVATE).edit();
                editor.putBoolean("ReviewSettingAutoRepeat", isChecked);
                editor.apply();
            }
        });

        // Defaults to true when ReviewSettingFlashCard was never stored.
        flashCardCheck.setChecked(getSharedPreferences("MY_REF", MODE_PRIVATE).getBoolean("ReviewSettingFlashCard", true));
        findViewById(R.id.ln_review_setting_flashcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flashCardCheck.setChecked(!flashCardCheck.isChecked());
            }
        });
        flashCardCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences("MY_REF", MODE_PRIVATE).edit();
                editor.putBoolean("ReviewSettingFlashCard", isChecked);
                editor.apply();
            }
        });

        // The first state comes from AppPrefs, while toggles are written to
        // ReviewSettingDisplayNote in MY_REF.
        displayNoteCheck.setChecked(AppPrefs.isReviewDisplayNote(this));
        findViewById(R.id.ln_review_setting_display_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayNoteCheck.setChecked(!displayNoteCheck.isChecked());
            }
        });
        displayNoteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences("MY_REF", MODE_PRIVATE).edit();
                editor.putBoolean("ReviewSettingDisplayNote", isChecked);
                editor.apply();
            }
        });

        // Defaults to true when ReviewSettingSound is absent; like the flash card box, it is read
        // and written only in MY_REF.
        soundCheck.setChecked(getSharedPreferences("MY_REF", MODE_PRIVATE).getBoolean("ReviewSettingSound", true));
        findViewById(R.id.ln_review_setting_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundCheck.setChecked(!soundCheck.isChecked());
            }
        });
        soundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences("MY_REF", MODE_PRIVATE).edit();
                editor.putBoolean("ReviewSettingSound", isChecked);
                editor.apply();
            }
        });
    }

}
