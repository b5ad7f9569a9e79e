/*
 * Shows the speaking settings screen with a person choice, whose labels come in the launching
 * intent, and a difficulty choice from a string array. Each row opens a single-choice dialog with
 * the saved index preselected and capped at the last entry. The listener classes store the pick
 * and call refreshSettings to redraw both labels.
 */
package com.elvetra.libs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.ads2.AppPrefs;

public class SettingSpeakingConversationActivity extends Activity{
    public static final int defaultIndex = 0;
    /**
     * Labels for the person choice, taken from the "persons" intent extra; refreshSettings and the
     * person dialog both read it.
     */
    String[] persons;

    public void refreshSettings(){
        TextView person= findViewById(R.id.txt_setting_person);
        // Math.min keeps the index in range when the saved value is past the array's end: 5 with
        // three persons gives index 2.
        int savedPersonIndex = Math.min(AppPrefs.getSpeakingPerson(this), persons.length - 1);
        person.setText(persons[savedPersonIndex]);

        TextView difficult = findViewById(R.id.txt_setting_difficult);
        String[] difficults = this.getResources().getStringArray(R.array.difficulty_array);
        int savedDifficultIndex = AppPrefs.getSpeakingDifficulty(this);
        savedDifficultIndex = Math.min(savedDifficultIndex, difficults.length - 1);
        difficult.setText(difficults[savedDifficultIndex]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_speaking_conversation);

        // Without the extra, the screen closes at once; returning here stops refreshSettings from
        // reading a null array.
        persons = getIntent().getStringArrayExtra("persons");
        if(persons == null) {
            finish();
            return;
        }

        // The close button only finishes the activity; the dialogs have already saved each
        // setting.
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                finish();
            }
        });

        refreshSettings();

        findViewById(R.id.ln_setting_person).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingSpeakingConversationActivity.this);
                builder.setTitle(R.string.choose_how_speaking);
                int savedPersonIndex = AppPrefs.getSpeakingPerson(SettingSpeakingConversationActivity.this);
                savedPersonIndex = Math.min(savedPersonIndex, persons.length - 1);


                builder.setSingleChoiceItems(persons, savedPersonIndex, new PersonChoiceListener(SettingSpeakingConversationActivity.this));
                builder.show();
            }
        });

        // Difficulty labels are loaded again from resources on each click;
        // DifficultyChoiceListener saves the pick.
        findViewById(R.id.ln_setting_difficult).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingSpeakingConversationActivity.this);
                builder.setTitle(R.string.choose_dificulty);
                final String[] difficulties = getResources().getStringArray(R.array.difficulty_array);
                int savedDifficultyIndex = AppPrefs.getSpeakingDifficulty(SettingSpeakingConversationActivity.this);
                savedDifficultyIndex = Math.min(savedDifficultyIndex, difficulties.length - 1);

                builder.setSingleChoiceItems(difficulties, savedDifficultyIndex, new DifficultyChoiceListener(SettingSpeakingConversationActivity.this));
                builder.show();
            }
        });

    }
}
