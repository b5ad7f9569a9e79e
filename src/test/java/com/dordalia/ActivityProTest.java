/*
 * Robolectric tests of the single-word pronunciation screen. start opens a two-word lesson (cat,
 * elephant) with lesson id 5 and category 2. The tests drive recording through the heard-text
 * system property and check the stars, attempts, title count, database rows and kept recording.
 * Further tests cover a missing lesson, the header sound and its player's release, destruction
 * while the recogniser is being set up, and a row tapped with no screen around it. waitFor and row
 * are shared with the conversation tests.
 */
package com.dordalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.db.SessionHelper;
import com.elvetra.libs.entry.EntryProLesson;
import com.elvetra.libs.entry.EntryProWord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import edu.cmu.pocketsphinx.Decoder;

@RunWith(RobolectricTestRunner.class)
public class ActivityProTest {

    @After
    public void tearDown() {
        System.clearProperty(Decoder.HEARD_PROPERTY);
    }

    /**
     * Words carry the same lesson and category ids as the lesson in start, 5 and 2, which the
     * database read later filters by.
     */
    static EntryProWord word(String name) {
        EntryProWord w = new EntryProWord();
        w.setName(name);
        w.setLesson_id(5);
        w.setCate_id(2);
        return w;
    }

    static ActivityController<ActivityPro> start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        EntryProLesson lesson = new EntryProLesson();
        lesson.setId(5);
        lesson.setCate_id(2);
        lesson.setName("Animals");
        ArrayList<EntryProWord> words = new ArrayList<>();
        words.add(word("cat"));
        words.add(word("elephant"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPro.class)
                .putExtra("entry", lesson).putExtra("entries", words);
        return Robolectric.buildActivity(ActivityPro.class, intent).setup();
    }

    /** Runs the main looper while background work (recogniser setup, recording) goes on. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times. Each round sleeps 20 ms of real time so background threads can
        // progress and advances the looper 100 ms of simulated time, which is at most about 6 s of
        // sleeping.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    /** The row of the position'th word (row 0 of the list is its header). */
    static View row(ListView list, int position) {
        // A frame lays the list out.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // Adds 1 for the header and subtracts the first visible position to turn a word position
        // into a child index. With nothing scrolled, word 0 is child 1 and position -1 is the
        // header.
        return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
    }

    @Test
    public void spokenWordIsScoredSavedAndShown_unknownWordFails() throws Exception {
        ActivityController<ActivityPro> controller = start();
        final ActivityPro activity = controller.get();
        waitFor(() -> activity.recognizer != null);
        ListView list = activity.findViewById(R.id.listview);
        TextView title = activity.findViewById(R.id.txtTitle);
        // The title counts scored words out of all words: none of two so far.
        assertEquals("Animals (0/2)", title.getText().toString());

        // The microphone hears the expected word.
        System.setProperty(Decoder.HEARD_PROPERTY, "Cat!");
        row(list, 0).findViewById(R.id.frm_recognize).performClick();
        final EntryProWord cat = activity.words.get(0);
        // Waits for both the stars and a return to idle, so the checks below see a finished
        // attempt.
        waitFor(() -> cat.getStar() > 0 && BaseActivityPro.isIdle());
        assertTrue(cat.getStar() >= 4);
        // One recording counts as one attempt.
        assertEquals(1, cat.getTrying());
        // Cat now counts as done, giving 1 of 2.
        assertEquals("Animals (1/2)", title.getText().toString());
        View catRow = row(list, 0);
        // With at least 4 stars, the fourth star image in the row is selected.
        assertTrue(catRow.findViewById(R.id.img_star4).isSelected());
        assertEquals(View.VISIBLE, catRow.findViewById(R.id.img_your_sound).getVisibility());
        SessionHelper db = new SessionHelper(activity);
        EntryProWord saved = null;
        // Reads the lesson's words back from the database by lesson 5 and category 2 and picks out
        // cat.
        for (EntryProWord w : db.getWords(false, 5, 2)) if (w.getName().equals("cat")) saved = w;
        assertEquals(cat.getStar(), saved.getStar());
        assertEquals(1, saved.getTrying());
        // The user's own recording was kept for "your sound".
        assertTrue(new java.io.File(activity.getExternalCacheDir(), "my_audio/CAT.raw").length() > 200);
        catRow.findViewById(R.id.img_your_sound).performClick();
        // Tapping your-sound puts the shared state at 3 while the recording plays.
        assertEquals(3, BaseActivityPro.state);
        // After the recording, the word's own audio follows and the screen is idle again.
        waitFor(BaseActivityPro::isIdle);

        // A word outside the lesson's grammar gives no hypothesis: fail sound and toast, no stars.
        System.setProperty(Decoder.HEARD_PROPERTY, "zebra");
        ShadowToast.reset();
        row(list, 1).findViewById(R.id.frm_recognize).performClick();
        // The test waits on the toast, since a failed recognition leaves no stars to wait for.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.recognize_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.words.get(1).getStar());
        // The failed word is not left in the recording state.
        assertFalse(activity.words.get(1).isRecording());

        // The star beside a word marks it favourite in the word store.
        row(list, 1).findViewById(R.id.im_favorite).performClick();

        // Back saves the lesson progress and closes the screen; reopening restores stars and favourites.
        activity.findViewById(R.id.imgBack).performClick();
        // Back saves and then finishes, so waiting for isFinishing also waits for the save.
        waitFor(activity::isFinishing);
        // A fresh screen over the same database shows the saved stars and the favourite.
        final ActivityPro reopened = start().get();
        waitFor(() -> reopened.recognizer != null);
        assertEquals(cat.getStar(), reopened.words.get(0).getStar());
        assertTrue(reopened.words.get(1).isFavorite());
        // Closes the database helper this test opened.
        db.close();
    }

