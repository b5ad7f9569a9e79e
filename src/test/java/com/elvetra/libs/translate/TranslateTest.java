/*
 * Robolectric tests for the translation screens: the dictionary popup, the sentence screen with
 * its service fallback, the word list that opens the popup, and the sockets TranslationFetcher
 * leaves behind. A local server started once for the class answers the lookups. Replies arrive on
 * other threads, so waitFor polls a condition while idling the main looper. Screens read the
 * target language from MY_REF, written by setLanguage before a screen is built.
 */
package com.elvetra.libs.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.entry.Mean;
import com.elvetra.libs.entry.WebserviceMess;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import replacement.HostServer;
import replacement.TranslateServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TranslateTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TranslateServer.start();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 turns of 50 ms, about 10 s; the final assert turns a timeout into a failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * commit rather than apply, so the value is stored before the screen reads it.
     */
    static void setLanguage(String code) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_REF", Context.MODE_PRIVATE).edit()
                .putString("CODE_LANGUAGE", code).commit();
    }

    private static String showMeaning(PopupDictionaryActivity popup) throws InterruptedException {
        TextView mean = popup.findViewById(R.id.main_mean);
        // The meaning counts as shown only when the progress view is gone and the meaning view
        // visible, so a view still loading is not taken as the result.
        waitFor(() -> popup.progressView.getVisibility() == View.GONE && mean.getVisibility() == View.VISIBLE);
        return mean.getText().toString();
    }

    /** The popup looks the word up, then a searched word, then an unknown one (no service knows it); a late reply for an earlier word is dropped. */
    @Test
    public void dictionaryShowsMeaningsOrError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupDictionaryActivity.class)
                .putExtra("EXTRA_WORD", "hello").putExtra("EXTRA_TO", "fr");
        PopupDictionaryActivity popup = Robolectric.buildActivity(PopupDictionaryActivity.class, intent).setup().get();
        assertEquals("hello", ((TextView) popup.findViewById(R.id.txt_example_title)).getText().toString());
        assertEquals("bonjour", showMeaning(popup));
        // Kept so a late reply can be sent to the first lookup after later searches.
        Handler helloLookup = popup.handler;

        // Pairs of searched word and expected meaning; qwzx is unknown to every service, so the
        // error text is expected.
        for (String[] search : new String[][]{{"cat", "chat"}, {"qwzx", popup.getString(R.string.error_mess_translate)}}) {
            popup.findViewById(R.id.btn_search).performClick();
            EditText input = popup.findViewById(R.id.edit_text_search);
            assertEquals(View.VISIBLE, popup.findViewById(R.id.fr_search).getVisibility());
            input.setText(search[0]);
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals(View.GONE, popup.findViewById(R.id.fr_search).getVisibility());
            assertEquals(search[1], showMeaning(popup));
        }

        Mean late = new Mean();
        late.setMeanMain("bonjour");
        WebserviceMess reply = new WebserviceMess();
        reply.setData(late);
        // A reply carrying bonjour reaches the old handler; the screen must drop it and keep the
        // error shown for qwzx.
        helloLookup.obtainMessage(7, reply).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(popup.getString(R.string.error_mess_translate), ((TextView) popup.findViewById(R.id.main_mean)).getText().toString());
    }

    /** Without EXTRA_TO the popup closes at once. */
    @Test
    public void dictionaryWithoutTargetCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupDictionaryActivity.class).putExtra("EXTRA_WORD", "cat");
        // create alone suffices, since the screen finishes during onCreate.
        assertTrue(Robolectric.buildActivity(PopupDictionaryActivity.class, intent).create().get().isFinishing());
    }

    /** The sentence screen translates into the saved language; with the first service down the second answers. */
    @Test
    public void sentenceTranslationFallsBackToSecondService() throws Exception {
        setLanguage("vi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranslateActivityV2.class)
                .putExtra("sentence", "Good morning, my friend").putExtra("isAllowCopy", true);
        // First with both services up, then with the first unrouted so only the second can answer;
        // the text must match both times.
        for (boolean googleUp : new boolean[]{true, false}) {
            if (!googleUp) HostServer.unroute(TranslateServer.GOOGLE);
            try {
                TranslateActivityV2 screen = Robolectric.buildActivity(TranslateActivityV2.class, intent).setup().get();
                waitFor(() -> screen.exampleViView.getVisibility() == View.VISIBLE);
                assertEquals("tốt buổi sáng, của tôi bạn", screen.exampleViView.getText().toString());
            } finally {
                // Runs after a failed pass too, so the next pass and later tests start with the
                // server started anew.
                TranslateServer.start();
            }
        }
    }

    /** The word list shows each distinct word once, also next to a line break, and opens the dictionary for a tapped word. */
    @Test
    public void wordListOpensDictionary() {
        setLanguage("fr");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranslateActivity.class)
                .putExtra("sentence", "hello, cat hello.\nhello");
        TranslateActivity list = Robolectric.buildActivity(TranslateActivity.class, intent).setup().get();
        // hello appears three times, beside a comma, a period and a line break, and cat once; the
        // container still holds one row, whose second word view is cat.
        TranslateItemView row = (TranslateItemView) ((android.view.ViewGroup) list.findViewById(R.id.container)).getChildAt(0);
        assertEquals(1, ((android.view.ViewGroup) list.findViewById(R.id.container)).getChildCount());
        row.word2View.performClick();
        // Robolectric records started activities instead of launching them, so the intent can be
        // read.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(PopupDictionaryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("cat", started.getStringExtra("EXTRA_WORD"));
        assertEquals("fr", started.getStringExtra("EXTRA_TO"));
    }

    /** How many of this process's open files name linkPart (e.g. "socket:", a file name). */
    public static long openFiles(String linkPart) {
        long count = 0;
        // Each entry is a symbolic link naming what the descriptor is open on, such as
        // socket:[inode]; this needs a Linux /proc.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().contains(linkPart)) count++;
            } catch (Exception gone) {
                // closed while listed
            }
        }
        return count;
    }

    /** Lookups leave no connection open behind them. */
    @Test
    public void fetchesLeaveNoConnectionOpen() throws Exception {
        String url = "https://clients4.google.com/translate_a/t?client=dict-chrome-ex&sl=en&tl=fr&q=cat";
        // The first fetch comes before the baseline, so anything it opens once and keeps is
        // already counted in before.
        assertEquals("chat", TranslationFetcher.translate(url));
        long before = openFiles("socket:");
        for (int i = 0; i < 3; i++) {
            assertEquals("chat", TranslationFetcher.translate(url));
        }
        // Waits instead of asserting at once, as sockets may close a little after replies return.
        waitFor(() -> openFiles("socket:") <= before);
    }
}
