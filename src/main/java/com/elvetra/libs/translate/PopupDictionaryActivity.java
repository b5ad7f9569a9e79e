/*
 * Shows a small popup that translates one English word into a target language and lets the user
 * search for other words. The word comes from the EXTRA_WORD extra and the language from EXTRA_TO.
 * Without EXTRA_TO the popup closes at once. onCreate binds the views, wires the buttons and calls
 * requestTranslation. That method wraps a TranslateEntry in a WebserviceMess and runs an
 * AdLoadTask on the thread pool, and a fresh Handler's callback writes the main meaning into
 * mainMeanView. The search button swaps the title row for an input box, and Enter clears the
 * result views and sends a new request. searchWord, targetLanguage and handler are shared by these
 * steps.
 */
package com.elvetra.libs.translate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.common.SpeechHelper;
import com.elvetra.libs.ads2.AdLoadTask;
import com.elvetra.libs.entry.Mean;
import com.elvetra.libs.entry.TranslateEntry;
import com.elvetra.libs.entry.WebserviceMess;

public class PopupDictionaryActivity extends Activity {
    TextView translitView;
    TextView mainMeanView;
    LinearLayout wordMeanLayout;
    LinearLayout meanListLayout;
    View progressView;
    FrameLayout searchFrame;
    View soundButton;
    ImageView searchButton;
    ImageView clearButton;
    TextView exampleTitleView;
    EditText searchInput;
    /**
     * Word being translated: the trimmed EXTRA_WORD at first, then each non-empty trimmed search
     * typed into searchInput.
     */
    String searchWord = "";
    String targetLanguage = "";
    SpeechHelper speechPlayer;
    /**
     * Last reply's Mean, replaced by every handled message; it starts as an empty Mean.
     */
    Mean mean = new Mean();
    /**
     * Handler of the most recent request; its callback compares each reply's target with this
     * field to tell current replies from older ones.
     */
    Handler handler;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Volume keys adjust the music stream while the popup is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        speechPlayer = new SpeechHelper(this);

        setContentView(R.layout.activity_popup_dictionary);
        exampleTitleView = findViewById(R.id.txt_example_title);
        translitView = findViewById(R.id.translit);
        translitView.setVisibility(View.GONE);
        mainMeanView = findViewById(R.id.main_mean);
        meanListLayout = findViewById(R.id.mean_list);
        wordMeanLayout = findViewById(R.id.ln_mean_word);
        soundButton = findViewById(R.id.btnSound);
        searchButton = findViewById(R.id.btn_search);
        clearButton = findViewById(R.id.btn_clear);
        searchFrame = findViewById(R.id.fr_search);
        searchInput = findViewById(R.id.edit_text_search);
        progressView = findViewById(R.id.progressTransWord);

        // set custom font
        View[] viewList = new View[]{findViewById(R.id.popup_dictionary)};
        // If the asset font cannot be loaded, typeFace stays null and no view's font is changed.
        Typeface typeFace;
        try {
            typeFace = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
        } catch (Exception e) {
            typeFace = null;
        }
        // Only the views listed in viewList are checked, not their children, so the typeface
        // reaches only a listed view that is itself a text-type view.
        if (typeFace != null) {
            for (View view : viewList) {
                if (view != null) {
                    if (view instanceof TextView) {
                        ((TextView) view).setTypeface(typeFace);
                    }
                    if (view instanceof Button) {
                        ((Button) view).setTypeface(typeFace);
                    }
                    if (view instanceof EditText) {
                        ((EditText) view).setTypeface(typeFace);
                    }
                    if (view instanceof CheckBox) {
                        ((CheckBox) view).setTypeface(typeFace);
                    }
                }
            }
        }

        // A touch outside the popup window closes it.
        setFinishOnTouchOutside(true);

        searchWord = getIntent().getStringExtra("EXTRA_WORD");
        if (searchWord == null) {
            searchWord = "";
        }
        // A missing word becomes "" rather than null, and the last line of onCreate still calls
        // requestTranslation, which then opens the search box instead of sending a request.
        searchWord = searchWord.trim();

        // No request can be built without a target language, so the popup closes before any
        // listener is set up.
        targetLanguage = getIntent().getStringExtra("EXTRA_TO");
        if (targetLanguage == null) {
            finish();
            return;
        }

