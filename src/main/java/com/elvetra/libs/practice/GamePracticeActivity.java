/*
 * Runs a four-choice vocabulary quiz over practice words passed in the launching intent, in one of
 * three modes read from the "mode" extra. In mode 1 a word is heard and its meaning is picked; in
 * mode 2 a meaning is shown and the word is picked; in mode 3 an example sentence with the word
 * blanked out is shown and the word is picked. onCreate filters the words for the chosen mode and,
 * when at least four are left, wires the screen and shows a start panel; startPractice fills
 * practiceList and calls showQuestion, onClick scores the tapped button, and nextQuestion advances
 * until finishPractice returns to the start panel. currentIndex ties these together: it is -1
 * while the start panel is shown and the index into practiceList while a question is up, and words
 * answered wrongly collect in wrongWords so a second round can replay them.
 */
package com.elvetra.libs.practice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elvetra.bibo.R;
import com.elvetra.libs.adapter.WordPracticeAdapter;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.common.ImageButtonAnswer;
import com.elvetra.libs.common.SpeechHelper;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.entry.EntryCateLib;
import com.elvetra.libs.entry.EntryProLesson;
import com.elvetra.libs.entry.WordEntryPractice;
import com.elvetra.libs.helper.SessionHelper;
import com.elvetra.libs.ads2.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Serves as the click listener for the four answer buttons and as the Glide request listener
 * passed to each image load, so both kinds of callback land in this activity.
 */
public class GamePracticeActivity extends AppCompatActivity implements View.OnClickListener, RequestListener {
    /**
     * Index into practiceList of the question on screen, or -1 when no round is running;
     * showQuestion, onClick, playSound and onBackPressed all branch on this value.
     */
    private int currentIndex = -1;

    WordEntryPractice currentWord;
    ArrayList<WordEntryPractice> practiceList = new ArrayList<>();

    /**
     * Streak counters: each correct answer zeroes consecutiveIncorrect and each wrong one zeroes
     * consecutiveCorrect. The streak picks which feedback string array is used and, for correct
     * answers, shortens the delay before the next question.
     */
    int consecutiveIncorrect = 0;
    int consecutiveCorrect = 0;
    int incorrectCount = 0;
    int correctCount = 0;
    /**
     * Quiz mode from the intent, default 2; 1 and 2 have their own branches, and other values fall
     * into the plain else branches that serve mode 3.
     */
    int mode = 2;
    boolean isKid = false;
    boolean isPurchased = false;
    boolean displayImage = true;
    /**
     * Taps on the play-sound button for the current mode 1 question; showQuestion resets it, and
     * from the second tap the question text is revealed.
     */
    int soundPlayCount = 0;
    /**
     * Words missed in the current round, each held once; finishPractice lists them and
     * startPractice can build a retry round from them.
     */
    ArrayList<WordEntryPractice> wrongWords = new ArrayList<>();

    View questionContainer;
    TextView questionText, exampleText, proTextView;
    ImageView questionImage;

    TextView correctIncorrectText;
    ImageView correctIcon1, correctIcon2, correctIcon3, correctIcon4;
    /**
     * Each ImageButtonAnswer's answer field holds the text that button stands for, and onClick
     * compares it with the expected answer.
     */
    ImageButtonAnswer answerButton1, answerButton2, answerButton3, answerButton4;
    TextView imageText1, imageText2, imageText3, imageText4;
    TextView fullText1, fullText2, fullText3, fullText4;
    TextView proText1, proText2, proText3, proText4;
    View fullLayout1, fullLayout2, fullLayout3, fullLayout4;

    TextView checkText, guideText;
    View guideLayout, nextLayout, playSoundButton, questionTextLayout;
    Button startButton, startFailButton;

    /**
     * Filtered word list from the intent; practiceList is rebuilt from it, or from wrongWords, at
     * each start.
     */
    ArrayList<WordEntryPractice> entries;
    EntryCateLib category;
    EntryProLesson lesson;

    /**
     * Short feedback sounds created in onCreate; either may end up null, so each use is
     * null-checked and wrapped in a try.
     */
    MediaPlayer answerRightPlayer;
    MediaPlayer answerFailPlayer;

    int greenColor;
    SpeechHelper soundPlayer;
    int boldTextColor;

    /**
     * From the "allow_crop" extra, default true; passed to every loadImageOptional call.
     */
    boolean allowCrop;

    ImageView backgroundImage;
    ListView wordList;
    WordPracticeAdapter wordAdapter;

    TextView currentPosText;

    SessionHelper backPressHelper;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views pick it up.
        if (AppPrefs.isDarkTheme(this)) setTheme(R.style.MyAppThemeDark);
        else setTheme(R.style.MyAppThemeLight);

        super.onCreate(savedInstanceState);
        backPressHelper = new SessionHelper(this);
        // Premium state is on if either the intent extra or the stored purchase state says so. It
        // is passed to the image path lookups and decides whether mode 2 shows the word's image or
        // an upgrade prompt.
        isPurchased = getIntent().getBooleanExtra("is_purchase", false) || AppPrefs.isPurchasedOrSubscribed(this);
        allowCrop = getIntent().getBooleanExtra("allow_crop", true);

        mode = getIntent().getIntExtra("mode", 2);

        isKid = getIntent().getBooleanExtra("is_kid", false);

        setContentView(R.layout.activity_game_1word_4images);

        backgroundImage = findViewById(R.id.img_background);

