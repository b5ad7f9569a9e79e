/*
 * Shows a one-field text editor: the label and starting text come from the launching intent's
 * "label" and "data" extras, and the soft keyboard opens on the field. The edit reaches the caller
 * through setResult. OK returns RESULT_OK only when the trimmed text differs from the starting
 * value; the result carries the text under "result_data" plus every extra of the launching intent.
 * An unchanged text on OK, and any press of Cancel, return RESULT_CANCELED.
 */
package com.elvetra.libs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elvetra.bibo.R;

public class ActivityEdittext extends Activity {
    EditText editText;
    String initialData = "";

    /**
     * Passing 0, 0 after super.finish turns off the closing animation, so the screen disappears
     * without a transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_edittext);

        final String label = getIntent().getStringExtra("label");
        if (label != null) {
            TextView txtLabel = findViewById(R.id.txt_label);
            txtLabel.setText(label);
        }

        editText = findViewById(R.id.edit_text);
        // A missing "data" extra becomes "", so the equals check in the OK handler never runs on
        // null.
        initialData = getIntent().getStringExtra("data");
        if (initialData == null)
            initialData = "";
        editText.setText(initialData);

        editText.requestFocus();
        // get keyboard
        InputMethodManager keyboard = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent result = new Intent();
                // Trimming comes before the comparison, so with a starting text of "cat", an edit
                // to "cat " trims back to "cat" and is treated as unchanged.
                String resultData = editText.getText().toString().trim();
                if (!initialData.equals(resultData)) {
                    result.putExtra("result_data", resultData);
                    // The launching intent's extras let the caller match this result to its
                    // request. They are copied after "result_data", so a "result_data" extra on
                    // the launching intent would overwrite the edited text.
                    result.putExtras(getIntent());
                    setResult(Activity.RESULT_OK, result);
                } else {
                    setResult(Activity.RESULT_CANCELED, result);
                }
                finish();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

}
