/*
 * Base screen for adding or updating one word entry. It reads the serialized "entry" and the "add"
 * flag from the launching intent and fills the word, meaning, type, example and pronunciation
 * views from the entry. Cancel goes to a FinishClickListener and OK to a SaveWordClickListener,
 * and each is given this activity. The pronunciation text is kept in a public static field. That
 * field is reset to "" on create, finish and back press, so one screen's value does not carry into
 * the next. Subclasses reach the views, entry and flag through protected fields.
 */
package com.elvetra.libs;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.common.AdHelper;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.entry.EntryProWord;

public class BaseEditWordActivity extends Activity {
	protected ImageView backButton;
	protected TextView titleText;
	protected EditText wordEdit, meanEdit, typeEdit, exampleEdit, exampleLocalEdit;
	protected TextView pronounceText;
	protected Button cancelButton, okButton;
	protected EntryProWord entry;
    protected boolean isAdd;
    /**
     * Static, so a single value is shared by every instance of this activity and by any other
     * class that reads it.
     */
    public static String pronunciation;

    @Override
    public void finish() {
        // Cleared before finishing so that the next edit screen does not start with this word's
        // pronunciation.
        pronunciation = "";
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Cleared here too, before the default back handling closes the screen.
        pronunciation = "";
        super.onBackPressed();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_words);
		// Keeps the keyboard hidden on opening, even though the edit fields can take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.status_bar));

		// Makes the hardware volume keys change the media stream volume while this screen is
		// shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		backButton = findViewById(R.id.img_back_header);
		titleText = findViewById(R.id.tv_title_header);
		wordEdit = findViewById(R.id.edt_word);
		meanEdit = findViewById(R.id.edt_mean);
		typeEdit = findViewById(R.id.edt_type);
		pronounceText = findViewById(R.id.tv_pronounce);
		exampleEdit = findViewById(R.id.edt_example);
		exampleLocalEdit = findViewById(R.id.edt_example_local);
		cancelButton = findViewById(R.id.btnCancel);
		okButton = findViewById(R.id.btnOK);
		ImageView pronounceImage = findViewById(R.id.img_pronounce);
        // Reset before the entry is read, so the field is already empty if the screen closes below
        // for a missing entry.
        BaseEditWordActivity.pronunciation = "";

		isAdd = getIntent().getBooleanExtra("add", false);
		entry = (EntryProWord) getIntent().getSerializableExtra("entry");
		// Without an entry there is nothing to edit. Returning right after finish stops the rest
		// of onCreate from calling methods on null.
		if (entry == null) {
			finish();
			return;
		}
        // The flag only changes the title and the OK button label here; what saving does is left
        // to SaveWordClickListener.
        if (isAdd) {
            titleText.setText(R.string.add_page_title);
            okButton.setText(R.string.btn_add_to_remind);
        } else {
            titleText.setText(R.string.update_page_title);
            okButton.setText(R.string.btn_update_to_remind);
        }
		// Only entries whose category id is 1400 let the word itself be edited. All others show
		// the word greyed and disabled, so only the meaning, type, examples and pronunciation can
		// change.
		if(entry.getCate_id()==1400){
			int enableColor = getResources().getColor(R.color.black_text_color);
			wordEdit.setEnabled(true);
			wordEdit.setTextColor(enableColor);
		}else {
            int disableColor = getResources().getColor(R.color.black_text_color_lighter);
            wordEdit.setEnabled(false);
            wordEdit.setTextColor(disableColor);
        }
		wordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wordEdit.setText(entry.getName());
		// Puts the cursor after the last character of the word.
		wordEdit.setSelection(entry.getName().length());
		meanEdit.setText(entry.getMean());
		typeEdit.setText(entry.getWordType());
		exampleEdit.setText(entry.getExample_en());
		exampleLocalEdit.setText(entry.getExample_vi());
		// Seeds the shared static field with the entry's pronunciation, the same text shown in
		// pronounceText.
		pronunciation = entry.getPro();
		pronounceText.setText(entry.getPro());
		cancelButton.setOnClickListener(new FinishClickListener(this));
		okButton.setOnClickListener(new SaveWordClickListener(this));
		// Loads a banner ad into the lnAdmob container.
		AdHelper.loadBanner(this, (ViewGroup) findViewById(R.id.lnAdmob));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the action bar's home item is acted on. Returning true for every item marks all
		// menu selections as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
