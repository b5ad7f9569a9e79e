/*
 * Shows one lesson's words and lets the learner hear each word and say it aloud to earn stars.
 * Words appear either as positioned objects on a zoomable canvas (type 1 lessons in landscape) or
 * as a grid, with a side list or a bottom list. onCreate reads the lesson from the intent and
 * starts a thread that picks a background, loads the words from the asset database and then
 * messages layoutHandler on the main thread. That handler waits for the first layout to build the
 * views, builds the recognizer grammar and shows the guide. Taps and recognizer callbacks pass
 * through highlightWord, applyStarRating and resetState, and finish stores the lesson progress.
 */
package com.elvetra.bibo.modules.lesson.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordalia.BaseActivityPro;
import com.dordalia.Callback;
import com.dordalia.MySpeaker;
import com.dordalia.SpeechRecognizer;
import com.elvetra.bibo.R;
import com.elvetra.bibo.animations.AnimationHelper;
import com.elvetra.bibo.customviews.TextViewPlus;
import com.elvetra.bibo.entry.WordEntryPracticePlay;
import com.elvetra.bibo.lesson.word.adapter.MixedWordAdapter;
import com.elvetra.bibo.lesson.word.adapter.WordAdapter;
import com.elvetra.bibo.lesson.word.adapter.WordBottomAdapter;
import com.elvetra.bibo.contract.Marker;
import com.elvetra.bibo.modules.home.models.LessonModel;
import com.elvetra.bibo.modules.home.models.LessonProgressModel;
import com.elvetra.bibo.modules.lesson.models.WordModel;
import com.elvetra.bibo.modules.lesson.models.WordStarModel;
import com.elvetra.bibo.util.AppUtils;
import com.elvetra.bibo.util.AssetDatabase;
import com.elvetra.bibo.util.Backgrounds;
import com.elvetra.bibo.util.SeparatorDecoration;
import com.elvetra.libs.ads2.AppPrefs;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.entry.EntryProWord;
import com.elvetra.libs.entry.WordEntryPractice;
import com.elvetra.libs.practice.GamePracticeActivity;
import com.elvetra.libs.practice.ListeningPracticeActivity;

import edu.cmu.pocketsphinx.Hypothesis;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Handles its own clicks, and overrides the recognition and playback callbacks that the base
 * activity or Marker declares. Several of these callbacks only stop recording or do nothing.
 */
public class LessonRecordableActivity extends BaseActivityPro implements Marker, View.OnClickListener {

    /**
     * Khai bao control
     */
    ImageView objectBackground;
    ImageView guideImage;
    ImageView translateButton;
    ImageView leftToggleIcon;
    MySpeaker speakerButton;
    ImageView gridBackgroundImage;
    ImageView bottomToggleIcon;
    FrameLayout objectChildFrame;
    FrameLayout guideFrame;
    WordObjectsZoomableFrame objectZoomFrame;
    FrameLayout lessonFrame;
    LinearLayout leftListBox;
    LinearLayout leftToggleBox;
    View bottomSpeakerBox;
    TextViewPlus headerText;
    /**
     * Static, so the value is shared by every instance in the process; onCreate reloads it from
     * BIBO_PREF each time, and the translate button flips it.
     */
    public static boolean showTranslation = true;
    private LessonModel lesson;

    RecyclerView leftWordList;
    private List<WordModel> leftWords;
    private MixedWordAdapter leftAdapter;
    private WordBottomAdapter bottomAdapter;
    RecyclerView bottomWordList;
    private List<WordModel> bottomWords;
    String backgroundUrl = "";
    AnimationHelper.AnimationRunner bottomAnimator;
    /**
     * Holds the measured width of leftToggleBox once the first layout has run and stays 0 before
     * that, in which case setGridColumns falls back to a 72/28 split of the screen.
     */
    private int leftPanelWidth = 0;
    /**
     * Holds the bottom box's Y from before it slides down, so the next toggle can slide it back to
     * the same place.
     */
    private float bottomPanelY = 0;
    /**
     * Both the left toggle and the bottom toggle flip this flag, so it tracks whichever panel the
     * layout contains.
     */
    private boolean leftPanelOpen = true;
    /**
     * Flipped by the speaker button; when true, highlightWord stops the recognizer and the button
     * animation before it selects a word.
     */
    private boolean speakerActive = false;
    private WordAdapter gridAdapter;
    RecyclerView objectGridBox;
    private MediaPlayer mediaPlayer;