        // The list of missed words stays hidden until finishPractice shows it. Tapping a row opens
        // the detail screen for that word.
        wordList = findViewById(R.id.listWord);
        wordList.setVisibility(View.GONE);
        wordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                WordEntryPractice item = (WordEntryPractice) wordAdapter.getItem(position);
                AppUtils.openWordDetail(item.getWord(), GamePracticeActivity.this);
            }
        });

        // The quiz area starts hidden and is shown again only in the branch that has enough words.
        findViewById(R.id.ln_main_container).setVisibility(View.GONE);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //sound
        soundPlayer = new SpeechHelper(this);

        // Colors are read once: boldTextColor is the default for answer texts, and greenColor
        // marks the right answer after a tap.
        boldTextColor = getResources().getColor(R.color.black_text_color_bold);
        greenColor = getResources().getColor(R.color.green);
        lesson = (EntryProLesson) getIntent().getSerializableExtra("entry");
        category = (EntryCateLib) getIntent().getSerializableExtra("cate");

        // This condition guards only the next statement, the read of "entries". Without extras,
        // entries stays null and the not-enough-words branch runs.
        if (getIntent() != null && getIntent().getExtras() != null)

            entries = (ArrayList<WordEntryPractice>) getIntent().getExtras().getSerializable("entries");

        // Drops words that the chosen mode cannot quiz on. After a removal the loop steps i back,
        // so the element that shifted into slot i is checked too: for [a, b, c] with b's mean note
        // empty, i=1 removes b, i drops to 0, then rises to 1 and checks c.
        if (entries != null) {
            if (mode == 1 || mode == 2) {
                for (int i = 0; i < entries.size(); i++) {
                    String meanNote = entries.get(i).getMeanNote();
                    // Modes 1 and 2 use the mean note as answer or question, so words without one
                    // are dropped.
                    if (meanNote.equals("")) {
                        entries.remove(i);
                        i--;
                    }
                }
            } else {
                // Mode 3 needs an English example that contains the word exactly as stored, since
                // showQuestion blanks the word out of that sentence.
                for (int i = 0; i < entries.size(); i++) {
                    String example = entries.get(i).getExample_en();
                    //loại bỏ những từ ko có example hoặc có example nhưng ko chưa word để khoanh
                    if (example.equals("") || !example.contains(entries.get(i).getWord())) {
                        entries.remove(i);
                        i--;
                    }
                }
            }


        }

        // Four is the least that fills the four answer slots with different words; with fewer, the
        // else branch shows a message and closes.
        if (entries != null && entries.size() >= 4) {
            findViewById(R.id.ln_main_container).setVisibility(View.VISIBLE);

            // The header back arrow takes the same path as the device back key, including the
            // confirm dialog during a round.
            findViewById(R.id.img_back_header).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // The title comes from the "title" extra if present, then from the lesson's meaning,
            // and otherwise from a fixed string.
            String practiceTitle = getIntent().getStringExtra("title");
            if (practiceTitle == null) {
                if (lesson != null) practiceTitle = lesson.getMean();
                else practiceTitle = getString(R.string.practice_game_full);
            }

            ((TextView) findViewById(R.id.tv_title_header)).setText(practiceTitle);

            AppUtils.setStatusBarColor(GamePracticeActivity.this,
                    getResources().getColor(R.color.status_bar));

            // The Next row stays hidden until an answer is given; onClick fades it in, and
            // nextQuestion or finishPractice fade it out.
            nextLayout = findViewById(R.id.lnNext);
            nextLayout.setVisibility(View.GONE);

            findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextQuestion(GamePracticeActivity.this);
                }
            });

            // The guide panel serves as both the start screen and the results screen; the quiz
            // area stays hidden until startPractice fades it in.
            guideLayout = findViewById(R.id.ln_guide_listening_practice);
            guideLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.ln_main_container).setVisibility(View.GONE);

            questionContainer = findViewById(R.id.ln_question_container);

            // startButton starts a round over all entries and startFailButton a round over the
            // missed words. finishPractice shows the latter only when something was missed.
            startButton = findViewById(R.id.btn_start_lesson);
            startButton.setText(R.string.start);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPractice(GamePracticeActivity.this, false);
                }
            });

            startFailButton = findViewById(R.id.btn_start_lesson_fail);
            startFailButton.setVisibility(View.GONE);
            startFailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPractice(GamePracticeActivity.this, true);
                }
            });


            // All four answer buttons route to this activity's onClick, which tells them apart by
            // view id.
            answerButton1 = findViewById(R.id.btn1);
            answerButton2 = findViewById(R.id.btn2);
            answerButton3 = findViewById(R.id.btn3);
            answerButton4 = findViewById(R.id.btn4);

            answerButton1.setOnClickListener(this);
            answerButton2.setOnClickListener(this);
            answerButton3.setOnClickListener(this);
            answerButton4.setOnClickListener(this);


            questionTextLayout = findViewById(R.id.ln_txt_question);
            questionText = findViewById(R.id.txt_question);
            exampleText = findViewById(R.id.txt_question_example);
            proTextView = findViewById(R.id.txt_pro);
            questionImage = findViewById(R.id.img_question);

            playSoundButton = findViewById(R.id.img_play_sound); //play sound
            playSoundButton.setVisibility(View.GONE);
            // In mode 1 the question word is bold but hidden and the learner listens first. The
            // text is revealed from the second tap on the sound button, or by onClick once an
            // answer is given.
            if (mode == 1) {
                questionText.setTypeface(questionText.getTypeface(), Typeface.BOLD);
                questionImage.setVisibility(View.GONE);
                playSoundButton.setVisibility(View.VISIBLE);
                playSoundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        soundPlayCount++;
                        playSound(GamePracticeActivity.this);
                        if (soundPlayCount >= 2) questionTextLayout.setVisibility(View.VISIBLE);
                    }
                });
            } else if (mode == 2) {
                // Mode 2 shows a picture for the question. For non-premium users, tapping it opens
                // the upgrade screen, matching the upgrade image that showQuestion loads for them.
                questionImage.setVisibility(View.VISIBLE);
                if (!isPurchased) {
                    questionImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.showUpgrade(GamePracticeActivity.this);
                        }
                    });
                }
            } else if (mode == 3) {
                // Mode 3 hides the word itself; the blanked example sentence is the question.
                questionTextLayout.setVisibility(View.INVISIBLE);
            }


            // INVISIBLE rather than GONE keeps the feedback line's space, so the layout does not
            // shift when feedback appears.
            checkText = findViewById(R.id.tv_listening_practice_check);
            checkText.setVisibility(View.INVISIBLE);

            currentPosText = findViewById(R.id.txt_current_pos);
            correctIncorrectText = findViewById(R.id.txt_correct_incorrect_number);

            correctIcon1 = findViewById(R.id.img_correct_1);
            correctIcon2 = findViewById(R.id.img_correct_2);
            correctIcon3 = findViewById(R.id.img_correct_3);
            correctIcon4 = findViewById(R.id.img_correct_4);

            // Mode 2 answers are text only, so the four frames are cut to three quarters of their
            // height, for example 200 px to 150 px; all four frames are given frame1's
            // LayoutParams object.
            if (mode == 2) {
                FrameLayout frame1, frame2, frame3, frame4;
                frame1 = findViewById(R.id.frame1);
                frame2 = findViewById(R.id.frame2);
                frame3 = findViewById(R.id.frame3);
                frame4 = findViewById(R.id.frame4);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frame1.getLayoutParams();
                layoutParams.height = layoutParams.height * 3 / 4;
                frame1.setLayoutParams(layoutParams);
                frame2.setLayoutParams(layoutParams);
                frame3.setLayoutParams(layoutParams);
                frame4.setLayoutParams(layoutParams);
            }

            //text with image
            imageText1 = findViewById(R.id.txt1_image);
            imageText2 = findViewById(R.id.txt2_image);
            imageText3 = findViewById(R.id.txt3_image);
            imageText4 = findViewById(R.id.txt4_image);

            //full-text
            fullText1 = findViewById(R.id.txt1_full);
            fullText2 = findViewById(R.id.txt2_full);
            fullText3 = findViewById(R.id.txt3_full);
            fullText4 = findViewById(R.id.txt4_full);

            fullLayout1 = findViewById(R.id.ln_txt1_full);
            fullLayout2 = findViewById(R.id.ln_txt2_full);
            fullLayout3 = findViewById(R.id.ln_txt3_full);
            fullLayout4 = findViewById(R.id.ln_txt4_full);

            proText1 = findViewById(R.id.txt1_pro);
            proText2 = findViewById(R.id.txt2_pro);
            proText3 = findViewById(R.id.txt3_pro);
            proText4 = findViewById(R.id.txt4_pro);

            // This call runs before displayImage is read from the intent below, so it sees the
            // field's default of true; showQuestion calls it again later with the intent value.
            updateAnswerLayout();

            guideText = findViewById(R.id.tv_listening_practice_guide);

            // With images off, the question picture is hidden and the question text is made bold
            // instead.
            displayImage = getIntent().getBooleanExtra("display_image", true);
            if (!displayImage) {
                questionImage.setVisibility(View.GONE);
                questionText.setTypeface(Typeface.DEFAULT_BOLD);
            }

            //background
            String bg = getIntent().getStringExtra("background");
            // Asset URLs are kept as URI strings, and any other value is treated as a file path
            // and turned into a file URI. With no background extra, the drawable named "game" is
            // used.
            if (bg != null && !bg.equals("")) {
                if (bg.startsWith("file:///android_asset")) bg = Uri.parse(bg).toString();
                else bg = Uri.fromFile(new File(bg)).toString();
                com.elvetra.libs.AppUtils.loadUrlImage(GamePracticeActivity.this, bg, backgroundImage);
            } else {
                com.elvetra.libs.AppUtils.loadResourceImage(this, AppUtils.getDrawableId(this, "game"), backgroundImage);
            }

            View statusView = findViewById(R.id.txtStatusBar);
            View tmpView = findViewById(R.id.liplopTmpView);

            // A translucent status bar lets content draw behind it. The two spacer views are sized
            // to the status bar height so the header sits below the bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int height = AppUtils.getStatusBarHeight(this);
            statusView.getLayoutParams().height = height;
            statusView.setVisibility(View.VISIBLE);
            // On Lollipop and older the status bar spacer gets a gray translucent background.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                statusView.setBackgroundColor(getResources().getColor(R.color.gray_transparent));
            }

            tmpView.getLayoutParams().height = height;
            tmpView.setVisibility(View.VISIBLE);

            // MediaPlayer.create returns null when it cannot build a player. setVolume then
            // throws, and the catch leaves the field null, which every later use checks.
            try {
                answerFailPlayer = MediaPlayer.create(this, R.raw.answer_fail);
                answerFailPlayer.setVolume(0.5f, 0.5f);
            } catch (Exception e) {
            }

            try {
                answerRightPlayer = MediaPlayer.create(this, R.raw.answer_right);
                answerRightPlayer.setVolume(0.5f, 0.5f);
            } catch (Exception e) {
            }

        } else {
            // The string is formatted with 4, the minimum word count; the handler's callback
            // closes the activity.
            StorageUtil.showTextWithHandler(getString(R.string.game_not_enough_word, 4), this, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    finish();
                    return false;
                }
            }));
        }
    }

    @Override
    protected void onDestroy() {
        // soundPlayer is created before the word-count check, so it exists in both branches of
        // onCreate and can be shut down here without a null check.
        soundPlayer.shutdownTts();

        // Each player is released and nulled to free its native resources, and errors during
        // release are ignored.
        try {
            if (answerFailPlayer != null) {
                answerFailPlayer.release();
                answerFailPlayer = null;
            }
        } catch (Exception e) {
        }
        try {
            if (answerRightPlayer != null) {
                answerRightPlayer.release();
                answerRightPlayer = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Chooses between two answer styles: full-text rows in mode 2 or when images are off, and
     * captions under images otherwise. It also clears the four check icons left from the previous
     * answer.
     */
    void updateAnswerLayout() {
        if (mode == 2 || !displayImage) {
            fullLayout1.setVisibility(View.VISIBLE);
            fullLayout2.setVisibility(View.VISIBLE);
            fullLayout3.setVisibility(View.VISIBLE);
            fullLayout4.setVisibility(View.VISIBLE);
            imageText1.setVisibility(View.GONE);
            imageText2.setVisibility(View.GONE);
            imageText3.setVisibility(View.GONE);
            imageText4.setVisibility(View.GONE);
        } else {
            imageText1.setVisibility(View.VISIBLE);
            imageText2.setVisibility(View.VISIBLE);
            imageText3.setVisibility(View.VISIBLE);
            imageText4.setVisibility(View.VISIBLE);
            fullLayout1.setVisibility(View.GONE);
            fullLayout2.setVisibility(View.GONE);
            fullLayout3.setVisibility(View.GONE);
            fullLayout4.setVisibility(View.GONE);
        }

        correctIcon1.setImageResource(android.R.color.transparent);
        correctIcon2.setImageResource(android.R.color.transparent);
        correctIcon3.setImageResource(android.R.color.transparent);
        correctIcon4.setImageResource(android.R.color.transparent);
    }

    /**
     * Draws the question at currentIndex. It first clears the highlight colors, feedback text and
     * icons left from the last answer and refreshes the counters. It then picks three distractors
     * and a random slot for the right word, fills texts and images, and sets each button's answer.
     * Unless the activity is finishing, it finally schedules the buttons to be re-enabled and
     * preloads the current word's sound, even when the labeled block was skipped.
     */
    final void showQuestion() {
        if (isFinishing())
            return;

        imageText1.setBackgroundResource(R.drawable.round_grey_bottom_bg);
        imageText2.setBackgroundResource(R.drawable.round_grey_bottom_bg);
        imageText3.setBackgroundResource(R.drawable.round_grey_bottom_bg);
        imageText4.setBackgroundResource(R.drawable.round_grey_bottom_bg);

        fullText1.setTextColor(boldTextColor);
        fullText2.setTextColor(boldTextColor);
        fullText3.setTextColor(boldTextColor);
        fullText4.setTextColor(boldTextColor);

        checkText.setVisibility(View.INVISIBLE);

        // currentIndex is 0-based, so the first question of a 10-word round shows "0/10".
        currentPosText.setText(currentIndex + "/" + practiceList.size());
        String correctIncorrectStr = correctCount + " " + getString(R.string.correct) + "   |   " + incorrectCount + " " + getString(R.string.incorrect);
        correctIncorrectText.setText(correctIncorrectStr);

        updateAnswerLayout();

        // leaving this block early still enables the answers and preloads the sound below
        questionSetup:
        if (currentIndex >= 0) {
            // With currentIndex at -1 the whole setup is skipped; otherwise the right word is the
            // entry at currentIndex.
            WordEntryPractice correctWord = practiceList.get(currentIndex);
            // The pronunciation is shown only when the word has one. The word text is set but
            // stays hidden until the sound taps or an answer reveal it.
            if (mode == 1) {
                if (!correctWord.getPro().equals("")) {
                    proTextView.setText(correctWord.getPro());
                    proTextView.setVisibility(View.VISIBLE);
                } else
                    proTextView.setVisibility(View.GONE);
                questionText.setText(correctWord.getDisplayWord());
                questionTextLayout.setVisibility(View.INVISIBLE);
                soundPlayCount = 0;
            } else if (mode == 2) questionText.setText(correctWord.getMeanNote());
            else {
                // Both the word as stored and a form with its first letter upper-cased are
                // blanked, so for "apple" the sentence "Apple pie is sweet" becomes "_______ pie
                // is sweet".
                String word = correctWord.getWord();
                String capitalizedWord = word.substring(0, 1).toUpperCase(Locale.ENGLISH) + word.substring(1);
                String blankedExample = correctWord.getExample_en().replace(word, "_______").replace(capitalizedWord, "_______");
                // If neither form occurs, the sentence is unchanged. SkipQuestionRunnable is then
                // posted after 320 ms and the rest of the setup is jumped over.
                if (blankedExample.equals(correctWord.getExample_en())) {//khong thay
                    new Handler().postDelayed(new SkipQuestionRunnable(this), 320);
                    break questionSetup;
                } else exampleText.setText(blankedExample);
            }

            // Each distractor is drawn by retrying random indices until it differs, by equals,
            // from the right word and from those already drawn. The loops need at least four
            // mutually unequal words in practiceList to finish; startPractice pads the retry list
            // to four for this.
            Random rand = new Random();

            int randomIndex = rand.nextInt(practiceList.size());
            WordEntryPractice word2 = practiceList.get(randomIndex);
            while (word2.equals(correctWord)) {
                randomIndex = rand.nextInt(practiceList.size());
                word2 = practiceList.get(randomIndex);
            }

            int randomIndex3 = rand.nextInt(practiceList.size());
            WordEntryPractice word3 = practiceList.get(randomIndex3);
            while (word3.equals(correctWord) || word3.equals(word2)) {
                randomIndex3 = rand.nextInt(practiceList.size());
                word3 = practiceList.get(randomIndex3);
            }

            int randomIndex4 = rand.nextInt(practiceList.size());
            WordEntryPractice word4 = practiceList.get(randomIndex4);
            while (word4.equals(correctWord) || word4.equals(word2) || word4.equals(word3)) {
                randomIndex4 = rand.nextInt(practiceList.size());
                word4 = practiceList.get(randomIndex4);
            }

            // The correct word goes into slot correctSlot+1. The distractor that was meant for that
            // slot moves to slot 1, so each slot still gets a different word.
            int correctSlot = rand.nextInt(4);
            // Mode 1 puts mean notes on the buttons, while modes 2 and 3 put display words with
            // their pronunciations. Only modes 1 and 3 load word images onto the buttons, each
            // with the same premium and kid arguments.
            switch (correctSlot) {
                case 0:
                    if (mode == 1) {
                        fullText1.setText(correctWord.getMeanNote());
                        fullText2.setText(word2.getMeanNote());
                        fullText3.setText(word3.getMeanNote());
                        fullText4.setText(word4.getMeanNote());
                    } else {
                        fullText1.setText(correctWord.getDisplayWord());
                        fullText2.setText(word2.getDisplayWord());
                        fullText3.setText(word3.getDisplayWord());
                        fullText4.setText(word4.getDisplayWord());
                        proText1.setText(correctWord.getPro());
                        proText2.setText(word2.getPro());
                        proText3.setText(word3.getPro());
                        proText4.setText(word4.getPro());
                    }
                    if (mode == 1 || mode == 3) {
                        com.elvetra.libs.AppUtils.loadImageOptional(allowCrop, this, correctWord.getImgPath_IncOnline(isPurchased, this, 300, isKid), answerButton1, this);
                        com.elvetra.libs.AppUtils.loadImageOptional(allowCrop, this, word2.getImgPath_IncOnline(isPurchased, this, 300, isKid), answerButton2, this);
                        com.elvetra.libs.AppUtils.loadImageOptional(allowCrop, this, word3.getImgPath_IncOnline(isPurchased, this, 300, isKid), answerButton3, this);
                        com.elvetra.libs.AppUtils.loadImageOptional(allowCrop, this, word4.getImgPath_IncOnline(isPurchased, this, 300, isKid), answerButton4, this);
                    }
                    break;
                case 1:
                    if (mode == 1) {
                        fullText1.setText(word2.getMeanNote());
                        fullText2.setText(correctWord.getMeanNote());
                        fullText3.setText(word3.getMeanNote());
                        fullText4.setText(word4.getMeanNote());
                    } else {
                        fullText1.setText(word2.getDisplayWord());
                        fullText2.setText(correctWord.getDisplayWord());
                        fullText3.setText(word3.getDisplayWord());
                        fullText4.setText(word4.getDisplayWord());
                        proText1.setText(word2.getPro());
                        proText2.setText(correctWord.getPro());
                        proText3.setText(word3.getPro());
                        proText4.setText(word4.getPro());
                    }
                    if (mode == 1 || mode == 3) {
                        com.elvetra.libs.AppUtils.loadImageOptional(allowCrop, this, word2.getImgPath_IncOnline(isPurchased, this, 300, isKid), answerButton1, this);
                        com.elvetra.libs.AppUtils.loadImageOptional(allowCrop, this, correctWord.getImgPath_IncOnline(isPurchased, this, 300, isKid), answerButton2, this);
                        com.elvetra.libs.AppUtils.loadImageOptional(allowCrop, this, word3.getImgPath_IncOnline(isPurchased, this, 300, isKid), answerButton3, this);
                        com.elvetra.libs.AppUtils.loadImageOptional(allowCrop, this, word4.getImgPath_IncOnline(isPurchased, this, 300, isKid), answerButton4, this);
                    }
                    break;
                case 2:
                    if (mode == 1) {
                        fullText1.setText(word3.getMeanNote());
                        fullText2.setText(word2.getMeanNote());
                        fullText3.setText(correctWord.getMeanNote());
                        fullText4.setText(word4.getMeanNote());
                    } else {
                        fullText1.setText(word3.getDisplayWord());
                        fullText2.setText(word2.getDisplayWord());
                        fullText3.setText(correctWord.getDisplayWord());
                        fullText4.setText(word4.getDisplayWord());
                        proText1.setText(word3.getPro());
                        proText2.setText(word2.getPro());
                        proText3.setText(correctWord.getPro());
                        proText4.setText(word4.getPro());
                    }
                    if (mode == 1 || mode == 3) {
                        com.elvetra.libs.AppUtils.loadImageOptional(allowCrop, this, word3.getImgPath_IncOnline(isPurchased, this, 300, isKid), answerButton1, this);
                        com.elvetra.libs.AppUtils.loadImageOptional(allowCrop, this, word2.getImgPath_IncOnline(isPurchased, this, 300, isKid), answerButton2, this);
                        com.elvetra.libs.AppUtils.loadImageOptional(allowCrop, this, correctWord.getImgPath_IncOnline(isPurchased, this, 300, isKid), answerButton3, this);
                        com.elvetra.libs.AppUtils.loadImageOptional(allowCrop, this, word4.getImgPath_IncOnline(isPurchased, this, 300, isKid), answerButton4, this);
                    }
                    break;
                case 3:
                    if (mode == 1) {
                        fullText1.setText(word4.getMeanNote());
                        fullText2.setText(word2.getMeanNote());
                        fullText3.setText(word3.getMeanNote());
                        fullText4.setText(correctWord.getMeanNote());
                    } else {
                        fullText1.setText(word4.getDisplayWord());
                        fullText2.setText(word2.getDisplayWord());
                        fullText3.setText(word3.getDisplayWord());
                        fullText4.setText(correctWord.getDisplayWord());
                        proText1.setText(word4.getPro());
                        proText2.setText(word2.getPro());
                        proText3.setText(word3.getPro());
                        proText4.setText(correctWord.getPro());
                    }
                    if (mode == 1 || mode == 3) {
                        com.elvetra.libs.AppUtils.loadImageOptional(allowCrop, this, word4.getImgPath_IncOnline(isPurchased, this, 300, isKid), answerButton1, this);
                        com.elvetra.libs.AppUtils.loadImageOptional(allowCrop, this, word2.getImgPath_IncOnline(isPurchased, this, 300, isKid), answerButton2, this);
                        com.elvetra.libs.AppUtils.loadImageOptional(allowCrop, this, word3.getImgPath_IncOnline(isPurchased, this, 300, isKid), answerButton3, this);
                        com.elvetra.libs.AppUtils.loadImageOptional(allowCrop, this, correctWord.getImgPath_IncOnline(isPurchased, this, 300, isKid), answerButton4, this);
                    }
                    break;

            }

            // In mode 2 the question image is the word's own image for premium users; others get
            // the "upgrade" drawable, which onCreate made clickable.
            if (mode == 2) {
                if (isPurchased) {
                    com.elvetra.libs.AppUtils.loadImageOptional(allowCrop, this, correctWord.getImgPath_IncOnline(isPurchased, this, 300, isKid), questionImage, this);
                } else {
                    com.elvetra.libs.AppUtils.loadResourceImageRounded(this, AppUtils.getDrawableId(this, "upgrade"), questionImage, this);
                }
            }

            // Each button's answer is its text with underscores removed. onClick removes them
            // from the mean note or display word too before comparing.
            answerButton1.answer = fullText1.getText().toString().replace("_", "");
            answerButton2.answer = fullText2.getText().toString().replace("_", "");
            answerButton3.answer = fullText3.getText().toString().replace("_", "");
            answerButton4.answer = fullText4.getText().toString().replace("_", "");

            // The caption under each image shows the same text as the full-text row without
            // underscores, so both answer styles read alike.
            imageText1.setText(fullText1.getText().toString().replace("_", ""));
            imageText2.setText(fullText2.getText().toString().replace("_", ""));
            imageText3.setText(fullText3.getText().toString().replace("_", ""));
            imageText4.setText(fullText4.getText().toString().replace("_", ""));

            // Pronunciation rows with no text are removed from the layout rather than left as
            // blank lines.
            if (proText1.getText().length() == 0) proText1.setVisibility(View.GONE);
            else proText1.setVisibility(View.VISIBLE);

            if (proText2.getText().length() == 0) proText2.setVisibility(View.GONE);
            else proText2.setVisibility(View.VISIBLE);

            if (proText3.getText().length() == 0) proText3.setVisibility(View.GONE);
            else proText3.setVisibility(View.VISIBLE);

            if (proText4.getText().length() == 0) proText4.setVisibility(View.GONE);
            else proText4.setVisibility(View.VISIBLE);
        }

        // onClick disables the buttons after a tap; this re-enables them 300 ms later, so taps
        // during that gap are ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;

                answerButton1.setEnabled(true);
                answerButton2.setEnabled(true);
                answerButton3.setEnabled(true);
                answerButton4.setEnabled(true);
            }
        }, 300);

        // The bounds check is repeated here because the setup block may have been skipped. When
        // the index is valid, the right word becomes currentWord and its sound is preloaded, with
        // a Handler built on SoundLoadedCallback.
        if (!isFinishing() && practiceList != null && currentIndex >= 0 && currentIndex <= practiceList.size() - 1) {
            currentWord = practiceList.get(currentIndex);
            SoundLoadedCallback soundLoaded = new SoundLoadedCallback(this);
            currentWord.preLoadSound(this, new Handler(soundLoaded));
        }
    }

    /**
     * Builds practiceList, resets the scores, swaps the guide panel for the quiz area and shows
     * the first question. It is static and takes the activity explicitly.
     */
    static void startPractice(final GamePracticeActivity activity, boolean practiceWrongWord) {
        activity.practiceList.clear();

        // A retry round starts with the missed words and is topped up from entries, skipping words
        // already present, until it has four. For example, 2 missed words are joined by the first
        // 2 other entries.
        if (practiceWrongWord) {
            activity.practiceList.addAll(activity.wrongWords);
            if (activity.practiceList.size() < 4) {
                for (WordEntryPractice entry : activity.entries) {
                    if (!activity.practiceList.contains(entry)) {
                        activity.practiceList.add(entry);
                        if (activity.practiceList.size() >= 4)
                            break;
                    }
                }
            }
        } else {
            activity.practiceList.addAll(activity.entries);
        }
        // The chained assignment zeroes all four counters.
        activity.consecutiveCorrect = activity.consecutiveIncorrect = activity.incorrectCount = activity.correctCount = 0;
        fadeOut(activity.guideLayout, 500);
        fadeIn(activity.findViewById(R.id.ln_main_container), 500, 0);
        // Set before showQuestion, which skips the question setup while the index is -1.
        activity.currentIndex = 0;
        // Cleared only after the copy into practiceList, so a retry round keeps its words while
        // the new round starts with an empty miss list.
        activity.wrongWords.clear();
        activity.showQuestion();
    }

    @Override
    public void onClick(View view) {
        // Only the four answer buttons are handled. After any tap all four are disabled until
        // showQuestion re-enables them.
        if (view.getId() == R.id.btn1 || view.getId() == R.id.btn2 || view.getId() == R.id.btn3 || view.getId() == R.id.btn4) {
            ImageButtonAnswer button = (ImageButtonAnswer) view;
            String answer = button.answer;
            WordEntryPractice current = null;
            // With no round running there is no current word, so nothing is scored, but the
            // buttons are still disabled below.
            if (practiceList != null && currentIndex >= 0 && currentIndex <= practiceList.size() - 1) {
                current = practiceList.get(currentIndex);
            }

            if (current != null) {
                checkText.setVisibility(View.VISIBLE);

                // The base delay before moving on is 500 ms, or 700 ms when the word equals its
                // sound word.
                int minTime = 500;
                if (current.getWord().equals(current.getSoundWord())) minTime = 700;
                String correctAnswer;
                // The expected answer goes through the same underscore removal as the button
                // answers, so "ice_cream" on either side compares as "icecream".
                if (mode == 1) correctAnswer = current.getMeanNote().replace("_", "");
                else correctAnswer = current.getDisplayWord().replace("_", "");

                if (correctAnswer.equals(answer)) {
                    consecutiveCorrect++;
                    consecutiveIncorrect = 0;
                    correctCount += 1;

                    String[] correctList;
                    // Feedback grows with the streak: 1 correct in a row uses "correct", 2 or 3
                    // use "correct_l2", and 4 or more use "correct_l3". A random entry of the
                    // chosen array is shown.
                    if (consecutiveCorrect < 2)
                        correctList = getResources().getStringArray(R.array.correct);
                    else if (consecutiveCorrect < 4)
                        correctList = getResources().getStringArray(R.array.correct_l2);
                    else correctList = getResources().getStringArray(R.array.correct_l3);
                    checkText.setText(correctList[new Random().nextInt(correctList.length)]);
                    checkText.setTextColor(getResources().getColor(R.color.main));

                    try {
                        if (answerRightPlayer != null) answerRightPlayer.start();
                    } catch (Exception e) {
                    }

                    // Each step of the streak takes 100 ms off: a base of 500 with a streak of 3
                    // gives 200 ms, and a streak of 5 gives 0, which is raised to the 100 ms floor
                    // below.
                    minTime = minTime - consecutiveCorrect * 100;
                    current.setNum_correct(current.getNum_correct() + 1);
                } else {
                    consecutiveCorrect = 0;
                    consecutiveIncorrect++;
                    incorrectCount += 1;

                    try {
                        if (answerFailPlayer != null) answerFailPlayer.start();
                    } catch (Exception e) {
                    }

                    // A missed word is recorded only once per round, even if it is missed again.
                    if (!wrongWords.contains(current)) {
                        wrongWords.add(current);
                    }

                    String[] failList;
                    // The first miss in a row uses "incorrect", and the second and later use
                    // "incorrect_l2".
                    if (consecutiveIncorrect < 2)
                        failList = getResources().getStringArray(R.array.incorrect);
                    else failList = getResources().getStringArray(R.array.incorrect_l2);
                    checkText.setText(failList[new Random().nextInt(failList.length)]);
                    checkText.setTextColor(getResources().getColor(R.color.red_dark));

                    //thêm vào mục từ khắc phục
                    if (getSharedPreferences("MY_REF", Context.MODE_PRIVATE).getBoolean("AutoAddDifficultWord", true))
                        current.addItselfToFavorite(this);
                    // Each answer also bumps the word's own correct or incorrect tally. The
                    // favorite step just above runs only when the "AutoAddDifficultWord" setting
                    // in "MY_REF" is on, which is its default.
                    current.setNum_incorrect(current.getNum_incorrect() + 1);
                }

                // Modes 2 and 3 move on by themselves after the delay, floored at 100 ms. Mode 1
                // instead reveals the question word and waits for the Next button.
                if (mode != 1) {
                    if (minTime < 100) minTime = 100;
                    new Handler().postDelayed(new ShowNextQuestionRunnable(this), minTime);
                } else {
                    questionTextLayout.setVisibility(View.VISIBLE);
                }

                // The Next row fades in after every answer, in all modes.
                AppUtils.animateAlpha(nextLayout, 0, 1, 200);

                // Every button whose answer equals the expected one is marked, so the right choice
                // shows even after a wrong tap. If two buttons carry the same text, both are
                // marked.
                if (answerButton1.answer.equals(correctAnswer)) {
                    correctIcon1.setImageResource(R.drawable.correct2);
                    imageText1.setBackgroundResource(R.drawable.round_main_bottom_bg);
                    fullText1.setTextColor(greenColor);
                }
                if (answerButton2.answer.equals(correctAnswer)) {
                    correctIcon2.setImageResource(R.drawable.correct2);
                    imageText2.setBackgroundResource(R.drawable.round_main_bottom_bg);
                    fullText2.setTextColor(greenColor);
                }
                if (answerButton3.answer.equals(correctAnswer)) {
                    correctIcon3.setImageResource(R.drawable.correct2);
                    imageText3.setBackgroundResource(R.drawable.round_main_bottom_bg);
                    fullText3.setTextColor(greenColor);
                }
                if (answerButton4.answer.equals(correctAnswer)) {
                    correctIcon4.setImageResource(R.drawable.correct2);
                    imageText4.setBackgroundResource(R.drawable.round_main_bottom_bg);
                    fullText4.setTextColor(greenColor);
                }
            }
            answerButton1.setEnabled(false);
            answerButton2.setEnabled(false);
            answerButton3.setEnabled(false);
            answerButton4.setEnabled(false);
        }
    }

    /**
     * On the last index this ends the round. Otherwise it fades out Next, advances currentIndex,
     * slides the question container left by its full width with SlideOutListener attached, and
     * clears the check icons.
     */
    static void nextQuestion(GamePracticeActivity activity) {

        if (activity.isFinishing())
            return;

        // For a 10-word round, currentIndex 9 equals size minus 1, so the round ends here instead
        // of advancing.
        if (activity.currentIndex >= activity.practiceList.size() - 1) {//active finish
            activity.finishPractice();
        } else {
            AppUtils.animateAlpha(activity.nextLayout, 1, 0, 200);
            // The index is advanced before the slide animation is started.
            activity.currentIndex++;

            activity.questionContainer.animate()
                    .translationX(-activity.questionContainer.getWidth())
                    .setListener(new SlideOutListener(activity));

            activity.correctIcon1.setImageResource(android.R.color.transparent);
            activity.correctIcon2.setImageResource(android.R.color.transparent);
            activity.correctIcon3.setImageResource(android.R.color.transparent);
            activity.correctIcon4.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * Plays the current word's sound. playSoundOnly is tried first, and if it returns false the
     * speech helper speaks getSoundWord instead; nothing plays without a valid currentIndex.
     */
    static void playSound(GamePracticeActivity activity) {
        if (activity.isFinishing())
            return;

        if (activity.practiceList != null && activity.currentIndex >= 0 && activity.currentIndex <= activity.practiceList.size() - 1) {
            WordEntryPractice word = activity.practiceList.get(activity.currentIndex);

            if (!word.playSoundOnly(activity)) {
                activity.soundPlayer.speak(word.getSoundWord());
            }
        }
    }

    /**
     * Makes v visible and fades it from 0 to 1 after offset ms. Fill-after keeps it at full alpha
     * once done, and the listener methods are empty.
     */
    public static void fadeIn(View v, int duration, int offset) {
        if (v == null) return;
        v.setVisibility(View.VISIBLE);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setStartOffset(offset);
        alpha.setFillBefore(false);
        alpha.setFillAfter(true);
        alpha.setDuration(duration);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }
        });
        v.startAnimation(alpha);
    }

    /**
     * Fades v from 1 to 0 and sets it GONE when the animation ends, so the hidden panel stops
     * taking layout space. Fill-after is off, so the faded alpha is not kept on the view after the
     * animation.
     */
    private static void fadeOut(final View v, int duration) {
        if (v == null) return;
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setFillBefore(true);
        alpha.setFillAfter(false);
        alpha.setDuration(duration);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }
        });
        v.startAnimation(alpha);
    }

    /**
     * Ends the round and returns to the guide panel. Start becomes "practice more"; when words
     * were missed, the retry button, a message with the miss count and the list of missed words
     * appear. The adapter is created once and afterwards handed the new list.
     */
    void finishPractice() {
        startButton.setText(R.string.practice_more);
        AppUtils.animateAlpha(nextLayout, 1, 0, 200);

        if (wrongWords.size() == 0) {
            startFailButton.setVisibility(View.GONE);
            wordList.setVisibility(View.GONE);
            guideText.setText(R.string.listening_practice_guide_finish);
        } else {
            startFailButton.setVisibility(View.VISIBLE);
            wordList.setVisibility(View.VISIBLE);
            guideText.setText(getString(R.string.listening_practice_guide_finish_fail, wrongWords.size()));
            if (wordAdapter == null) {
                wordAdapter = new WordPracticeAdapter(this, wrongWords);
                wordList.setAdapter(wordAdapter);
            } else {
                wordAdapter.setPractices(wrongWords);
                wordAdapter.notifyDataSetChanged();
            }
        }

        // -1 marks that no round is running, so showQuestion skips setup and the back key now
        // saves instead of asking.
        currentIndex = -1;

        fadeIn(guideLayout, 500, 0);
        fadeOut(findViewById(R.id.ln_main_container), 500);
    }

    @Override
    public void onBackPressed() {
        // Outside a round, back shows a non-cancelable saving dialog and hands it to
        // SaveProgressRunnable on a new thread.
        if (currentIndex < 0) {
            final ProgressDialog progressBar = new ProgressDialog(this);
            progressBar.setMessage(getString(R.string.saving));
            progressBar.show();
            progressBar.setCancelable(false);

            new Thread(new SaveProgressRunnable(this, progressBar)).start();
        } else {
            // During a round, back asks first: Finish ends the round through finishPractice, and
            // Cancel only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.practice_finish)
                    .setPositiveButton(R.string.btnFinish, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finishPractice();
                        }
                    })
                    .setNegativeButton(R.string.btnCancel, null);
            builder.show();
        }
    }

    /**
     * Releases backPressHelper before the normal finish. This runs for every finish call,
     * including the one after the not-enough-words message.
     */
    @Override
    public void finish() {

        if (backPressHelper != null) {
            backPressHelper.release();
        }
        super.finish();
    }

    /**
     * Returning false from both Glide callbacks lets Glide apply the image or the error to the
     * target as usual.
     */
    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
