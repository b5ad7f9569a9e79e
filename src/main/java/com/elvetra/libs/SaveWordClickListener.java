/*
 * Saves the word being edited in BaseEditWordActivity. Once the word and meaning are checked as
 * not blank, it copies each edit field into the activity's entry, stores the entry through
 * SessionHelper, and finishes with the entry as the result.
 */
package com.elvetra.libs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elvetra.bibo.R;

class SaveWordClickListener implements View.OnClickListener {
    final BaseEditWordActivity activity;

    SaveWordClickListener(BaseEditWordActivity activityArg){
        activity = activityArg;
    }

    @Override
    public void onClick(View v) {
        // Trimming is used only for this blank check; a word made only of spaces gets a message
        // dialog, and the screen stays open.
        String wordName = activity.wordEdit.getText().toString().trim();
        String wordMean = activity.meanEdit.getText().toString().trim();
        if (wordName.equals("")) {
            com.elvetra.libs.common.StorageUtil.showMessageDialog(R.string.error_no_enter_word, activity);
            return;
        }
        if (wordMean.equals("")) {
            com.elvetra.libs.common.StorageUtil.showMessageDialog(R.string.error_no_enter_mean, activity);
            return;
        }

        // The saved values are read again without trimming, so any spaces around them are stored
        // as typed.
        String name = activity.wordEdit.getText().toString();
        String mean = activity.meanEdit.getText().toString();
        String wordType = activity.typeEdit.getText().toString();
        // pronunciation is a static field, so every BaseEditWordActivity instance shares this
        // value.
        BaseEditWordActivity.pronunciation = activity.pronounceText.getText().toString();
        if (name.equals("")) {
            com.elvetra.libs.common.StorageUtil.showMessageDialog(R.string.error_no_enter_word, activity);
        } else if (mean.equals("")) {
            com.elvetra.libs.common.StorageUtil.showMessageDialog(R.string.error_no_enter_mean, activity);
        } else {
            activity.entry.setName(name);
            activity.entry.setMean(mean);
            activity.entry.setWordType(wordType);
            activity.entry.setPro(BaseEditWordActivity.pronunciation);
            activity.entry.setExample_en(activity.exampleEdit.getText().toString());
            activity.entry.setExample_vi(activity.exampleLocalEdit.getText().toString());
            // The helper is closed right after saving and before the activity finishes.
            com.elvetra.libs.db.SessionHelper database = new com.elvetra.libs.db.SessionHelper(activity);
            database.save(activity.entry);
            database.close();
            // The caller gets the edited word back.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("entry", activity.entry));
            // finish delivers the result set just above, so setResult must stay before this call.
            activity.finish();
        }
    }
}
