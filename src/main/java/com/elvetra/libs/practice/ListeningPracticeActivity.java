/*
 * Runs a listening drill in which each word of a list is shown by its meaning. Its letters, or for
 * a phrase its words, are laid out in shuffled order, and the learner taps them into an answer row
 * until the row matches the word. onCreate reads the word list and options from the intent and
 * shows a guide screen. startLesson fills practiceWords, and showNextWord steps through them with
 * currentIndex, returning to the guide with the missed words when the list ends. Taps pass through
 * enqueueItem into a queue that processPendingQueue drains one animation at a time, and after each
 * move checkAnswer colours the answer, records mistakes and schedules the next word.
 */
package com.elvetra.libs.practice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elvetra.bibo.R;
import com.elvetra.libs.adapter.WordPracticeAdapter;
import com.elvetra.libs.ads2.AppPrefs;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.common.SpeechHelper;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.entry.EntryCateLib;
import com.elvetra.libs.entry.EntryProLesson;
import com.elvetra.libs.entry.WordEntryBase;
import com.elvetra.libs.entry.WordEntryPractice;
import com.elvetra.libs.helper.SessionHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Besides running the screen, it is the Glide listener for the question picture and the
 * PracticeListener of both drag containers.
 */
public class ListeningPracticeActivity extends AppCompatActivity implements PracticeListener, RequestListener {

    /**
     * Entries from the intent, after those with a blank meaning are dropped; a normal start copies
     * all of them into practiceWords.
     */
    ArrayList<WordEntryPractice> allEntries;
    EntryProLesson lesson;
    EntryCateLib cate;

    ImageView backgroundImage;
    /**
     * Index into practiceWords of the word on screen, or -1 while the guide screen is up;
     * showNextWord increments it before showing a word, so from -1 the first word is index 0.
     */
    private int currentIndex = -1;
    /**
     * Set once the answer row is as long as the word, so taps and backspace are ignored; cleared
     * again after a wrong full answer and when the next word appears.
     */
    boolean answerLocked = false;
    /**
     * True from the moment a next-word step is scheduled until it runs, so onResume can schedule
     * it again if it has not run yet.
     */
    boolean resumePending=false;
    /**
     * Lets only one add or remove animation run at a time; the completion handlers clear it and
     * then pull the next queued item.
     */
    private boolean processing=false;

    TextView positionText;
    TextView questionText;
    ImageView questionImage;
    ListView wordListView;
    WordPracticeAdapter wordAdapter;




    boolean allowCrop;
    DragableContainer answerContainer;
    private DragableContainer questionContainer;
    private RelativeLayout itemContainer;

    /**
     * Taps waiting for their turn; enqueueItem adds an item here at most once.
     */
    private ArrayList<ListeningItem> pendingItems;
    /**
     * Items already in the answer row or on their way there; enqueueItem ignores taps on these
     * until a remove handler takes them off.
     */
    private ArrayList<ListeningItem> completedItems;


    MediaPlayer failSound;
    MediaPlayer rightSound;
    MediaPlayer touchSound;
    SpeechHelper soundHelper;

    View answerBackground;
    Button startButton;
    Button retryButton;

    TextView checkText;
    TextView guideText;

    SessionHelper sessionHelper;



