/*
 * Robolectric tests for the multiple-choice quiz (GamePracticeActivity) and the spelling game
 * (ListeningPracticeActivity). Each test starts a screen with an intent carrying WordEntryPractice
 * items built from WORDS, presses start, answers through the real buttons or letter tiles, and
 * advances the main looper by fixed times so delayed steps such as the next question run.
 * Round-trip tests end by pressing back on the summary, then read the saved word statistics
 * through SessionHelper.
 */
package com.elvetra.libs.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.common.ImageButtonAnswer;
import com.elvetra.libs.db.SessionHelper;
import com.elvetra.libs.entry.EntryProWord;
import com.elvetra.libs.entry.WordEntryPractice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PracticeGamesTest {
    /**
     * Word and meaning pairs; the quiz shows the meaning, so meanings must be distinct for the
     * tests to look the word back up.
     */
    static final String[][] WORDS = {{"cat", "con mèo"}, {"dog", "con chó"}, {"pig", "con lợn"}, {"hen", "con gà"}};

    /**
     * Takes the first count pairs of WORDS, so count must be at most 4; ids run from 1.
     */
    static Intent intent(Class<?> screen, int count) {
        ArrayList<WordEntryPractice> entries = new ArrayList<>();
        for (int i = 0; i < count; i++)
            entries.add(new WordEntryPractice(i + 1, WORDS[i][0], WORDS[i][1], "", "", true, 0));
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("entries", entries)
                .putExtra("mode", 2).putExtra("title", "Animals").putExtra("display_image", true)
                .putExtra("allow_crop", true).putExtra("is_purchase", true);
    }

    /**
     * Moves the paused main looper forward by ms, running every task posted with a delay up to
     * then.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Back on the summary saves on a worker thread, then the screen finishes. */
    static void backAndWaitForSave(Activity a) throws InterruptedException {
        a.onBackPressed();
        // Polls up to 500 times at 10 ms, about 5 s, since idling cannot wait for another thread;
        // each turn runs whatever that thread has posted back.
        for (int i = 0; i < 500 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
    }

    static EntryProWord stored(String name) {
        SessionHelper db = new SessionHelper(RuntimeEnvironment.getApplication());
        for (EntryProWord w : db.getWords(false, 0, 0)) if (w.getName().equals(name)) {
            db.close();
            return w;
        }
        throw new AssertionError(name + " not stored");
    }

    @Test
    public void quizRoundScoresSummarisesAndSaves() throws InterruptedException {
        // Four words; the next test shows three are refused.
        GamePracticeActivity a = Robolectric.buildActivity(GamePracticeActivity.class, intent(GamePracticeActivity.class, 4)).setup().get();
        assertNull("the screen's own header, no action bar", a.getSupportActionBar());
        a.findViewById(R.id.btn_start_lesson).performClick();
        String wrongWord = null;
        for (int q = 0; q < 4; q++) {
            idle(400);
            String meaning = text(a, R.id.txt_question);
            String word = null;
            for (String[] w : WORDS) if (w[1].equals(meaning)) word = w[0];
            // Only the second question is answered wrongly: the loop clicks the first button whose
            // answer equals the word when right, or differs from it when wrong.
            boolean answerRight = q != 1;
            if (!answerRight) wrongWord = word;
            for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4}) {
                ImageButtonAnswer b = a.findViewById(id);
                if (b.answer.equals(word) == answerRight) {
                    b.performClick();
                    break;
                }
            }
            // q0 first right, q1 first wrong, q2 right after a wrong, q3 second right in a row
            int said = q == 1 ? R.array.incorrect : q == 3 ? R.array.correct_l2 : R.array.correct;
            // The feedback is drawn from a string array, so only membership can be checked.
            assertTrue(Arrays.asList(a.getResources().getStringArray(said)).contains(text(a, R.id.tv_listening_practice_check)));
            idle(2000);
        }
        // The summary reports one failed word and lists only the word answered wrongly.
        assertEquals(a.getString(R.string.listening_practice_guide_finish_fail, 1), text(a, R.id.tv_listening_practice_guide));
        ListView list = a.findViewById(R.id.listWord);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(wrongWord, ((WordEntryPractice) list.getAdapter().getItem(0)).getWord());

        backAndWaitForSave(a);
        // The missed word gets one incorrect, no correct, and is marked favourite.
        assertEquals(1, stored(wrongWord).getNum_incorrect());
        assertEquals(0, stored(wrongWord).getNum_correct());
        assertTrue(stored(wrongWord).isFavorite());
        // WORDS[0] is cat; if cat was the one missed, dog is checked instead, since any word may
        // come second.
        assertEquals(1, stored(WORDS[0][0].equals(wrongWord) ? "dog" : "cat").getNum_correct());
    }

    @Test
    public void quizAnswerWithUnderscoreCountsAsRight() {
        GamePracticeActivity a = Robolectric.buildActivity(GamePracticeActivity.class, intent(GamePracticeActivity.class, 4)).setup().get();
        // Renames every entry after setup but before start, e.g. cat to cat_s; a button then
        // offers cats, as the match on w[0] plus s below expects.
        for (WordEntryPractice w : a.entries) w.setWord(w.getWord() + "_s");
        a.findViewById(R.id.btn_start_lesson).performClick();
        idle(400);
        String meaning = text(a, R.id.txt_question);
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4}) {
            ImageButtonAnswer b = a.findViewById(id);
            for (String[] w : WORDS) if (w[1].equals(meaning) && b.answer.equals(w[0] + "s")) b.performClick();
        }
        idle(2000);
        // Parts of the counter are joined by three spaces; the first reading 1 and the correct
        // label proves cats counted as right.
        assertEquals("1 " + a.getString(R.string.correct), text(a, R.id.txt_correct_incorrect_number).split(" {3}")[0]);
    }

    @Test
    public void quizWithTooFewWordsFinishes() {
        GamePracticeActivity a = Robolectric.buildActivity(GamePracticeActivity.class, intent(GamePracticeActivity.class, 3)).setup().get();
        // With three words a dialog appears at once; OK on it must finish the screen.
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(a.isFinishing());
    }

    static void tap(DragableContainer row, String text) {
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView tile = (TextView) row.getChildAt(i);
            if (tile.getText().toString().equals(text)) {
                tile.performClick();
                idle(300);
                return;
            }
        }
        throw new AssertionError("no tile " + text);
    }

    @Test
    public void listeningRoundSpellsChecksSummarisesAndSaves() throws InterruptedException {
        // Set before the screen is built so creation reads it; commit stores it at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_REF", 0).edit().putBoolean("DARK_THEME", true).commit();
        ListeningPracticeActivity a = Robolectric.buildActivity(ListeningPracticeActivity.class, intent(ListeningPracticeActivity.class, 2)).setup().get();
        assertNull("the dark theme has no action bar either", a.getSupportActionBar());
        a.findViewById(R.id.btn_start_lesson).performClick();
        idle(100);
        DragableContainer question = a.findViewById(R.id.container_question);
        DragableContainer answer = a.findViewById(R.id.container_answer);
        // Words come in entry order, so the first question is always con mèo, with one tile per
        // letter of cat.
        assertEquals("con mèo", text(a, R.id.txt_question));
        assertEquals(3, question.getChildCount());
        for (String letter : new String[]{"c", "a", "t"}) tap(question, letter);
        assertEquals("cat", text(a, R.id.tv_listening_practice_check));
        idle(3000);

        assertEquals("con chó", text(a, R.id.txt_question));
        for (String letter : new String[]{"g", "o", "d"}) tap(question, letter);
        // getAnswer returns the letters placed so far, here in tapped order.
        assertEquals("god", answer.getAnswer("dog"));
        // Backspace takes off the last letter, leaving go; tapping o in the answer row removes it,
        // leaving g.
        a.findViewById(R.id.fm_backspace).performClick();
        idle(300);
        tap(answer, "o");
        assertEquals("g", answer.getAnswer("dog"));
        // Tapping g empties the answer row, so dog is then spelled right.
        tap(answer, "g");
        for (String letter : new String[]{"d", "o", "g"}) tap(question, letter);
        idle(3000);

        // The misspelling of dog leaves one word in the summary list, yet both words are stored
        // with one correct answer.
        assertEquals(a.getString(R.string.listening_practice_guide_finish_fail, 1), text(a, R.id.tv_listening_practice_guide));
        assertEquals(1, ((ListView) a.findViewById(R.id.listWord)).getAdapter().getCount());
        backAndWaitForSave(a);
        assertEquals(1, stored("cat").getNum_correct());
        assertEquals(1, stored("dog").getNum_correct());
    }

    @Test
    public void listeningResumeDuringTheWaitSkipsNoWord() {
        org.robolectric.android.controller.ActivityController<ListeningPracticeActivity> c =
                Robolectric.buildActivity(ListeningPracticeActivity.class, intent(ListeningPracticeActivity.class, 2)).setup();
        ListeningPracticeActivity a = c.get();
        a.findViewById(R.id.btn_start_lesson).performClick();
        idle(100);
        DragableContainer question = a.findViewById(R.id.container_question);
        for (String letter : new String[]{"c", "a", "t"}) tap(question, letter);
        // Pausing and resuming while the wait after cat is pending must still lead to the second
        // word, not past it.
        c.pause().resume();
        idle(3000);
        assertEquals("con chó", text(a, R.id.txt_question));
    }
}