        exampleTitleView.setText(searchWord);

        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Reads the current searchWord, so after a new search it speaks the new word, not the one
        // from the intent.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speechPlayer.speak(searchWord);
            }
        });

        // Hides the sound, search and title views in favour of the input box, then focuses it and
        // opens the keyboard; showDefaultView reverses this.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchFrame.setVisibility(View.VISIBLE);
                soundButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                exampleTitleView.setVisibility(View.GONE);
                searchInput.requestFocus();
                AppUtils.showKeyboard(PopupDictionaryActivity.this, searchInput);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        // Only a key-down of ENTER is handled. Enter on a blank box is consumed (true) but sends
        // nothing, and other keys return false so the EditText still types them.
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    searchWord = searchInput.getText().toString().trim();
                    if (!searchWord.equals("")) {
                        // The old meaning lines and text are cleared, and the progress view shown,
                        // before the request, so the previous word's result does not stay on
                        // screen while waiting.
                        meanListLayout.removeAllViews();
                        mainMeanView.setText("");
                        translitView.setText("");
                        mainMeanView.setVisibility(View.GONE);
                        translitView.setVisibility(View.GONE);
                        progressView.setVisibility(View.VISIBLE);
                        exampleTitleView.setText(searchWord);
                        showDefaultView();
                        requestTranslation(targetLanguage);
                        AppUtils.hideKeyboard(getApplicationContext(), searchInput);
                    }
                    return true;
                }
                return false;
            }
        });

        // Any touch on the meaning area closes the search box and the keyboard; returning false
        // lets the touch carry on to the layout's normal handling.
        wordMeanLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showDefaultView();
                AppUtils.hideKeyboard(getApplicationContext(), searchInput);
                return false;
            }
        });

        requestTranslation(targetLanguage);
    }

    /**
     * Shows the title row again and hides the search box; the typed text is left in the input.
     */
    private void showDefaultView() {
        searchFrame.setVisibility(View.GONE);
        soundButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        exampleTitleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // close the search box first
        if (searchFrame.getVisibility() == View.VISIBLE) {
            showDefaultView();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // speechPlayer is created before either early finish in onCreate, so it is non-null here.
        speechPlayer.shutdownTts();
    }

    @SuppressLint("NewApi")
    private void requestTranslation(String targetLang) {
        // An empty word sends nothing: the progress view is hidden and the search button's own
        // click handler is run, so the input box opens for the user to type a word.
        if (searchWord == null || searchWord.trim().equals("")) {
            progressView.setVisibility(View.GONE);
            searchButton.performClick();
            return;
        }
        // Each request gets its own handler. A reply from an earlier request is dropped, so it
        // cannot show under a later word.
        handler = new Handler(new Handler.Callback() {
            @SuppressLint("DefaultLocale")
            @Override
            public boolean handleMessage(Message msg) {
                // Replies that arrive after the popup starts finishing, or after a newer request,
                // are ignored.
                if (isFinishing() || msg.getTarget() != handler)
                    return false;
                // The reply's data is cast to Mean and kept in the mean field.
                WebserviceMess mess = (WebserviceMess) msg.obj;
                mean = (Mean) mess.getData();
                progressView.setVisibility(View.GONE);
                // A null Mean, or one with a null or empty main meaning, shows the error string in
                // the same main_mean view that mainMeanView holds.
                if (mean == null || mean.getMain() == null
                        || mean.getMain().equals("")) {
                    findViewById(R.id.main_mean).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.main_mean)).setText(R.string.error_mess_translate);
                    return false;
                }

                String mainMeanStr = mean.getMain();
                if (!mainMeanStr.equals("")) {
                    mainMeanView.setVisibility(View.VISIBLE);
                    mainMeanView.setText(mainMeanStr);
                } else {
                    mainMeanView.setVisibility(View.GONE);
                }

                return false;
            }
        });
        // The source language is always "en"; the entry is built from the current word, "en" and
        // the given target language.
        TranslateEntry translateEntry = new TranslateEntry(searchWord, "en", targetLang);
        WebserviceMess mess = new WebserviceMess();
        mess.setData(translateEntry);
        // TranslateActivityV2 sends its sentence request with the same id 7.
        mess.setMessId(7);

        // The task is given this request's handler, so its reply is delivered to the callback
        // above on the main thread, where onCreate and the key listener created that handler.
        AdLoadTask connTask = new AdLoadTask(this, handler, mess);
        connTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
