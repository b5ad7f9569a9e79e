/*
 * Popup that shows an English sentence, puts its translation underneath, and lets the user tap any
 * word in the sentence to look it up. onCreate shows the sentence extra, reads the target language
 * from AppPrefs and sends one request through AdLoadTask. TranslateResultHandler receives the
 * reply and works directly on progressBar and exampleViView, which are package-visible for that
 * reason. A tap on the sentence finds the word under the finger with getTapWord and opens either
 * the Vietnamese dictionary or PopupDictionaryActivity. The popup closes itself when the sentence
 * is empty or the stored language is null, "other" or "en".
 */
package com.elvetra.libs.translate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetra.bibo.R;
import com.elvetra.libs.ads2.AdLoadTask;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.entry.TranslateEntry;
import com.elvetra.libs.entry.WebserviceMess;
import com.elvetra.libs.ads2.AppPrefs;

public class TranslateActivityV2 extends Activity {
    public static final int DEFAULT_CODE = 0;
    boolean allowCopy = false;
    String sentence;
    TextView exampleEnView;
    TextView exampleViView;
    ProgressBar progressBar;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.translate_list_v2);
        setFinishOnTouchOutside(true);

        Intent intent = getIntent();
        allowCopy = intent.getBooleanExtra("isAllowCopy", false);

        if (!allowCopy) {
            findViewById(R.id.btnCopy).setVisibility(View.GONE);
        }

        progressBar = findViewById(R.id.progressTransWord);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(2);
                finish();
            }
        });

        // Unlike TranslateActivity, copying here sets no result and leaves the popup open.
        findViewById(R.id.btnCopy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Message copy", sentence);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(TranslateActivityV2.this, R.string.mess_copy, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
            }
        });

        sentence = getIntent().getStringExtra("sentence");
        if (sentence == null || sentence.equals("")) {
            finish();
            return;
        }

        exampleEnView = findViewById(R.id.example_en);
        exampleEnView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP looks a word up, but true is returned for every event, so the
                // TextView's own touch handling never runs.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Character index nearest the touch in the displayed text; getTapWord applies
                    // it to the trimmed text.
                    int offset = exampleEnView.getOffsetForPosition(event.getX(), event.getY());
                    String tapWord = getTapWord(exampleEnView.getText().toString(), offset);

                    if (tapWord.length() >= 1) {
                        String targetLang = AppPrefs.getLanguageCode(TranslateActivityV2.this);
                        String locale = AppUtils.getDeviceLanguage();
                        // An empty stored language falls back to the device language. "vi",
                        // whether stored or from the device, opens the Vietnamese dictionary with
                        // no network check. Any other language needs a connection before
                        // PopupDictionaryActivity is started with the word and language.
                        if (targetLang.equals("")) {
                            if (locale.equals("vi")) {
                                AppUtils.openVietnameseDictionary(tapWord, TranslateActivityV2.this);
                                return true;
                            }

                            targetLang = locale;
                        } else if (targetLang.equals("vi")) {
                            AppUtils.openVietnameseDictionary(tapWord, TranslateActivityV2.this);
                            return true;
                        }

                        if (AppUtils.isNetworkAvailable(TranslateActivityV2.this)) {
                            Intent intent = new Intent(TranslateActivityV2.this, PopupDictionaryActivity.class);
                            intent.putExtra("EXTRA_WORD", tapWord);
                            intent.putExtra("EXTRA_TO", targetLang);
                            startActivity(intent);
                        } else {
                            StorageUtil.showMessageDialog(R.string.error_no_network, TranslateActivityV2.this);
                        }
                    }
                }

                return true;
            }
        });

        exampleEnView.setText(sentence);
        exampleViView = findViewById(R.id.example_vi);
        exampleViView.setVisibility(View.GONE);

        // Read again for the sentence request: null, "other" or "en" closes the popup even though
        // the sentence is already on screen, while "" is sent on as the target.
        String targetLang = AppPrefs.getLanguageCode(this);
        if (targetLang == null || targetLang.equals("other") || targetLang.equals("en")) {
            finish();
            return;
        }

        // A sentence of only spaces passes the earlier empty check; here it stays on screen but no
        // request is sent.
        if (this.sentence == null || this.sentence.trim().equals("")) {
            return;
        }

        // The handler is built on the main thread, so TranslateResultHandler runs there and can
        // touch the views; only one request is ever sent per popup.
        Handler handler = new Handler(new TranslateResultHandler(this));
        TranslateEntry translateEntry = new TranslateEntry();
        translateEntry.setFrom("en");
        translateEntry.setWord(this.sentence);
        translateEntry.setTo(targetLang);
        WebserviceMess mess = new WebserviceMess();
        mess.setData(translateEntry);
        mess.setMessId(7);
        AdLoadTask connTask = new AdLoadTask(this, handler, mess);
        connTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Returns the word around the tapped character offset, or "" if none
    private static String getTapWord(String text, int offset) {
        // Indexes below apply to the trimmed text. offset is decremented before use, so a raw
        // offset of 9 examines index 8. Raw offsets below 3, texts of 3 characters or fewer, an
        // index at or past the last character, and a newline at the index or the next one all
        // return "".
        if (text != null) {
            String trimmed = text.trim();
            if (trimmed.length() != 0 && --offset > 1 && trimmed.length() > 3
                    && offset < trimmed.length() - 1
                    && trimmed.charAt(offset) != '\n'
                    && trimmed.charAt(offset + 1) != '\n') {
                int i = offset - 1;
                // If the character just before the tapped one is a newline, the result is "".
                if (trimmed.charAt(i) != '\n') {
                    // a tap on a separator moves back to the previous word
                    if (AppUtils.isWordSeparator(trimmed.charAt(offset))) {
                        for (; i >= 0; i--) {
                            if (trimmed.charAt(i) == '\n') {
                                return "";
                            }
                            if (!AppUtils.isWordSeparator(trimmed.charAt(i))) {
                                offset = i;
                                break;
                            }
                        }
                    }
                    int end = offset;
                    while (true) {
                        if (end >= trimmed.length()) {
                            end = 0;
                            break;
                        }
                        if (AppUtils.isWordSeparator(trimmed.charAt(end)) || end == trimmed.length() - 1) {
                            break;
                        }
                        end++;
                    }
                    // start walks back to a separator or to 0. In the example the walk stops at
                    // the space at 6, so start is 7; a walk that ends at index 0 keeps start 0, so
                    // the first word keeps its first letter.
                    int start = 0;
                    while (offset >= 0) {
                        if (!AppUtils.isWordSeparator(trimmed.charAt(offset)) && offset != 0) {
                            offset--;
                            continue;
                        }
                        if (offset > 0 && offset < end) {
                            start = offset + 1;
                        } else {
                            start = offset;
                        }
                        break;
                    }
                    // The substring runs to end, except when end is the last index and not a
                    // separator, where it runs to the text's length so the last letter is kept.
                    // The example gives substring(7, 12) = "green", and a tap in "tea" gives end
                    // 15 and substring(13, 16) = "tea".
                    if (end >= start) {
                        return trimmed.substring(start,
                                trimmed.length() - 1 == end && !AppUtils.isWordSeparator(trimmed.charAt(end))
                                        ? trimmed.length() : end)
                                .trim();
                    }
                }
            }
        }
        return "";
    }
}