    /**
     * Words answered wrong in the current run, without duplicates; feeds the list on the finish
     * screen and the retry run.
     */
    ArrayList<WordEntryPractice> wrongWords = new ArrayList<>();
    /**
     * Words of the current run, refilled by startLesson from allEntries or wrongWords.
     */
    ArrayList<WordEntryPractice> practiceWords = new ArrayList<>();
    boolean isKid = false;
    boolean isPurchased = false;
    boolean displayImage = true;
    /**
     * Count of partial answers that went off track since the last correct word; it lengthens the
     * pauses after the next correct answer and is reset then.
     */
    int wrongCount = 0;
    /**
     * Takes a ListeningItem from the message object and passes it to enqueueItem unless the
     * activity is closing.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull android.os.Message msg) {
            if(isFinishing()) {
                return false;
            }
            ListeningItem item = (ListeningItem) msg.obj;
            enqueueItem(item);

            return false;
        }
    });



    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views use it.
        if (AppPrefs.isDarkTheme(this)) {
            setTheme(R.style.MyAppThemeDark);
        } else {
            setTheme(R.style.MyAppThemeLight);
        }

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_listening_practice);

        backgroundImage = findViewById(R.id.img_background);



        // While this screen is in front, the hardware volume keys adjust the media stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        sessionHelper = new SessionHelper(this);
        wordListView = findViewById(R.id.listWord);
        wordListView.setVisibility(View.GONE);
        // Rows of the missed-words list on the finish screen open that word's detail page.
        wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                WordEntryPractice item = (WordEntryPractice) wordAdapter.getItem(position);
                AppUtils.openWordDetail(item.getWord(), ListeningPracticeActivity.this);

            }
        });






        soundHelper = new SpeechHelper(this);





        // Images are unlocked when either the intent extra or the stored purchase state says so.
        isPurchased = getIntent().getBooleanExtra("is_purchase", false) || AppPrefs.isPurchasedOrSubscribed(this);
        displayImage = getIntent().getBooleanExtra("display_image", true);
        allowCrop = getIntent().getBooleanExtra("allow_crop", true);


        answerBackground = findViewById(R.id.fm_backspace);


        questionText = findViewById(R.id.txt_question);
        questionImage = findViewById(R.id.img_question);

        if (displayImage) {

            // Without a purchase the question image shows an upgrade picture, and tapping it opens
            // the upgrade screen.
            if (!isPurchased) {
                questionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.showUpgrade(ListeningPracticeActivity.this);
                    }
                });
            }

        } else { //no image, no suggestion
            questionImage.setVisibility(View.GONE);
            findViewById(R.id.img_goto_word_detail).setVisibility(View.GONE);
            questionText.setTypeface(Typeface.DEFAULT_BOLD);

        }

        // Asset URIs are used as given, any other path is treated as a file and turned into a file
        // URI, and with no path the bundled listening drawable is shown.
        String backgroundPath = getIntent().getStringExtra("background");
        if (backgroundPath != null && !backgroundPath.equals("")) {
            String path;
            if (backgroundPath.startsWith("file:///android_asset")) {
                path = Uri.parse(backgroundPath).toString();
            } else {
                File file = new File(backgroundPath);
                path = Uri.fromFile(file).toString();
            }

            com.elvetra.libs.AppUtils.loadImage(this, path, backgroundImage, null);
        } else {
            com.elvetra.libs.AppUtils.loadResourceImage(this, AppUtils.getDrawableId(this, "listening"), backgroundImage);
        }


        isKid = getIntent().getBooleanExtra("is_kid", false);
        lesson = (EntryProLesson) getIntent().getSerializableExtra("entry");
        cate = (EntryCateLib) getIntent().getSerializableExtra("cate");
        if (getIntent().getExtras() != null) {
            allEntries = (ArrayList<WordEntryPractice>) getIntent().getExtras().getSerializable("entries");
        }
        // Entries with a blank meaning are removed because the meaning is the only prompt; the
        // index steps back after each removal so the entry that shifted into that slot is checked
        // too. getMeanNote must not return null here.
        if (allEntries != null) {
            //remove empty meaning
            for (int i = 0; i < allEntries.size(); i++) {
                if (allEntries.get(i).getMeanNote().trim().equals("")) {
                    allEntries.remove(i);
                    i--;
                }
            }
        }
        // A drill needs at least two words; otherwise a message is shown and the activity finishes
        // from the handler callback, and returning here leaves the rest of the views unwired.
        if (allEntries == null || allEntries.size() < 2) {
            StorageUtil.showTextWithHandler(getString(R.string.game_not_enough_word, 2), this, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull Message msg) {
                    finish();

                    return false;
                }
            }));
            return;
        }




        findViewById(R.id.img_back_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The title comes from the intent first, then the lesson meaning, then a generic label.
        String title = getIntent().getStringExtra("title");
        if(title==null) {
            if(lesson!=null) {
                title = lesson.getMean();
            } else {
                title = getString(R.string.practice_listening_full);
            }
        }
        ((TextView) findViewById(R.id.tv_title_header)).setText(title);
        // The guide screen shows first; the main drill area stays hidden until showNextWord fades
        // it in.
        findViewById(R.id.ln_guide_listening_practice).setVisibility(View.VISIBLE);
        findViewById(R.id.ln_main_container).setVisibility(View.GONE);


        positionText = findViewById(R.id.txt_current_pos);
        startButton = findViewById(R.id.btn_start_lesson);
        startButton.setText(R.string.start);
        // Start runs every entry, while the retry button below runs only the words missed in the
        // last run.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLesson(false);

            }
        });
        retryButton = findViewById(R.id.btn_start_lesson_fail);
        retryButton.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLesson(true);

            }
        });

        checkText = findViewById(R.id.tv_listening_practice_check);
        guideText = findViewById(R.id.tv_listening_practice_guide);


        questionContainer = findViewById(R.id.container_question);
        answerContainer = findViewById(R.id.container_answer);

        itemContainer = findViewById(R.id.real_item_container);

        // Both containers get the same overlay layout, which showNextWord and showFinishGuide
        // clear together with them.
        questionContainer.setItemContainer(itemContainer);
        answerContainer.setItemContainer(itemContainer);

        questionContainer.setPracticeListener(this);
        answerContainer.setPracticeListener(this);




        findViewById(R.id.img_play_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playWordSound(ListeningPracticeActivity.this);
            }
        });

        // Builds whose package name contains this substring never show the word-detail button.
        if(getPackageName().contains("bibo")) {
            findViewById(R.id.img_goto_word_detail).setVisibility(View.GONE);
        }
        // Opens the detail page of the word on screen; on the guide screen there is no current
        // word, so the tap does nothing.
        findViewById(R.id.img_goto_word_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordEntryBase current = getCurrentWord();
                if(current==null) {
                    return;
                }

                AppUtils.openWordDetail(current.getWord(), ListeningPracticeActivity.this);
            }
        });



        // Skips the current word without counting it as right or wrong; on the last word this
        // leads to the finish screen.
        findViewById(R.id.img_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextWord(0);

            }
        });



        // Acts as backspace: drops the last item from the answer row unless the answer is locked.
        answerBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerLocked) {
                    return;
                }

                if (soundEnabled) {
                    try {
                        if (touchSound != null) {
                            touchSound.start();
                        }
                    } catch (Exception e) {
                    }
                }

                answerContainer.removeLast();
            }
        });

        pendingItems = new ArrayList<>();
        completedItems = new ArrayList<>();

        findViewById(R.id.container).setVisibility(View.GONE);
        AppUtils.animateAlpha(findViewById(R.id.container), 0.0f, 1.0f, 500L);

        final View statusBar = findViewById(R.id.txtStatusBar);

        // With a translucent status bar the layout draws underneath it, so a spacer view is sized
        // to the status bar height to keep content below it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        statusBar.getLayoutParams().height = AppUtils.getStatusBarHeight(this);
        statusBar.setVisibility(View.VISIBLE);

        // Lollipop and older get a gray background behind the status bar.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            statusBar.setBackgroundColor(getResources().getColor(R.color.gray_transparent));
        }



        findViewById(R.id.liplopTmpView).setVisibility(View.VISIBLE);




        // MediaPlayer.create returns null when a clip can't be prepared; the exception from
        // setVolume is then swallowed and the field stays null, which every later use checks.
        try {
            touchSound = MediaPlayer.create(this, R.raw.touch);
            touchSound.setVolume(0.5f, 0.5f);

        } catch (Exception e) {
        }

        try {
            failSound = MediaPlayer.create(this, R.raw.answer_fail);
            failSound.setVolume(0.5f, 0.5f);
        } catch (Exception e) {
        }

        try {
            rightSound = MediaPlayer.create(this, R.raw.answer_right);
            rightSound.setVolume(0.5f, 0.5f);
        } catch (Exception e) {
        }

    }

    /**
     * Entry point for a tapped item. Taps are dropped while the answer is locked, and an item that
     * is already queued or already placed is not queued twice, but the queue is still prompted in
     * case it is idle.
     */
    public void enqueueItem(ListeningItem item) {
        if (item == null) {
            return;
        }

        if (answerLocked) {
            return;
        }

        if (soundEnabled) {
            try {
                if (touchSound != null)
                    touchSound.start();
            } catch (Exception e) {
            }
        }


        // only add items that are neither pending nor completed
        if (pendingItems.indexOf(item) < 0 && completedItems.indexOf(item) < 0) {
            pendingItems.add(item);
        }

        processPendingQueue();
    }

