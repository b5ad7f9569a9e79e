/*
 * Runs LessonRecordableActivity over a lesson 1 that setUp builds on disk. The lesson has empty
 * background, picture and sound files under the names the models give, and the shadow media player
 * is told each sound lasts 500 ms. Speech is driven by setting Decoder.HEARD_PROPERTY and tapping
 * the speaker button, once the activity's recognizer field exists. waitFor interleaves real sleeps
 * with simulated main-looper time, so background work and posted UI updates both move forward. The
 * tests cover the shown words, playback and player release, stars and saved progress, the
 * wrong-answer guide and the star view.
 */
package com.elvetra.bibo.modules.lesson.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvetra.bibo.R;
import com.elvetra.bibo.modules.home.models.LessonModel;
import com.elvetra.bibo.modules.home.models.LessonProgressModel;
import com.elvetra.bibo.modules.lesson.models.WordModel;
import com.elvetra.bibo.modules.lesson.models.WordStarModel;
import com.elvetra.libs.ads2.AppPrefs;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.practice.GamePracticeActivity;
import com.elvetra.libs.practice.ListeningPracticeActivity;
import com.elvetra.libs.entry.EntryProLesson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import edu.cmu.pocketsphinx.Decoder;

@RunWith(RobolectricTestRunner.class)
public class LessonRecordableActivityTest {
    /**
     * Five words. The 20 % progress figure below is one of these five.
     */
    private static final String[] WORDS = {"cat", "dog", "bird", "fish", "horse"};

    private Application app;
    private LessonRecordableActivity activity;
    private ActivityController<LessonRecordableActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Recording permission is granted so the activity can set up its recognizer.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Vietnamese as the language makes the meanings Vietnamese, so cat shows as mèo.
        AppPrefs.setLanguageCode(app, "vi");
        // Lesson 1 as the download leaves it: background, word pictures and sounds under the md5 names.
        File folder = new File(app.getFilesDir(), StorageUtil.getSdcardFolderName(app) + "/data/1");
        folder.mkdirs();
        LessonModel lesson = lesson();
        touch(new File(folder, lesson.getBackground()));
        for (String name : WORDS) {
            WordModel word = new WordModel();
            word.setName(name);
            touch(new File(folder, word.getImageName()));
            File audio = new File(folder, word.getAudioName());
            touch(audio);
            // Registers each sound path with a 500 ms duration and no preparation delay, so the
            // shadow player can play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so a heard word must not leak into the next test.
        System.clearProperty(Decoder.HEARD_PROPERTY);
    }

    private static void touch(File f) throws Exception {
        // Creates an empty file, or empties an existing one.
        new FileOutputStream(f).close();
    }

    private static LessonModel lesson() {
        LessonModel lesson = new LessonModel();
        lesson.setId(1);
        lesson.setName("Animals");
        // Topic 1 becomes the entry's cate_id in openLesson.
        lesson.setTopicId(1);
        return lesson;
    }

    /** Opens the lesson as HomeActivity.openLesson does and waits until its words are shown. */
    private void openLesson() {
        LessonModel lesson = lesson();
        EntryProLesson entry = new EntryProLesson();
        entry.setId(lesson.getId());
        entry.setName(lesson.getName());
        entry.setCate_id(lesson.getTopicId());
        Intent intent = new Intent(app, LessonRecordableActivity.class)
                .putExtra("EXTRA_LESSON_MODEL", lesson).putExtra("entry", entry);
        // setup runs the lifecycle through resume. The controller is kept so a test can later
        // pause, stop and destroy the activity.
        controller = Robolectric.buildActivity(LessonRecordableActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> activity.bottomWordList.getAdapter() != null);
    }

