/*
 * Exercises the word screens. ReviewActivityApp pages through cards with a seek bar and auto-play,
 * and SettingReviewActivity's choices change how that auto-play runs. BaseEditWordActivity is the
 * edit form and ActivityEdittext a one-field text prompt. reviewScreen builds the card screen from
 * a fixed three-word list passed as the serialized "entries" extra. idle advances the main
 * looper's clock so that timed slides run without real waiting. Settings picked on
 * SettingReviewActivity carry over to a ReviewActivityApp opened afterwards, so the order of steps
 * inside a test matters.
 */
package com.elvetra.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elvetra.bibo.R;
import com.elvetra.libs.db.SessionHelper;
import com.elvetra.libs.entry.EntryProWord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReviewAndEditTest {
    static EntryProWord word(String name, String mean) {
        EntryProWord w = new EntryProWord();
        w.setName(name);
        w.setMean(mean);
        return w;
    }

    /**
     * Moves the main looper's clock forward by ms and runs every message due by then, so delayed
     * posts fire in simulated time.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ReviewActivityApp review() {
        return reviewScreen().get();
    }

    /**
     * Returns the controller rather than the activity, so a test can drive pause, resume and
     * destroy itself.
     */
    static ActivityController<ReviewActivityApp> reviewScreen() {
        ArrayList<EntryProWord> entries = new ArrayList<>();
        entries.add(word("cat", "con mèo"));
        entries.add(word("dog", "con chó"));
        entries.add(word("pig", "con lợn"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReviewActivityApp.class).putExtra("entries", entries).putExtra("title", "Animals");
        return Robolectric.buildActivity(ReviewActivityApp.class, i).setup();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void seekBarJumpsToTheCardUnderTheThumb() {
        ReviewActivityApp a = review();
        assertEquals("1 / 3", text(a, R.id.tv_item_index));
        SeekBar bar = a.findViewById(R.id.seekbar_index);
        // With the bar still at its start, ending a drag leaves the pager on the first card.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(0, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        // Progress 3 lands on the third and last card. The page change is posted, hence the idle
        // before the label is read.
        bar.setProgress(3);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(100);
        assertEquals("3 / 3", text(a, R.id.tv_item_index));
    }

    @Test
    public void autoPlayFollowsTheSettingsScreen() {
        SettingReviewActivity s = Robolectric.buildActivity(SettingReviewActivity.class).setup().get();
        s.findViewById(R.id.ln_review_setting_time_move).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first item of the time-move list is the two-second interval that the label then
        // shows.
        shadowOf(d.getListView()).performItemClick(0);
        assertEquals("2 seconds", text(s, R.id.txt_review_setting_time_move));
        // Toggling auto-repeat here leaves it off for the card screen opened next.
        s.findViewById(R.id.ln_review_setting_auto_repeat).performClick();

        ReviewActivityApp a = review();
        ViewPager pager = a.findViewById(R.id.viewPager);
        a.findViewById(R.id.btnPlay).performClick();
        // Waiting 2100 ms rather than 2000 gives the first two-second step room to fire. Each
        // later step of 2000 ms moves one card: 0 to 1, then 1 to 2, then back to 0.
        idle(2100);
        assertEquals(1, pager.getCurrentItem());
        idle(2000);
        assertEquals(2, pager.getCurrentItem());
        idle(2000);
        // auto-repeat off: back to the first card, then play stops
        assertEquals(0, pager.getCurrentItem());
        // Four more seconds with the pager still at 0 shows play has stopped, not just that it
        // landed on the first card.
        idle(4000);
        assertEquals(0, pager.getCurrentItem());
        assertFalse(a.autoPlaying);
    }

    /** Off-timer set to none in the settings: the old 30-minute stop is dropped; closing the screen stops the slides. */
    @Test
    public void autoPlayStopsOnlyWhenTheScreenSaysSo() {
        ActivityController<ReviewActivityApp> screen = reviewScreen();
        ReviewActivityApp a = screen.get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        a.findViewById(R.id.btnPlay).performClick();
        // The setting is changed while the card screen is paused, so resume is where it must take
        // effect. Afterwards stopTimer holds no message with what 9.
        screen.pause();
        SettingReviewActivity s = Robolectric.buildActivity(SettingReviewActivity.class).setup().get();
        s.findViewById(R.id.ln_review_setting_time_off).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        screen.resume();
        assertFalse(a.stopTimer.hasMessages(9));

        int shown = pager.getCurrentItem();
        // After destroy, ten simulated seconds must not move the pager, so no slide timer outlives
        // the screen.
        screen.pause().stop().destroy();
        idle(10000);
        assertEquals(shown, pager.getCurrentItem());
    }

    @Test
    public void favouriteSetOnACardIsStored() {
        ReviewActivityApp a = review();
        ViewPager pager = a.findViewById(R.id.viewPager);
        // Pages are tagged with their position, so tag 0 finds the first card's view, the "cat"
        // entry.
        pager.findViewWithTag(0).findViewById(R.id.img_favorite).performClick();
        assertTrue(stored(a, true, 0, "cat"));
    }

    /**
     * Opens its own SessionHelper and closes it afterwards. The flag picks the favourites list and
     * cateId picks the category. found becomes true if any returned word has the given name.
     */
    static boolean stored(Activity a, boolean favourites, int cateId, String name) {
        SessionHelper db = new SessionHelper(a);
        boolean found = false;
        for (EntryProWord w : db.getWords(favourites, 0, cateId)) found |= w.getName().equals(name);
        db.close();
        return found;
    }

    /**
     * Builds the form from a word with category 1400 and an English example, so tests can check
     * that both survive an edit.
     */
    static BaseEditWordActivity editForm() {
        EntryProWord w = word("apple", "quả táo");
        w.setCate_id(1400);
        w.setExample_en("An apple a day.");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BaseEditWordActivity.class).putExtra("entry", w);
        return Robolectric.buildActivity(BaseEditWordActivity.class, i).setup().get();
    }

    @Test
    public void editFormRefusesAnEmptyMeaning() {
        BaseEditWordActivity a = editForm();
        assertEquals("An apple a day.", a.exampleEdit.getText().toString());
        // A meaning of only spaces is refused: the form shows a dialog and stays open.
        a.meanEdit.setText("  ");
        a.okButton.performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
    }

    @Test
    public void editFormSavesAndReturnsTheWord() {
        BaseEditWordActivity a = editForm();
        a.meanEdit.setText("trái táo");
        a.okButton.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        EntryProWord back = (EntryProWord) shadowOf(a).getResultIntent().getSerializableExtra("entry");
        assertEquals("trái táo", back.getMean());
        assertEquals("An apple a day.", back.getExample_en());
        // The word is also found in category 1400 outside favourites, so saving writes to the
        // database as well as returning it in the result.
        assertTrue(stored(a, false, 1400, "apple"));
    }

    @Test
    public void textDialogReturnsTheTypedText() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityEdittext.class).putExtra("label", "Name").putExtra("data", "old");
        ActivityEdittext a = Robolectric.buildActivity(ActivityEdittext.class, i).setup().get();
        ((EditText) a.findViewById(R.id.edit_text)).setText("new name ");
        // The typed text ends with a space, and the result carries it trimmed under result_data.
        a.findViewById(R.id.btnOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("new name", shadowOf(a).getResultIntent().getStringExtra("result_data"));
    }
}