    /**
     * Takes the head of the queue and animates it in or out depending on its state; the next item
     * starts only from a completion handler, so moves never overlap. Example: tapping c and then a
     * quickly queues both, and a waits until c has been added and checked.
     */
    private void processPendingQueue() {
        if (processing) return;
        if (pendingItems.size() == 0) return;

        processing = true;

        ListeningItem item = pendingItems.get(0);

        // State 2 marks an item sitting in the answer row, so tapping it pulls it back out; it is
        // switched to 1 before the animation starts.
        if (item.getState() == 2) {
            // ===== rút item =====
            item.setState(1);
            // The first handler runs when the removal is done: it rechecks the answer, frees the
            // queue and moves on. The second takes the item off completedItems so it can be tapped
            // in again.
            answerContainer.removeItem(item, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull Message msg) {
                    checkAnswer();
                    processing = false;
                    completedItems.add(item);
                    pendingItems.remove(item);
                    processPendingQueue();

                    return false;
                }
            }),new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull Message msg) {
                    completedItems.remove(item);
                    return false;
                }
            }));
        } else {
            // ===== thêm item =====
            item.setState(2);
            // Marking the item done before its animation ends stops a repeated tap from queueing
            // it again in the meantime.
            completedItems.add(item);

            // The remove handler only takes the item off completedItems, which makes taps on it
            // count again.
            item.setRemoveHandler( new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull Message msg) {
                    completedItems.remove(item); //chưa thêm thì cũng xóa khỏi danh sách đã hoàn thành chứ ko còn phải xử lý gì
                    return false;
                }
            }));

            answerContainer.addItem(item, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull Message msg) {
                    processing = false;

                    pendingItems.remove(item);
                    // Once nothing else is waiting, the items left in the question area are
                    // rearranged.
                    if(pendingItems.size()==0) {
                        questionContainer.arrangeItems();

                    }

                    // The answer is checked after every placed item, so its colour updates part by
                    // part.
                    checkAnswer();

                    processPendingQueue();
                    return false;
                }
            }));
        }
    }



    /**
     * Asks the current word to preload its sound; an index out of range, including -1 on the guide
     * screen, does nothing.
     */
    static void preloadCurrentSound(ListeningPracticeActivity activity) {
        if(activity.isFinishing()) {
            return;
        }
        if(activity.practiceWords==null) {
            return;
        }
        if(activity.currentIndex<0 || activity.currentIndex>activity.practiceWords.size()-1) {
            return;
        }

        WordEntryPractice wordEntryPractice = activity.practiceWords.get(activity.currentIndex);

        wordEntryPractice.preLoadSound(activity, null);
    }



    /**
     * Fades a view in from transparent; it becomes visible when the animation starts and stays
     * fully opaque afterwards because of fillAfter.
     */
    public static void fadeIn(final View v, int time) {
        if (v == null) return;

        android.view.animation.AlphaAnimation alphaAnimation;
        alphaAnimation = new android.view.animation.AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setFillBefore(false);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(time);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        v.startAnimation(alphaAnimation);
    }

    /**
     * Fades a view out and sets it GONE when the animation ends, so it no longer takes space or
     * touches.
     */
    public static void fadeOut(final View v, int time) {


        android.view.animation.AlphaAnimation alphaAnimation;
        alphaAnimation = new android.view.animation.AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setFillBefore(true);
        alphaAnimation.setFillAfter(false);
        alphaAnimation.setDuration(time);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        v.startAnimation(alphaAnimation);
    }



    /**
     * Posts next-word steps on the main thread; because every step goes through this one handler,
     * each new step can cancel a waiting one.
     */
    private final Handler nextWordHandler = new Handler();

    /**
     * Schedules the move to the next word after timeStick milliseconds. The step clears the
     * previous word's views, splits the new word into tappable parts, shuffles them and fills in
     * the prompt, position and picture; past the last word it shows the finish screen instead.
     */
    private void showNextWord(int timeStick) {

        resumePending = true;

        // A step still waiting (e.g. the one onResume posts again) is replaced, not doubled.
        nextWordHandler.removeCallbacksAndMessages(null);
        nextWordHandler.postDelayed(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // Input is unlocked here rather than when the step is scheduled, so taps during
                // the pause after a correct answer stay blocked.
                answerLocked=false;
                resumePending=false;

                if (isFinishing()) {
                    return;
                }
                if (practiceWords == null) {
                    return;
                }

                checkText.setText("");

                findViewById(R.id.fm_backspace).setBackgroundResource(R.drawable.round_grey_background);

                // With currentIndex on the last word or beyond it, the run is over; in a five-word
                // run that is index 4.
                if (currentIndex >= practiceWords.size() - 1) {//full bài

                    showFinishGuide();

                    return;
                }

                currentIndex++;

                if (currentIndex < 0 || currentIndex > practiceWords.size() - 1) {
                    return;
                }

                // Views of the previous word are cleared from the overlay and from both containers
                // before the new items are laid out.
                itemContainer.removeAllViews();

                if(questionContainer.getChildCount()>0) {
                    questionContainer.removeAllViews();
                }
                answerContainer.reset();
                questionContainer.reset();

                WordEntryPractice current = practiceWords.get(currentIndex);

                // split into words, or into letters for a single word
                String word = current.getWord().replace("_", "");
                // Underscores are removed and runs of whitespace collapse to one space. So
                // "ice_cream" becomes "icecream" and splits into letters, "ice  cream" gives the
                // parts "ice" and "cream", and "cat" gives "c", "a", "t"; blank parts are skipped.
                String normalized = word.replaceAll("\\s+", " ");
                ArrayList<String> parts = new ArrayList<>();
                if (normalized.contains(" ")) {
                    for (String part : normalized.split(" ")) {
                        if (!part.trim().equals("")) {
                            parts.add(part);
                        }
                    }
                } else {
                    for (String part : normalized.split("")) {
                        if (!part.trim().equals("")) {
                            parts.add(part);
                        }
                    }
                }

                // shuffled order of the parts
                int size = parts.size();
                // Each pass picks a random index from those left and removes it, giving a
                // permutation of 0 to size-1; for "cat" a possible order is [2, 0, 1].
                ArrayList<Integer> order = new ArrayList<>();
                ArrayList<Integer> indexes = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    indexes.add(i);
                }
                while (indexes.size() > 0) {
                    int pick = (int) (Math.random() * indexes.size());
                    order.add(indexes.get(pick));
                    indexes.remove(pick);
                }

                questionContainer.setItems(0, order, parts);

                questionText.setText(current.getMeanNote());
                // The counter shows the zero-based index over the total, so the first of five
                // words reads "0/5".
                positionText.setText((currentIndex) + "/" + (practiceWords.size()));

                if (displayImage) {

                    // Purchased users get the word's picture, loaded with this activity as
                    // listener; everyone else gets the upgrade drawable.
                    if (isPurchased) {
                        String url = current.getImgPath_IncOnline(true, ListeningPracticeActivity.this, 300, isKid);

                        com.elvetra.libs.AppUtils.loadImageOptional(allowCrop, ListeningPracticeActivity.this, url, questionImage, ListeningPracticeActivity.this);

                    } else {
                        int resourceId = AppUtils.getDrawableId(ListeningPracticeActivity.this, "upgrade");
                        com.elvetra.libs.AppUtils.loadResourceImageRounded(ListeningPracticeActivity.this, resourceId, questionImage, ListeningPracticeActivity.this);

                    }
                }


                fadeIn(findViewById(R.id.ln_main_container), 500);
                fadeIn(itemContainer, 500);


                // Phrases that contain a space get the smaller answer text size.
                WordEntryBase currentWord = getCurrentWord();

                if (currentWord != null && currentWord.getWord().contains(" ")) {
                    checkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.game_answer_text_size_small));
                } else {
                    checkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.game_answer_text_size));
                }

                preloadCurrentSound(ListeningPracticeActivity.this);

                return;
            }
        }, timeStick);

    }

    /**
     * Plays the current word's recorded sound and, when playSoundOnly reports that nothing played,
     * falls back to text-to-speech of its sound word; it has the same guards as
     * preloadCurrentSound.
     */
    static void playWordSound(ListeningPracticeActivity activity) {
        if (activity.isFinishing()) {
            return;
        }

        if (activity.practiceWords == null) {
            return;
        }

        if (activity.currentIndex < 0 || activity.currentIndex > activity.practiceWords.size() - 1) {
            return;
        }
        final WordEntryPractice wordEntryPractice = activity.practiceWords.get(activity.currentIndex);

        boolean played = wordEntryPractice.playSoundOnly(activity);

        if (!played) {
            activity.soundHelper.speak(wordEntryPractice.getSoundWord());
        }
    }



    /**
     * Compares the answer row with the current word minus underscores. A complete answer locks
     * input and is judged right or wrong; an incomplete one turns red only when it stops being a
     * prefix of the word.
     */
    protected void checkAnswer() {

        WordEntryPractice currentWord = getCurrentWord();
        if(currentWord==null) return;

        final String correctAnswer = currentWord.getWord().replace("_", "");

        checkText.setText(answerContainer.getAnswer(correctAnswer));

        // Completeness is decided by length alone, so a full-length wrong answer is also judged in
        // this branch.
        if (answerContainer.getAnswer(correctAnswer).length() == correctAnswer.length()) //nếu nhập đủ từ
        {
            answerLocked=true;
            //kiểm tra kq
            if (answerContainer.getAnswer(correctAnswer).equals(correctAnswer))//nếu đúng
            {
                answerBackground.setBackgroundResource(R.drawable.round_main_background);

                // The pause before the word is spoken grows with earlier slips: 200 ms plus 100
                // per slip, at most 500. Two slips give 400 ms, and the success sound then plays
                // at a third of that, 133 ms.
                int wait = 200+(wrongCount*100); //được nghỉ thêm nếu có nhiều lần sai
                if (wait > 500) wait = 500;

                int afterWait = wait/3;

                if (soundEnabled) {
                    new Handler().postDelayed(new CorrectAnswerTask(this), afterWait);
                }

                // The count of correct answers is kept on the entry object itself.
                currentWord.setNum_correct(currentWord.getNum_correct()+1);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playWordSound(ListeningPracticeActivity.this);
                    }
                }, wait);



                // Delay before the next word: 1200 ms plus 200 per slip, capped at 2400; two slips
                // give 1600 ms, and six or more give 2400.
                int stick = 1200+(wrongCount*200); //được nghỉ thêm nếu có nhiều lần sai

                if(stick>2400) stick = 2400;

                showNextWord(stick);

                // wrongCount starts again from zero only after a correct answer; a full wrong
                // answer leaves it unchanged.
                wrongCount = 0;

            } else //sai
            {

                // A word missed several times is listed once.
                if (!wrongWords.contains(getCurrentWord())) { //nếu chưa từng có trong danh sách từ sai, nếu có rồi thì đừng thêm nữa làm gì
                    wrongWords.add(getCurrentWord());
                }

                if (soundEnabled) {
                    new Handler().postDelayed(new WrongAnswerTask(this), 250);
                }


                answerBackground.setBackgroundResource(R.drawable.round_red_background);

                // Input is unlocked again so the learner can backspace and try again.
                answerLocked=false;

                // Unless this preference is off (it defaults to on), a missed word is also added
                // to favorites.
                SharedPreferences pref = getSharedPreferences("MY_REF", Context.MODE_PRIVATE);
                boolean autoAdd = pref.getBoolean("AutoAddDifficultWord", true);
                if (autoAdd) {
                    currentWord.addItselfToFavorite(this);
                }
            }

        } else {
            // An answer that is still a prefix of the word keeps the normal colour; one that
            // leaves the prefix counts a slip, turns red and plays the wrong sound.
            if(correctAnswer.startsWith(answerContainer.getAnswer(currentWord.getWord()))) {
                answerBackground.setBackgroundResource(R.drawable.round_main_background);
            } else {
                wrongCount++;
                if (soundEnabled) {
                    new Handler().postDelayed(new WrongAnswerTask(this), 250);
                }
                answerBackground.setBackgroundResource(R.drawable.round_red_background);
            }

        }

    }

    /**
     * Ends a run. It shows the guide screen with the result, lists the missed words with a retry
     * option when there are any, and sets currentIndex back to -1, so getCurrentWord returns null
     * and back leaves the screen.
     */
    void showFinishGuide() {
        startButton.setText(R.string.practice_more);
        if (wrongWords.size() == 0) {
            retryButton.setVisibility(View.GONE);
            wordListView.setVisibility(View.GONE);
            guideText.setText(R.string.listening_practice_guide_finish);
        } else {
            retryButton.setVisibility(View.VISIBLE);
            wordListView.setVisibility(View.VISIBLE);
            guideText.setText(getString(R.string.listening_practice_guide_finish_fail, wrongWords.size()));
            // The adapter is created once and afterwards refreshed with the new missed list.
            if (wordAdapter == null) {
                wordAdapter = new WordPracticeAdapter(this, wrongWords);
                wordListView.setAdapter(wordAdapter);
            } else {
                wordAdapter.setPractices(wrongWords);
                wordAdapter.notifyDataSetChanged();
            }
        }

        answerContainer.removeAllViews();
        questionContainer.removeAllViews();
        itemContainer.removeAllViews();




        ListeningPracticeActivity.fadeIn(findViewById(R.id.ln_guide_listening_practice), 500);
        ListeningPracticeActivity.fadeOut(findViewById(R.id.ln_main_container), 500);
        ListeningPracticeActivity.fadeOut(itemContainer, 500);
        currentIndex = -1;

    }

    /**
     * Returns the word on screen, or null on the guide screen or when the index is out of range.
     */
    WordEntryPractice getCurrentWord() {
        if (practiceWords != null) {
            if (currentIndex >= 0 && currentIndex <= practiceWords.size() - 1) {
                return practiceWords.get(currentIndex);
            }
        }
        return null;
    }

    /**
     * Gates the tap, right and wrong effect sounds; the word's own pronunciation does not depend
     * on it.
     */
    boolean soundEnabled=true;

    /**
     * practiceWords is filled before wrongWords is cleared, so a retry run copies the missed words
     * first, and the cleared list then collects the misses of the new run.
     */
    void startLesson(boolean onlyWrong) {

        practiceWords.clear();
        if(onlyWrong) {
            practiceWords.addAll(wrongWords);
        } else {//all words
            practiceWords.addAll(allEntries);
        }


        fadeOut(findViewById(R.id.ln_guide_listening_practice), 500);

        currentIndex = -1;

        wrongWords.clear();

        showNextWord(0);
    }

    /**
     * Releases the session helper every time the activity finishes, including the early exit for
     * too few words.
     */
    @Override
    public void finish() {

        if (sessionHelper != null) {
            sessionHelper.release();
        }

        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Failed resource-id loads are reported as handled and nothing more happens, which also stops
     * the fallback below from starting itself again if it fails. A failed question picture is
     * replaced by an "update" or a "no network" drawable, depending on connectivity.
     */
    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        if (model instanceof Integer) {
            return true;

        }

        if (target instanceof com.bumptech.glide.request.target.ViewTarget) {
            com.bumptech.glide.request.target.ViewTarget viewTarget = (com.bumptech.glide.request.target.ViewTarget) target;

            if (((ImageView) viewTarget.getView()).getId() == questionImage.getId()) {
                // The fallback is posted so it starts after this callback returns, because Glide
                // does not allow a new load to start from inside a listener callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        int id = AppUtils.getDrawableId(ListeningPracticeActivity.this, AppUtils.isNetworkAvailable(ListeningPracticeActivity.this) ? "update" : "no_network");

                        com.elvetra.libs.AppUtils.loadResourceImageRounded(ListeningPracticeActivity.this, id, questionImage, ListeningPracticeActivity.this);
                    }
                });
            }

        }

        return false;
    }

    /**
     * Returning false lets Glide put the loaded image into the view as usual.
     */
    @Override
    public boolean onResourceReady(Object resource, Object model,
                                       Target target,
                                       DataSource dataSource,
                                       boolean isFirstResource) {

        return false;
    }

    /**
     * On the guide screen, back saves progress on a worker thread behind a dialog that can't be
     * cancelled. During a run it asks first, and confirming goes to the finish screen rather than
     * closing.
     */
    @Override
    public void onBackPressed() {

        if (currentIndex < 0) { // đang hiển thị màn guide thì back cho về thẳng luôn
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.saving));
            progressDialog.show();
            progressDialog.setCancelable(false);

            new Thread(new SaveProgressTask(this, progressDialog)).start();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.practice_finish)
                .setPositiveButton(R.string.btnFinish, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showFinishGuide();
                    }
                })
                .setNegativeButton(R.string.btnCancel, null);
        builder.show();
    }

    /**
     * If a next-word step was scheduled but has not run yet, it is scheduled again at once, and
     * showNextWord drops the older one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(resumePending) {
            showNextWord(0);
        }
    }




    /**
     * Releases text-to-speech and the three effect players; each release has its own guard so one
     * failure does not skip the others.
     */
    @Override
    protected void onDestroy() {

        if (soundHelper != null) {
            soundHelper.shutdownTts();
        }


        try {
            if(failSound!=null) {
                failSound.release();
                failSound=null;
            }
        } catch (Exception e) {}

        try {
            if(rightSound!=null) {
                rightSound.release();
                rightSound=null;
            }
        } catch (Exception e) {}

        try {
            if(touchSound!=null) {
                touchSound.release();
                touchSound=null;
            }
        } catch (Exception e) {}

        super.onDestroy();
    }
}