    private static void waitFor(Callable<Boolean> condition) {
        try {
            // Up to 200 rounds, each with 25 ms of real sleep for background threads plus 100 ms
            // of main-looper time for posted work.
            for (int i = 0; i < 200 && !condition.call(); i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            assertTrue("timed out", condition.call());
        } catch (Exception e) {
            // Exceptions thrown by the condition become assertion failures. The timed out
            // AssertionError is not an Exception, so it passes through as it is.
            throw new AssertionError(e);
        }
    }

    private void speak(String heard) {
        // The recognizer field is only set some time after opening, and a click before that finds
        // none.
        waitFor(() -> ReflectionHelpers.getField(activity, "recognizer") != null);
        // Set before the click so the word is in place when recognition runs.
        System.setProperty(Decoder.HEARD_PROPERTY, heard);
        activity.findViewById(R.id.wordSpeakerButton).performClick();
    }

    @Test
    public void lessonWithItsFolderOpensWithItsWordsPlaysATappedWordAndReleasesThePlayerWhenClosed() {
        openLesson();
        assertEquals("Animals", activity.headerText.getText().toString());
        assertTrue(activity.backgroundUrl.endsWith(lesson().getBackground()));
        RecyclerView list = activity.bottomWordList;
        assertEquals(WORDS.length, list.getAdapter().getItemCount());
        View firstRow = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("cat", ((TextView) firstRow.findViewById(R.id.txtDisplay)).getText().toString());
        assertEquals("mèo", ((TextView) firstRow.findViewById(R.id.txtMean)).getText().toString());
        assertEquals(WORDS.length, activity.objectGridBox.getAdapter().getItemCount());

        // Tapping the third picture, bird, plays its sound.
        activity.objectGridBox.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.imgObjectGridItem).performClick();
        ShadowLooper.idleMainLooper();
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        ShadowMediaPlayer.State state = shadowOf(player).getState();
        // Either state passes, since the 500 ms sound may end while the looper is idled.
        assertTrue(state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        // The matching row in the bottom list is highlighted.
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.isSelected());

        activity.findViewById(R.id.btnP1).performClick();
        Intent practice = shadowOf(activity).getNextStartedActivity();
        assertEquals(GamePracticeActivity.class.getName(), practice.getComponent().getClassName());
        // The first practice button opens the game in mode 2 with all five words.
        assertEquals(2, practice.getIntExtra("mode", 0));
        assertEquals(WORDS.length, ((java.util.List<?>) practice.getSerializableExtra("entries")).size());

        // Listening has room in the practice row and opens the spelling screen.
        View listening = activity.findViewById(R.id.btnP3);
        // Relies on the layout done by setup. A squeezed button would be narrower than its minimum
        // width.
        assertTrue(listening.getWidth() >= listening.getMinimumWidth());
        listening.performClick();
        Intent spelling = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListeningPracticeActivity.class.getName(), spelling.getComponent().getClassName());
        assertEquals(WORDS.length, ((java.util.List<?>) spelling.getSerializableExtra("entries")).size());

        controller.pause().stop().destroy();
        // Destroying the activity releases its player, which ends in state END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void rightWordGivesStarsThatPersistAndProgressIsSavedOnClose() {
        openLesson();
        speak("dog");
        // The score comes from recognition running in the background, so the stars are waited for.
        waitFor(() -> WordStarModel.getWordStar("dog") > 0);
        int stars = WordStarModel.getWordStar("dog");
        // A later, better or worse, score replaces the stored one.
        WordStarModel.updateWordStar("dog", 2);
        assertEquals(2, WordStarModel.getWordStar("dog"));
        WordStarModel.updateWordStar("dog", stars);
        assertEquals(stars, WordStarModel.getWordStar("dog"));

        RecyclerView.ViewHolder holder = activity.objectGridBox.findViewHolderForAdapterPosition(1);
        assertNotNull(holder);
        // dog is position 1 in the grid, and once it has a score its tile shows the play-sound
        // icon.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.objectGridPlaySound).getVisibility());

        activity.findViewById(R.id.wordBtnClose).performClick();
        // Two stars or more count as learned: 1 of 5 words is 20 %.
        waitFor(() -> LessonProgressModel.getLessonProgress(1) == (stars >= 2 ? 20 : 0)
                && activity.isFinishing());
    }

    @Test
    public void wrongWordShowsTheIncorrectGuide() {
        openLesson();
        // b is not one of the lesson's words.
        speak("b");
        waitFor(() -> activity.findViewById(R.id.txtIncorrect).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.guideFrame.getVisibility());
        // No stars are stored for a failed word.
        assertEquals(0, WordStarModel.getWordStar("b"));
    }

    @Test
    public void starViewTurnsOffStarsAboveTheNewCount() {
        WordObjectStarView view = new WordObjectStarView(app, null);
        // Shows four stars, then two, so the second call must turn stars three and four back off.
        view.showStars(4, false);
        view.showStars(2, false);
        android.widget.LinearLayout box = view.findViewById(R.id.objectStarsBox);
        int on = 0;
        for (int i = 0; i < box.getChildCount(); i++) {
            // Every child of the box is taken to be an ImageView.
            ImageView star = (ImageView) box.getChildAt(i);
            if (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_lesson_star_on)
                on++;
        }
        // Only the first two stars are drawn from ic_lesson_star_on.
        assertEquals(2, on);
    }
}
