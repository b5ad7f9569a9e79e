/*
 * Splits the sentence extra into distinct words and lists them two per row as TranslateItemView
 * rows, whose own click handling looks a word up. Characters from the punctuation array become
 * spaces, the text is split on spaces, and each trimmed non-empty word is kept once in first-seen
 * order. The close button finishes with result code 2. The copy button, shown only when
 * isAllowCopy is true, first puts the whole sentence on the clipboard and then does the same. A
 * missing or empty sentence closes the popup before any row is built.
 */
package com.elvetra.libs.translate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.elvetra.bibo.R;

import java.util.ArrayList;
import java.util.List;

public class TranslateActivity extends Activity {
    public static final int DEFAULT_CODE = 0;
    String sentence;
    boolean allowCopy = false;
    /**
     * Characters turned into spaces before splitting; apostrophes and hyphens are not listed, so
     * "don't" and "well-known" each stay one word.
     */
    String[] punctuation = new String[]{"`", "+", "=", "\\", "/", "~", "!", "@",
            "#", "$", "%", "^", "&", "*", "<", ">", "\"", "(", ")", "[", "]",
            ",", ".", ":", ";", "?"};

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.translate_list);

        setFinishOnTouchOutside(true);

        Intent intent = getIntent();
        allowCopy = intent.getBooleanExtra("isAllowCopy", false);

        if (!allowCopy) {
            findViewById(R.id.btnCopy).setVisibility(View.GONE);
            findViewById(R.id.line_vertical).setVisibility(View.GONE);
        }

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(2);
                finish();
            }
        });

        findViewById(R.id.btnCopy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(2);

                // If getting the clipboard or showing the toast throws, the copy is skipped and
                // the popup still closes.
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Message copy", sentence);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(TranslateActivity.this, R.string.mess_copy, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
                finish();
            }
        });

        sentence = getIntent().getStringExtra("sentence");
        if (sentence == null || sentence.equals("")) {
            finish();
            return;
        }

        String spittedSentence = this.sentence;
        List<String> values = new ArrayList<>();
        String[] wordList;
        for (String itemStr : punctuation) {
            spittedSentence = spittedSentence.replace(itemStr, " ");
        }

        wordList = spittedSentence.split(" ");
        for (int i = 0; i < wordList.length; i++) {
            // Duplicates are found with List.contains, an exact case-sensitive match. Example:
            // "Hi, hi. Hi!" becomes "Hi  hi  Hi ", which splits to [Hi, "", hi, "", Hi] and yields
            // values [Hi, hi].
            if (wordList[i].trim().equals("") || values.contains(wordList[i].trim()))
                continue;
            values.add(wordList[i].trim());
        }

        ViewGroup containerView = findViewById(R.id.container);
        // Words are paired by index: x = 0 shows values[0] and values[1], and x = 2 shows
        // values[2] and values[3]. With three words the second row gets "" and setWords hides its
        // second view.
        for (int x = 0; x < values.size(); x = x + 2) {
            TranslateItemView itemView = new TranslateItemView(this);

            if (x + 1 < values.size()) {
                itemView.setWords(values.get(x), values.get(x + 1));
            } else {
                itemView.setWords(values.get(x), "");
            }

            containerView.addView(itemView);
        }
        containerView.requestLayout();
    }
}
