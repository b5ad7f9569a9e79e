/*
 * Robolectric tests that run shared helpers against real screens and storage: error logging into
 * the remote log tree, the daily chat counter, locale date patterns, the out-of-memory dialog and
 * sound playback. Posted callbacks run only when a test idles the main looper, so every check that
 * depends on them follows an idle call.
 */
package com.elvetra.libs.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.elvetra.libs.SplashBase;
import com.elvetra.libs.ads2.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    /** An error logged from a screen lands in the log tree under package/EX/activity/date/time+device, one line per entry. */
    @Test
    public void loggedErrorReachesTheRemoteLogUnderItsPath() {
        Activity splash = Robolectric.buildActivity(SplashBase.class).setup().get();

        // The dot in the tag and the blank line in the message matter: the asserts below show the
        // dot becomes a comma in the path and the empty line gives no entry.
        StorageUtil.logException("Splash.Screen", "first line\n\nsecond line", splash);

        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Object day = com.google.firebase.database.FirebaseDatabase.getInstance().getReference("comelvetrabibo").child("EX").child("Splash,Screen").child(today).getValue();
        Map<?, ?> writes = (Map<?, ?>) day;
        // One entry shows that a single call writes once, not once per line, under a time key
        // ending in the device id.
        assertEquals(1, writes.size());
        String timeKey = (String) writes.keySet().iterator().next();
        assertTrue(timeKey, timeKey.endsWith(AppUtils.getDeviceId()));
        Map<?, ?> lines = (Map<?, ?>) writes.get(timeKey);
        // Keys are two digits from 01, so they sort in order as strings: the activity class, each
        // non-empty message line, then a line starting with App: and the package.
        assertEquals("com.elvetra.libs.SplashBase", lines.get("01"));
        assertEquals("first line", lines.get("02"));
        assertEquals("second line", lines.get("03"));
        assertTrue(String.valueOf(lines.get("04")), String.valueOf(lines.get("04")).startsWith("App: com.elvetra.bibo"));
    }

    /** The chat screen counts today's chats under getTodayKey; AppPrefs reads the daily limit from the same entry. */
    @Test
    public void dailyChatCountIsReadWhereItIsWritten() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, AppPrefs.getDailyCount(context));
        // Written where the chat screen writes it, MY_REF_LONG under the day key, after 0 was read
        // from Robolectric's fresh preferences; reading 7 back proves AppPrefs uses the same file
        // and key.
        context.getSharedPreferences("MY_REF_LONG", 0).edit().putInt(AppUtils.getTodayKey(), 7).apply();
        assertEquals(7, AppPrefs.getDailyCount(context));
    }

    /** A birthday saved in the user's locale is parsed back by the chat screen with Locale.US. */
    @Test
    public void datePatternRoundTripsAcrossLocales() throws Exception {
        Locale vi = new Locale("vi");
        Date birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("1990-11-23");
        // Formatted in Vietnamese and parsed in Locale.US, so the round trip holds only if the
        // pattern's output reads the same in both locales, such as all-numeric fields.
        String saved = new SimpleDateFormat(AppUtils.getDatePattern(vi), vi).format(birthday);
        assertEquals(birthday, new SimpleDateFormat(AppUtils.getDatePattern(vi), Locale.US).parse(saved));
    }

    /** OK on the out-of-memory dialog runs the caller's action. */
    @Test
    public void outOfMemoryDialogRunsTheCallersAction() {
        Activity splash = Robolectric.buildActivity(SplashBase.class).setup().get();
        boolean[] ran = {false};
        StorageUtil.showOutOfMemoryDialog(splash, v -> ran[0] = true);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The action may be posted rather than run inside the click, so the looper is drained
        // before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
    }

    /** Each sound after one that cannot be opened is opened afresh and plays, and is not counted as a failure. */
    @Test
    public void soundsAfterUnreadableOnesPlay() {
        Context context = RuntimeEnvironment.getApplication();
        String bad = new File(context.getCacheDir(), "bad.wav").getAbsolutePath();
        String good = new File(context.getCacheDir(), "good.wav").getAbsolutePath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("unreadable"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(good), new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        // EMULATE makes a call in a wrong state move the player to its error state instead of
        // being ignored; the shadow of the last player created is kept.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            created[0] = shadow;
        });

        // Every round the unreadable file must give false and the good one true, so a failure must
        // not spoil the play after it.
        for (int i = 0; i < 3; i++) {
            assertFalse(MediaPlayerManager.play(context, bad));
            assertTrue(MediaPlayerManager.play(context, good));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // created[0] is the last player made, the one for the final good sound.
        assertEquals(ShadowMediaPlayer.State.STARTED, created[0].getState());
    }
}