    /**
     * Created on the main thread, so its messages run there. The loader thread sends message 0
     * once the words are loaded, and from that point the UI can be built from lesson data.
     */
    Handler layoutHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // A layout has either the left toggle box or the bottom speaker box, and the left one
            // wins when both are present. Building waits for a global layout pass so that widths
            // such as leftPanelWidth are measured first.
            if (leftToggleBox != null) {
                leftToggleBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener makes the build run once; otherwise every later
                        // layout pass would create new adapters and stack another item decoration
                        // on the list.
                        leftToggleBox.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        leftPanelWidth = leftToggleBox.getWidth();
                        setupWordViews();
                        setupLeftList();
                    }
                });
            } else if (bottomSpeakerBox != null) {
                bottomSpeakerBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        bottomSpeakerBox.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setupWordViews();
                        setupBottomList();
                    }
                });
            }
            // lessonFrame was hidden in onCreate; it fades in only now that the word data exists.
            com.elvetra.libs.common.AppUtils.animateAlpha(lessonFrame, 0.0F, 1.0F, 600L, 100L);

            // The grammar needs the loaded word list, so it can only be built here; the recognizer
            // starts only if recording permission is already granted.
            grammar = buildRecognizerGrammar(LessonRecordableActivity.this);
            if (hasRecordPermission()) {
                initRecognizerAsync();
            }
            showStartGuide();
            updateGamesButton();
            return false;
        }
    });

    /**
     * Throttles the start guide. Elapsed time is counted in whole minutes, so after 5 min 59 s the
     * value is still 5 and the guide is skipped. The first ever run reads 0 as the last time,
     * which gives a very large gap.
     */
    void showStartGuide() {
        long lastTime = getSharedPreferences("MY_REF", Context.MODE_PRIVATE).getLong("SHOW_GUIDE_TIME", 0);
        long currentTime = System.currentTimeMillis();
        long elapsedMinutes = (currentTime - lastTime) / (60 * 1000);
        if (elapsedMinutes <= 5L)
            return;

        if (lesson == null)
            return;

        // A per-lesson flag, keyed by the lesson id, stops the guide from repeating for a lesson
        // that has already shown it.
        if (getSharedPreferences("BIBO_PREF", 0).getBoolean("PREF_KEY_SHOW_START_GUIDE" + lesson.getId(), false))
            return;

        SharedPreferences.Editor editor = getSharedPreferences("MY_REF", Context.MODE_PRIVATE).edit();
        editor.putLong("SHOW_GUIDE_TIME", System.currentTimeMillis());
        // commit writes the new timestamp synchronously, before the guide shows, so a quick reopen
        // within five minutes sees it.
        editor.commit();

        com.google.android.gms.ads.p.a_2.y(LessonRecordableActivity.this, "PREF_KEY_SHOW_START_GUIDE"
                + lesson.getId(), true);
        // The guide fades in after a 2 s offset over 300 ms; scheduleHide(6000) then fades it out
        // about 3.7 s after it becomes fully visible.
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setStartOffset(2000);
        alpha.setDuration(300);
        alpha.setFillBefore(false);
        alpha.setFillAfter(true);

        alpha.setAnimationListener(new WaveAnimationListener(this));
        if (guideFrame != null)
            guideFrame.startAnimation(alpha);

        scheduleHide(6000);
    }

    /**
     * Practice games need a meaning for every word, so a single entry whose meaning is "" hides
     * the whole games row.
     */
    void updateGamesButton() {
        // Games are hidden when there are no words or a word has no meaning
        boolean hidePractice = true;

        if (hasWords()) {
            hidePractice = false;
            for (WordModel model : lesson.getLstWords()) {
                if (model.getMean().equals("")) {
                    hidePractice = true;
                    break;
                }
            }
        }

        if (hidePractice) {
            findViewById(R.id.lnGames).setVisibility(View.GONE);
        } else {
            findViewById(R.id.lnGames).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts words whose stored star rating is at least 2. finish calls it off the main thread,
     * and it expects the lesson to already hold its word list.
     */
    int countLearnedWords() {
        int countLearned = 0;
        for (int i = 0; i < lesson.getLstWords().size(); i++) {
            WordStarModel wordStar = WordStarModel.getWordDB(lesson.getLstWords().get(i).getName());
            if (wordStar != null && wordStar.getStar() >= 2)
                countLearned += 1;
        }
        return countLearned;
    }

    /**
     * Handles the delayed message 10 queued by scheduleHide. It fades the guide out over 300 ms
     * and then hides the guide frame and its three texts; it skips the fade when the activity is
     * finishing or the guide is already gone.
     */
    Handler guideHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (isFinishing())
                return false;

            if (guideFrame.getVisibility() == View.GONE)
                return false;

            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
            alpha.setFillBefore(true);
            alpha.setFillAfter(false);
            alpha.setDuration(300L);

            alpha.setAnimationListener(new Animation.AnimationListener() {


                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    if (isFinishing())
                        return;

                    guideFrame.setVisibility(View.GONE);
                    findViewById(R.id.txtRecordGuide).setVisibility(View.GONE);
                    findViewById(R.id.txtCorrect).setVisibility(View.GONE);
                    findViewById(R.id.txtIncorrect).setVisibility(View.GONE);
                }
            });

            guideFrame.startAnimation(alpha);
            return false;
        }
    });

    /**
     * Stores the score for the word by name first, so the rating persists even when no matching
     * view is on screen. It then refreshes the stars and sound on the visible item, and
     * highlightWord with autoZoom replays the word's audio.
     */
    void applyStarRating(WordModel word, int score) {
        if (word == null)
            return;

        WordStarModel.updateWordStar(word.getName(), score);
        if(isWideLayout()) {
            WordObjectItemView objectItemView = objectZoomFrame.findItemView(word);
            // A score of 0 is still stored, but the on-screen stars are left unchanged.
            if (score > 0 && objectItemView != null) {
                objectItemView.getStarView().showStars(score, false);
                objectItemView.enableSoundPlayback();
            }
        } else {
            // An item scrolled out of view has no ViewHolder, so the instanceof test fails and
            // only the stored star value changes.
            RecyclerView.ViewHolder viewHolder = objectGridBox.findViewHolderForAdapterPosition(indexOfWord(word));
            if (viewHolder instanceof WordAdapter.WordViewHolder && score > 0) {
                WordAdapter.WordViewHolder wordViewHolder = (WordAdapter.WordViewHolder) viewHolder;
                wordViewHolder.starView.showStars(score, false);
                wordViewHolder.bindSound(word);
            }
        }
        highlightWord(word, true);
    }

    /**
     * Needs words and both the canvas and the grid. The canvas path resets the zoom to 1 and
     * centres on half the screen height. The grid path uses 3 columns on a landscape phone, 2 on a
     * portrait phone and 3 on any tablet.
     */
    void setupWordViews() {
        if (!hasWords())
            return;
        if (objectZoomFrame == null || objectGridBox == null)
            return;
        if (isWideLayout()) {
            objectGridBox.setVisibility(View.GONE);
            objectZoomFrame.setVisibility(View.VISIBLE);
            objectZoomFrame.setLesson(lesson);
            objectZoomFrame.setLessonLayout(objectChildFrame);
            objectZoomFrame.setBackground(objectBackground);
            objectZoomFrame.setListener(this);
            objectZoomFrame.loadImage(backgroundUrl);
            objectZoomFrame.zoomTo(1f, 0, com.elvetra.libs.AppUtils.getScreenHeight(this) / 2);
        } else {
            objectZoomFrame.setVisibility(View.GONE);
            objectGridBox.setVisibility(View.VISIBLE);
            AppUtils.loadImage(this, gridBackgroundImage, backgroundUrl);
            gridAdapter = new WordAdapter(this, lesson.getLstWords(), this);
            objectGridBox.setAdapter(gridAdapter);
            if (getResources().getBoolean(R.bool.isPhone)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setGridColumns(3);
                } else {
                    setGridColumns(2);
                }
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setGridColumns(3);
                } else {
                    setGridColumns(3);
                }
            }
        }
    }

    /**
     * Builds a vertical list from the leftWords copy. It must run only once, because each call
     * adds another separator decoration.
     */
    void setupLeftList() {
        if (!hasWords() || AppUtils.isCollectionEmpty(leftWords))
            return;
        if (leftWordList == null)
            return;

        leftAdapter = new MixedWordAdapter(leftWords, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        leftWordList.setLayoutManager(layoutManager);
        leftWordList.addItemDecoration(new SeparatorDecoration(this, R.drawable.line_divider_simple));
        leftWordList.setAdapter(leftAdapter);
    }

    /**
     * Builds a horizontal grid two rows high from the bottomWords copy; like the left list, each
     * call adds another decoration.
     */
    void setupBottomList() {
        if (!hasWords() || AppUtils.isCollectionEmpty(bottomWords))
            return;
        if (bottomWordList == null)
            return;

        bottomAdapter = new WordBottomAdapter(bottomWords, this);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.HORIZONTAL, false);
        bottomWordList.setLayoutManager(layoutManager);
        bottomWordList.addItemDecoration(new SeparatorDecoration(this, R.drawable.line_divider_simple));
        bottomWordList.setAdapter(bottomAdapter);
    }

    /**
     * Builds a JSGF grammar with one public rule whose alternatives are the upper-cased word
     * names, padded with fillers. With CAT and DOG, remainSize is 28, so the fillers A to Z plus
     * IN and ON follow. A filler equal to a word name is skipped but still uses up a slot, so the
     * total can fall short of 30. Returns "" when there are no words.
     */
    static String buildRecognizerGrammar(LessonRecordableActivity activity) {
        LessonModel lesson = activity.lesson;
        if (lesson != null && !AppUtils.isCollectionEmpty(
                lesson.getLstWords())) {
            List<WordModel> words = lesson.getLstWords();
            StringBuilder grammar = new StringBuilder();
            grammar.append("#JSGF V1.0;\n");
            grammar.append("grammar menu;\n");
            grammar.append("public <item> = ");
            grammar.append(words.get(0).getName().toUpperCase());
            for (int i = 1; i < words.size(); i++) {
                grammar.append(" | ");
                grammar.append(words.get(i).getName().toUpperCase());
            }
            // Filler words, added until the grammar holds 30 entries
            String[] extras = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l",
                    "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "in", "on", "over",
                    "map"};
            // With 30 or more words remainSize is zero or negative, and the loop adds no fillers.
            int remainSize = 30 - words.size();
            for (int i = 0; i < extras.length && remainSize > 0; i++, remainSize--) {
                String extra = extras[i].toUpperCase();

                boolean found = false;
                for (int j = 0; j < words.size(); j++) {
                    if (words.get(j).getName().toUpperCase().equals(extra)) {
                        found = true;
                        break;
                    }
                }

                // When the recognizer returns a filler, onRecognitionResult finds no word with
                // that name and treats the attempt as a miss.
                if (!found) {
                    grammar.append(" | ");
                    grammar.append(extra);
                }
            }
            grammar.append(" ; \n");
            return grammar.toString();
        } else {
            return "";
        }
    }

    /**
     * Tim va hightlight tu
     */
    private void highlightWord(WordModel model, boolean autoZoom) {
        if (model == null)
            return;

        if (this.isFinishing())
            return;

        // Stops an active listening session so the word audio played below is not picked up.
        if (speakerActive) {
            if (recognizer != null)
                recognizer.stopListening();

            speakerButton.stopAnimation();
        }

        // indexOfWord falls back to 0, so a word not found in the lesson selects the first item in
        // every list.
        int index = indexOfWord(model);
        if (leftAdapter != null && leftWordList != null) {
            leftAdapter.setSelectedIndex(index);
            leftWordList.scrollToPosition(index);
        }

        if (bottomAdapter != null && bottomWordList != null) {
            bottomAdapter.setSelectedIndex(index);
            bottomWordList.scrollToPosition(index);
        }

        // Plays the word's audio file, which also hides the guide and stops any recording.
        loadWordAudio(model);

        if (isWideLayout()) {
            WordObjectItemView imageView = objectZoomFrame.findItemView(model);
            if (imageView != null) {
                AppUtils.playTadaAnimation(imageView.getImage(), null);
                // Automatic scroll canvas to word
                if (autoZoom) {
                    // Moves the canvas so the item sits half its size left of and above the
                    // viewport origin. For example, left 800 and width 200 give 700, and at zoom
                    // 1.5 that becomes 1050, minus a 300 px left panel is 750. The width and
                    // height halves use integer division.
                    float left = imageView.getLeft() - imageView.getWidth() / 2;
                    int scaledLeft = (int) (objectZoomFrame.getZoom() * left) - leftPanelWidth;

                    float top = imageView.getTop() - imageView.getHeight() / 2;
                    int scaledTop = (int) (objectZoomFrame.getZoom() * top);
                    objectZoomFrame.zoomTo(objectZoomFrame.getZoom(), scaledLeft, scaledTop);
                }
            }
        } else {
            // Stops the previous tada animation before a new word is selected, so two grid items
            // never animate at once.
            if (bottomAnimator != null && bottomAnimator.isRunning()) {
                bottomAnimator.stop(true);
            }
            if (gridAdapter == null)
                return;
            gridAdapter.setSelectedIndex(index);
            gridAdapter.notifyDataSetChanged();
            if (autoZoom)
                objectGridBox.smoothScrollToPosition(index);

            // The 100 ms delay gives the grid time to rebind and scroll, so the ViewHolder at
            // index exists before the tada animation starts; if it is still off screen, nothing
            // animates.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing())
                        return;
                    RecyclerView.ViewHolder vh = objectGridBox.findViewHolderForAdapterPosition(index);
                    if (vh instanceof WordAdapter.WordViewHolder) {
                        bottomAnimator = AppUtils.playTadaAnimation(((WordAdapter.WordViewHolder) vh).imageView, null);
                    }
                }
            }, 100);

        }
    }

    /**
     * Handles a failed attempt (no match, recognizer error, or a non-word result). It fades the
     * guide in with the incorrect-answer listener, hides it after 5 s, plays the fail sound, stops
     * the button animation, redraws both lists and stops the recognizer.
     */
    private void resetState() {
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(500L);
        alpha.setFillBefore(false);
        alpha.setFillAfter(true);
        alpha.setAnimationListener(new IncorrectAnimationListener(this));
        guideFrame.startAnimation(alpha);
        scheduleHide(5000);
        playFailSound();
        speakerButton.stopAnimation();
        if (leftAdapter != null)
            leftAdapter.notifyDataSetChanged();
        if (bottomAdapter != null)
            bottomAdapter.notifyDataSetChanged();
        if (recognizer != null)
            recognizer.stopListening();
    }

    /**
     * Plays the word's recorded file from the lesson data folder, and returns silently if the file
     * is missing. It reuses one MediaPlayer: reset returns it to the idle state so setDataSource
     * is valid again. Playback starts from the prepared listener, and only while the activity is
     * not finishing.
     */
    private void loadWordAudio(WordModel model) {
        if (model == null)
            return;

        if (isFinishing())
            return;

        // Stopping recording first bumps the shared generation and halts the recognizer and the
        // base player, and scheduleHide(0) removes the guide right away.
        stopRecording();
        scheduleHide(0);
        String audioPath = AppUtils.findLessonDataPath(this, model.getLessonId()) + File.separator + model.getAudioName();
        if (!new File(audioPath).exists())
            return;

        try {
            if (mediaPlayer != null)
                mediaPlayer.reset();
        } catch (Exception e) {
            // ignore a player in an invalid state
        }
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                if (isFinishing())
                    return;
                player.start();
            }
        });
        try {
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // dictName is a base-class field.
        dictName = getString(R.string.vocab_dic);

        // leftPanelWidth is cleared here so that setGridColumns uses the fallback split until the
        // layout handler measures the panel.
        AppPrefs.incrementOpenCount(this);
        leftPanelWidth = 0;
        setContentView(R.layout.activity_lesson);

        // Set status bar color
        com.elvetra.libs.common.AppUtils.setStatusBarColor(this, getResources().getColor(R.color.status_bar));

        objectBackground = findViewById(R.id.wordObjectBackground);
        lessonFrame = findViewById(R.id.frm_lesson);
        guideFrame = findViewById(R.id.frm_guide);
        guideImage = findViewById(R.id.img_guide);
        objectChildFrame = findViewById(R.id.wordObjectChildFrame);
        objectZoomFrame = findViewById(R.id.wordObjectZoomFrame);
        leftWordList = findViewById(R.id.wordLeftLV);
        leftListBox = findViewById(R.id.wordLeftListBox);
        leftToggleBox = findViewById(R.id.wordLeftToggleBox);
        leftToggleIcon = findViewById(R.id.wordToggleSmallIcon);
        translateButton = findViewById(R.id.wordBtnTranslate);
        speakerButton = findViewById(R.id.wordSpeakerButton);
        objectGridBox = findViewById(R.id.wordObjectGridBox);
        objectGridBox.setHasFixedSize(true);
        gridBackgroundImage = findViewById(R.id.wordObjectGridBackgroundImg);
        bottomToggleIcon = findViewById(R.id.wordBottomToggleSmallIcon);
        bottomWordList = findViewById(R.id.wordBottomLV);
        headerText = findViewById(R.id.wordLessonHeaderPortrait);
        bottomSpeakerBox = findViewById(R.id.wordBottomListSpeekerBox);

        // Actions
        findViewById(R.id.btnP1).setOnClickListener(this);
        findViewById(R.id.btnP2).setOnClickListener(this);
        findViewById(R.id.btnP3).setOnClickListener(this);
        findViewById(R.id.wordBtnTranslate).setOnClickListener(this);
        findViewById(R.id.wordBtnClose).setOnClickListener(this);
        findViewById(R.id.wordSpeakerButton).setOnClickListener(this);
        if (findViewById(R.id.wordToggleSmallIcon) != null)
            findViewById(R.id.wordToggleSmallIcon).setOnClickListener(this);
        if (findViewById(R.id.wordBottomToggleSmallIcon) != null)
            findViewById(R.id.wordBottomToggleSmallIcon).setOnClickListener(this);

        String lang = AppPrefs.getLanguageCode(this);
        com.elvetra.libs.common.AppUtils.applyLanguage(lang, getResources());
        // The translate button appears only for a language code that is not empty, "en" or
        // "other".
        if (lang != null && !lang.equals("") && !lang.equals("en") && !lang.equals("other"))
            translateButton.setVisibility(View.VISIBLE);
        else
            translateButton.setVisibility(View.GONE);

        // lessonFrame and the guide stay hidden until layoutHandler fades the lesson in and
        // showStartGuide decides on the guide.
        lessonFrame.setVisibility(View.GONE);
        guideFrame.setVisibility(View.GONE);
        findViewById(R.id.txtRecordGuide).setVisibility(View.GONE);
        findViewById(R.id.txtCorrect).setVisibility(View.GONE);
        findViewById(R.id.txtIncorrect).setVisibility(View.GONE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        SharedPreferences prefs = getSharedPreferences("BIBO_PREF", 0);
        showTranslation = prefs.getBoolean("PREF_KEY_TRANSLATE", true);
        if (showTranslation)
            translateButton.setImageResource(R.drawable.translate_on);
        else
            translateButton.setImageResource(R.drawable.translate_off);

        speakerButton.setColors(ContextCompat.getColor(this, R.color.colorPrimary), 0xFFE62E2E);
        speakerButton.setWaveColor(0xFFE62E2E);
        speakerButton.refresh(0x00ffffff, 0x00ffffff);

        objectZoomFrame.setActivity(this);
        objectZoomFrame.setHighlighted(false);

        /*
         * Intent getting model
         */
        lesson = (LessonModel) getIntent().getSerializableExtra("EXTRA_LESSON_MODEL");

        // Without a lesson there is nothing to show. The overridden finish sees no words, so it
        // skips the progress update.
        if (lesson == null) {
            finish();
            return;
        }


        // Loading happens off the main thread and ends with a message to layoutHandler, which is
        // the only way control returns to build the UI.
        new Thread(new Runnable() {

            @Override
            public void run() {
                LessonModel lesson = LessonRecordableActivity.this.lesson;

                String lessonFolder = AppUtils.findLessonDataPath(LessonRecordableActivity.this, lesson.getId());
                File f = null;
                if (lessonFolder != null) {
                    f = new File(lessonFolder + File.separator + lesson.getBackground());
                }

                // Uses the lesson's own background file if it exists in the lesson data folder;
                // otherwise it picks a random bundled background from lessons_background in the
                // assets.
                if (f != null && f.exists()) {
                    backgroundUrl = f.getAbsolutePath();
                } else {
                    int idx = com.elvetra.libs.AppUtils.randomInt(0, Backgrounds.backgroundNames.length - 1);
                    backgroundUrl = "file:///android_asset/lessons_background/" + Backgrounds.backgroundNames[idx];
                }

                // Get from database
                AssetDatabase assetDB = new AssetDatabase(
                        LessonRecordableActivity.this, null);
                if (lesson != null) {
                    int lessonId = lesson.getId();
                    ArrayList<WordModel> lstWords = new ArrayList<>();
                    String[] projection = {"lesson_id", "mean", "name",
                            "weight", "scale", "x", "y"};
                    // A lesson id of 0 or below leaves the selection null, which reads every row
                    // of the word table; rows are ordered by weight.
                    String selection = lessonId > 0 ? ("lesson_id = " + lessonId) : null;
                    SQLiteDatabase db;
                    // Synchronizing on a string literal locks the single interned instance, so
                    // this block excludes any other code that locks on the same "AssetsDatabase"
                    // literal.
                    synchronized ("AssetsDatabase") {
                        db = assetDB.getWritableDatabase();
                        Cursor cursor = db.query("word", projection, selection, null,
                                null, null, "weight asc");
                        String lang = AppPrefs.getLanguageCode(LessonRecordableActivity.this);

                        while (cursor.moveToNext()) {

                            WordModel wordItem = new WordModel();
                            wordItem.setLessonId(cursor.getInt(cursor
                                    .getColumnIndex("lesson_id")));
                            wordItem.setName(cursor.getString(cursor
                                    .getColumnIndex("name")));
                            wordItem.setMean(cursor.getString(cursor
                                    .getColumnIndex("mean")), lang);
                            wordItem.setWeight(cursor.getInt(cursor
                                    .getColumnIndex("weight")));
                            wordItem.setScale(cursor.getFloat(cursor
                                    .getColumnIndex("scale")));
                            int x = cursor.getInt(cursor.getColumnIndex("x"));
                            int y = cursor.getInt(cursor.getColumnIndex("y"));

                            // Coordinates are capped at x 1700 and y 900, and y is then shifted
                            // down by 100; for example a stored y of 950 becomes 900 and then
                            // 1000.
                            if (y > 900) {
                                y = 900;
                            }
                            if (x > 1700) {
                                x = 1700;
                            }
                            wordItem.setPosX(x);
                            wordItem.setPosY(y + 100);

                            lstWords.add(wordItem);
                        }
                        cursor.close();
                    }
                    lesson.setLstWords(lstWords);
                }
                synchronized ("AssetsDatabase") {
                    assetDB.close();
                }
                // The left and bottom lists each get their own copy of the word list, separate
                // from lesson's list.
                if (hasWords()) {
                    leftWords = new ArrayList<>();
                    leftWords.addAll(lesson.getLstWords());

                    bottomWords = new ArrayList<>();
                    bottomWords.addAll(lesson.getLstWords());

                    if (headerText != null) {
                        // The header text is set through post because this code runs on the loader
                        // thread.
                        headerText.post(new Runnable() {
                            @Override
                            public void run() {
                                headerText.setText(lesson.getName());
                            }
                        });
                    }
                }

                layoutHandler.sendEmptyMessage(0);

            }
        }).start();

    }

    @Override
    public void finish() {

        // Progress is the truncated percentage of learned words, so 2 of 3 gives 66. hasWords
        // guarantees a non-zero total, and the write runs on its own thread while the activity
        // finishes.
        if (hasWords()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Update progress
                    int countLearned = countLearnedWords();
                    int totalWords = lesson.getLstWords().size();
                    int progress = (int) (countLearned * 100f / totalWords);
                    LessonProgressModel.updateLessonProgress(lesson, progress);
                }
            }).start();
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        // Frees the single reused MediaPlayer, and nulls the field so that no later call tries to
        // reuse a released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    public void selectWord(WordModel model) {
        // Selection from a tap highlights the word without moving the canvas or scrolling the
        // grid.
        highlightWord(model, false);
    }

    public void scrollToWord(WordModel model) {
        // Auto-scrolling needs both the canvas and the grid, because highlightWord uses whichever
        // one the layout mode picks.
        if (objectZoomFrame != null && objectGridBox != null)
            highlightWord(model, true);
    }

    public void speakWord(WordModel word) {
        // Stops any recording first, which sets state to 0, before state is set to 3 below.
        stopRecording();
        if (!hasWords())
            return;

        // The state is set before playAudio runs. The recorded audio plays only after the speech
        // completes.
        BaseActivityPro.state = 3;
        playAudio(word.getName(), new Callback() {
            @Override
            public void onDone() {
                loadWordAudio(word);
            }
        });
    }

    /**
     * Replaces the layout manager and tells the adapter the span count and the item width. For
     * example, on a 1080 px screen with no measured panel, the canvas gets 777 px and the left
     * margin 302 px. When the panel is closed or absent, the grid fills the screen with no margin.
     * Ends by clearing the selection.
     */
    private void setGridColumns(int number) {
        if (isFinishing())
            return;
        if (gridAdapter == null)
            return;
        objectGridBox.setLayoutManager(new GridLayoutManager(this, number));
        gridAdapter.setSpanCount(number);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) objectGridBox.getLayoutParams();
        int screenWidth = com.elvetra.libs.AppUtils.getScreenWidth(this);
        // Prepare view width
        int leftWidth;
        int canvasWidth;
        if (leftPanelWidth > 0) {
            leftWidth = leftPanelWidth;
            canvasWidth = screenWidth - leftWidth;
        } else {
            canvasWidth = (int) (screenWidth * 0.72f);
            leftWidth = (int) (screenWidth * 0.28f);
        }
        // Size the grid beside the left panel when it is open
        if (leftPanelOpen == false || leftToggleBox == null) {
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.setMargins(0, 0, 0, 0);
            gridAdapter.setItemSize(screenWidth);
        } else {
            params.width = canvasWidth;
            params.setMargins(leftWidth, 0, 0, 0);
            gridAdapter.setItemSize(canvasWidth);
        }

        gridAdapter.setSelectedIndex(-1);
        gridAdapter.notifyDataSetChanged();

    }

    /**
     * Private method
     */
    private int indexOfWord(WordModel model) {
        if (hasWords()) {
            for (int i = 0; i < lesson.getLstWords().size(); i++) {
                if (model.getName().equals(lesson.getLstWords().get(i).getName())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Keeps at most one pending hide: any earlier message 10 is removed before the new one is
     * queued, and a delay of 0 hides the guide on the next loop pass.
     */
    private void scheduleHide(int delay) {
        if (isFinishing())
            return;

        guideHandler.removeMessages(10);
        guideHandler.sendEmptyMessageDelayed(10, delay);
    }

    /**
     * Turns each word into a type 0 practice entry, with an image taken from the cache folder
     * data/<lessonId> when that file exists. Shuffling swaps each of the first half of positions
     * with a random index, and only when there are more than two entries; for six entries,
     * positions 0 to 2 are swapped.
     */
    public ArrayList<WordEntryPractice> buildPracticeEntries(boolean shuffle) {
        List<WordModel> lstWord = lesson.getLstWords();
        ArrayList<WordEntryPractice> entries = new ArrayList<WordEntryPractice>();
        for (int i = 0; i < lstWord.size(); i++) {
            WordModel lessonItem = lstWord.get(i);
            WordEntryPracticePlay entry = new WordEntryPracticePlay();

            entry.setType(0);
            entry.setWord(lessonItem.getName());
            entry.setMean(lessonItem.getMean());
            entry.setCate_id(lesson.getId());
            entry.setMp3(lessonItem.getAudioName());
            File f = StorageUtil.findCacheFile(LessonRecordableActivity.this, "data"
                            + File.separator + lesson.getId(),
                    lessonItem.getImageName());
            if (f != null)
                entry.setImg(f.getAbsolutePath());

            entries.add(entry);
        }

        if (shuffle) {
            int maxShuffleLength = entries.size() / 2;
            if (entries.size() > 2) {
                for (int i = 0, length = Math.min(maxShuffleLength, entries.size()); i < length; i++) {
                    // Random index
                    int randomIndex = new Random().nextInt(entries.size());
                    if (i != randomIndex) {
                        WordEntryPractice startWord = entries.get(i);
                        entries.set(i, entries.get(randomIndex));
                        entries.set(randomIndex, startWord);
                    }
                }
            }
        }
        return entries;
    }

    @Override
    public void onError(Exception e) {
        resetState();
    }

    boolean isWideLayout() {
        // Canvas mode requires a type 1 lesson in landscape; every other case uses the grid. It
        // expects lesson to be non-null.
        return lesson.getType() == 1 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean hasWords() {
        return lesson != null && !AppUtils.isCollectionEmpty(lesson.getLstWords());
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onPartialResult(Hypothesis hyp) {
        if (hyp == null)
            return;

        String text = hyp.getHypstr();
        // Stops listening as soon as any non-empty partial text appears, instead of waiting for
        // the session to end on its own.
        if (text != null && text.length() > 0) {
            if (recognizer != null)
                recognizer.stopListening();
        }

    }

    /**
     * Handle recognize result
     */
    @Override
    public void onRecognitionResult(Hypothesis hyp) {
        // Clears the speaker state first, so the next button tap starts a new listening session.
        speakerButton.stopAnimation();
        speakerActive = false;
        WordModel targetWord = null;
        String text = null;
        if (hyp != null) {
            text = hyp.getHypstr();
            if (text != null) {
                String lowerText = text.toLowerCase();
                // The match ignores case and must equal a whole word name, since the grammar holds
                // upper-cased names while the names may be stored in another case.
                if (hasWords())
                    for (int i = 0; i < lesson.getLstWords().size(); i++) {
                        if (lowerText.equals(lesson.getLstWords().get(i).getName().toLowerCase())) {
                            targetWord = lesson.getLstWords().get(i);
                            break;
                        }
                    }

            }

        }
        if (targetWord != null) {
            // The score is computed right away, but the stars are applied 1000 ms later, while the
            // success sound plays; the delayed runnable does nothing if the activity is finishing
            // by then.
            final int score = SpeechRecognizer.computeScore(targetWord.getName(), text, 0, getPackageName(), 0);
            final WordModel target = targetWord;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isFinishing())
                        return;
                    applyStarRating(target, score);
                }
            }, 1000);
            playRightSound();
        } else {
            resetState();
        }

    }

    @Override
    public void playAtPosition(int index) {

    }

    @Override
    public void stopRecording() {
        // Locks the interned "BaseActivityPro" literal while it bumps generation, resets state to
        // 0 and stops both the base player and the recognizer.
        synchronized ("BaseActivityPro") {
            generation += 1;
            BaseActivityPro.state = 0;
            if (player != null) {
                player.stop();
            }
            if (recognizer != null)
                recognizer.stopListening();
        }
    }

    @Override
    public boolean startRecognition(EntryProWord entryItem) {

        return false;
    }

    @Override
    public void onNoMatch() {

        resetState();
    }

    @Override
    public void playWordAudio(final EntryProWord entryItem) {
        stopRecording();
    }

    @Override
    public void playPronunciation(final int position, Handler handler) {
        stopRecording();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Slides the left list off screen by its width plus 4 px, or back to x 0, over 400 ms.
            // The grid or canvas is relaid out only after that 400 ms, using 4 columns when the
            // panel closes and 3 when it opens.
            case R.id.wordToggleSmallIcon:
                boolean isPhone = getResources().getBoolean(R.bool.isPhone);
                if (leftPanelOpen) {
                    leftToggleIcon.setImageResource(R.drawable.ic_list_out);
                    if (leftListBox != null)
                        leftListBox.animate().x(-(leftPanelWidth + 4)).y(0).setDuration(400).start();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (lesson.getType() == 0) {
                                if (isPhone) {
                                    setGridColumns(4);
                                } else {
                                    setGridColumns(4);
                                }
                            } else {
                                objectZoomFrame.layoutWords(leftPanelOpen);
                            }
                        }
                    }, 400);
                } else {
                    leftToggleIcon.setImageResource(R.drawable.ic_list_in);
                    if (leftListBox != null)
                        leftListBox.animate().x(0).y(0).setDuration(400).start();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (lesson.getType() == 0) {
                                if (isPhone) {
                                    setGridColumns(3);
                                } else {
                                    setGridColumns(3);
                                }
                            } else {
                                objectZoomFrame.layoutWords(leftPanelOpen);
                            }
                        }
                    }, 400);
                }
                // The flag flips here, before either 400 ms runnable runs, so layoutWords receives
                // the new open state, not the one tested above.
                leftPanelOpen = !leftPanelOpen;
                break;
            case R.id.wordBottomToggleSmallIcon:
                // This toggle also reads and flips leftPanelOpen. Sliding down moves the box by
                // the list's height from its saved Y, and sliding up returns it to that saved Y.
                if (leftPanelOpen) {
                    bottomToggleIcon.setImageResource(R.drawable.ic_list_up);
                    if (bottomSpeakerBox != null && bottomWordList != null) {
                        bottomPanelY = bottomSpeakerBox.getY();
                        bottomSpeakerBox.animate().x(0).y(bottomPanelY + bottomWordList.getHeight()).setDuration(400)
                                .start();
                    }
                } else {
                    bottomToggleIcon.setImageResource(R.drawable.ic_list_down);
                    if (bottomSpeakerBox != null) {
                        bottomSpeakerBox.animate().x(0).y(bottomPanelY).setDuration(400)
                                .start();
                    }
                }
                leftPanelOpen = !leftPanelOpen;
                break;
            case R.id.wordBtnTranslate:
                // Flips the shared static flag and redraws both lists so their meaning text
                // follows it.
                showTranslation = !showTranslation;
                com.google.android.gms.ads.p.a_2.y(this, "PREF_KEY_TRANSLATE", showTranslation);
                if (bottomAdapter != null)
                    bottomAdapter.notifyDataSetChanged();
                if (leftAdapter != null)
                    leftAdapter.notifyDataSetChanged();

                if (showTranslation)
                    translateButton.setImageResource(R.drawable.translate_on);
                else
                    translateButton.setImageResource(R.drawable.translate_off);
                break;
            case R.id.wordSpeakerButton:
                // Every tap flips the state and hides the guide at once; a tap while active stops
                // the recognizer and the animation.
                speakerActive = !speakerActive;
                scheduleHide(0);
                if (speakerActive) {
                    boolean isListening = false;

                    // With no recognizer, the tap shows a setup-failure dialog instead of
                    // listening, while speakerActive still reads true.
                    if (recognizer == null) {
                        StorageUtil.showTitledDialog(getString(R.string.error_title),
                                getString(R.string.recognize_setup_fail), this);
                    } else {
                        // State 2 is set before the start sound and the listening call.
                        BaseActivityPro.state = 2;
                        playStartSoundDelayed();
                        isListening = recognizer.startListening(4500, "");
                    }
                    // isListening stays false when there is no recognizer or listening did not
                    // start, and ListeningAnimationRunnable is posted only in the other case.
                    if (isListening)
                        new Handler().postDelayed(new ListeningAnimationRunnable(this), 300);

                } else {
                    if(recognizer != null)
                        recognizer.stopListening();
                    speakerButton.stopAnimation();
                }
                break;
            case R.id.wordBtnClose: {
                finish();
            }
            break;
            // Both game buttons open the same game activity and differ only in title and mode.
            case R.id.btnP1:
            case R.id.btnP2: {
                startGamePractice(v.getId());
                break;
            }
            case R.id.btnP3: {
                // The listening practice gets the shuffled entries plus the same background path
                // as the lesson.
                Intent intent = new Intent(getApplicationContext(), ListeningPracticeActivity.class);
                intent.putExtra("entries",
                        buildPracticeEntries(true));

                intent.putExtra("is_purchase", true);
                intent.putExtra("title", getString(R.string.p3));
                intent.putExtra("background", backgroundUrl);
                intent.putExtra("display_image", true);
                intent.putExtra("allow_crop", false);
                startActivity(intent);
                break;
            }

        }
    }

    /**
     * btnP2 starts mode 1 with the p2 title, and any other id, in practice btnP1, starts mode 2
     * with the p1 title.
     */
    private void startGamePractice(int viewId) {
        ArrayList<WordEntryPractice> entries = buildPracticeEntries(true);

        Intent intent = new Intent(getApplicationContext(), GamePracticeActivity.class);
        intent.putExtra("allow_crop", false);
        if (R.id.btnP2 == viewId) {
            intent.putExtra("title", getString(R.string.p2));
            intent.putExtra("mode", 1);
        } else {
            intent.putExtra("title", getString(R.string.p1));
            intent.putExtra("mode", 2);
        }
        intent.putExtra("entries", entries);
        intent.putExtra("is_purchase", true);
        intent.putExtra("background", backgroundUrl);
        intent.putExtra("display_image", true);
        startActivity(intent);
    }

}