    @Test
    public void withoutLessonTheScreenClosesAtOnce() {
        // This intent carries no lesson or word extras.
        ActivityPro activity = Robolectric.buildActivity(ActivityPro.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPro.class)).setup().get();
        assertNotNull(activity);
        // setup still returns an activity, but it is already finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lessonHeaderWithoutPicturePlaysItsSound_playerIsReleasedWithTheScreen() {
        // Unlike start, this lesson has no category set.
        EntryProLesson lesson = new EntryProLesson();
        lesson.setId(5);
        lesson.setName("Animals");
        ArrayList<EntryProWord> words = new ArrayList<>();
        words.add(word("cat"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPro.class)
                .putExtra("entry", lesson).putExtra("entries", words).putExtra("display_header", true);
        ActivityController<ActivityPro> controller = Robolectric.buildActivity(ActivityPro.class, intent).setup();
        // The lesson's picture is not among the assets.
        ProLessonView header = (ProLessonView) row(controller.get().findViewById(R.id.listview), -1);
        header.findViewById(R.id.img_pro_sound).performClick();
        // The header's player field is read directly so its state can be checked after the screen
        // is destroyed.
        MediaPlayer player = header.player;
        assertNotNull(player);
        controller.pause().stop().destroy();
        // END is the shadow player's state after release, so destroying the screen released the
        // header's player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void screenDestroyedWhileSetupPendsIsReleasedAndGetsNoRecognizer() throws Exception {
        ActivityController<ActivityPro> controller;
        // The recogniser setup waits on this lock, so the screen goes (as on rotation) before it ends.
        synchronized ("BaseActivityPro") {
            controller = start();
            controller.pause().stop().destroy();
        }
        final ActivityPro activity = controller.get();
        // The text-to-speech engine was shut down along with the screen.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
        // The latest dialog, shown during setup, must be dismissed once setup gets the lock and
        // ends.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Setup that ends after destruction leaves recognizer unset.
        assertNull(activity.recognizer);
    }

    @Test
    public void rowTappedOutsideAListenerIsNotLeftRecording() {
        // Sets the shared static state to 0 before the tap, so the result does not depend on
        // earlier tests.
        BaseActivityPro.state = 0;
        SpeakItemView view = new SpeakItemView(RuntimeEnvironment.getApplication());
        EntryProWord cat = word("cat");
        // The view is bound directly, with no activity or list around it.
        view.bind(cat, 0, true);
        view.findViewById(R.id.frm_recognize).performClick();
        assertFalse(cat.isRecording());
    }
}
