/*
 * Robolectric tests of the conversation pronunciation screen. start builds a lesson from JSON
 * backed by a fake 2-second audio file and turns pairs of speaker and line into words. The tests
 * check the error dialogs for unusable lessons and audio, which speaker's lines the user records,
 * when play-all is allowed, and that the lesson player is not started before it is prepared.
 * waitFor and row from ActivityProTest advance the main looper while the recogniser and recorder
 * work in the background. The Decoder.HEARD_PROPERTY system property stands for what the
 * microphone hears.
 */
package com.dordalia;

import static com.dordalia.ActivityProTest.row;
import static com.dordalia.ActivityProTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.SettingSpeakingConversationActivity;
import com.elvetra.libs.entry.EntryProLesson;
import com.elvetra.libs.entry.EntryProWord;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import edu.cmu.pocketsphinx.Decoder;

@RunWith(RobolectricTestRunner.class)
public class ActivityProConversationTest {

    @After
    public void tearDown() {
        // Clears the heard text so a value set by one test does not reach the next.
        System.clearProperty(Decoder.HEARD_PROPERTY);
    }

    static ActivityController<ActivityProConversation> start(String... lines) {
        // Frames come at their own times, so the list's smooth scrolls end within idleFor.
        ShadowChoreographer.setPaused(true);
        // The microphone permission is granted before setup, so the screen starts with recording
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The lesson audio holds every line; the host's player knows a 2 s clip at this path.
        String mp3 = "/sdcard/lessons/park.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(2000, 0));
        EntryProLesson lesson = new Gson().fromJson("{\"id\":7,\"name\":\"At the park\",\"mp3\":\"" + mp3 + "\"}",
                EntryProLesson.class);
        ArrayList<EntryProWord> words = new ArrayList<>();
        // Arguments come in pairs of speaker then line, so four arguments make two words from
        // indices 0/1 and 2/3. An odd count would read past the end of the array.
        for (int i = 0; i < lines.length; i += 2) {
            // The line doubles as the nameId, and every word gets the same 0–200 ms span of the
            // lesson audio.
            words.add(new Gson().fromJson("{\"person\":\"" + lines[i] + "\",\"word\":\"" + lines[i + 1]
                    + "\",\"nameId\":\"" + lines[i + 1] + "\",\"startTime\":0,\"endTime\":200}", EntryProWord.class));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProConversation.class)
                .putExtra("entry", lesson).putExtra("entries", words);
        // setup takes the activity through create, start and resume, so the returned controller
        // holds a resumed screen.
        return Robolectric.buildActivity(ActivityProConversation.class, intent).setup();
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the latest alert dialog's standard message view; it throws if no dialog has been
        // shown.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void oneSpeakerIsAnErrorAndCloses() throws Exception {
        // Anna is the only real speaker besides the Introduce line, so there are not two roles to
        // split and the screen reports an error.
        final ActivityProConversation activity = start("Introduce", "Two friends meet.", "Anna", "Hi Tom",
                "Anna", "How are you").get();
        assertEquals(activity.getString(R.string.error_occur), dialogMessage());
        // Confirming the error dialog is what closes the screen; waitFor then runs the looper
        // until the screen is finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void userRecordsTheOtherSpeakersLines_playAllOnceMoreThanHalfHaveStars() throws Exception {
        // The four lines alternate Anna and Tom, indices 0 to 3.
        ActivityController<ActivityProConversation> controller = start("Anna", "Hi Tom", "Tom", "Hello Anna",
                "Anna", "How are you", "Tom", "I am fine thanks");
        final ActivityProConversation activity = controller.get();
        // The recogniser is built in the background, and nothing can be recorded until it exists.
        waitFor(() -> activity.recognizer != null);
        TextView setting = activity.findViewById(R.id.txt_setting);
        assertEquals("Anna / Hard", setting.getText().toString());
        // Anna, chosen in the settings, is played; the user speaks Tom's lines.
        assertEquals(2, activity.words.get(0).getCharacter());
        // Character 2 marks a played line and character 1 a line the user records.
        assertEquals(1, activity.words.get(1).getCharacter());

        activity.findViewById(R.id.btn_play).performClick();
        // With no line scored yet, play-all is refused with a dialog and state stays 0.
        assertEquals(activity.getString(R.string.play_all_pro_error), dialogMessage());
        assertEquals(0, BaseActivityPro.state);

        // Recording Tom's first line plays Anna's next line, then listens for Tom's last line.
        System.setProperty(Decoder.HEARD_PROPERTY, "hello anna");
        ListView list = activity.findViewById(R.id.listview);
        // Row 1 is Tom's first line, and the heard text matches it.
        row(list, 1).findViewById(R.id.frm_recognize).performClick();
        waitFor(() -> activity.words.get(3).getStar() > 0 && BaseActivityPro.isIdle());
        // The matched line earns at least 4 stars.
        assertTrue(activity.words.get(1).getStar() >= 4);

        ShadowAlertDialog.reset();
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(1, BaseActivityPro.state);

        // The settings screen chooses Tom: the user now speaks Anna's lines.
        activity.findViewById(R.id.btn_play).performClick();
        setting.performClick();
        // Tapping the setting text starts the settings screen. Its intent is taken from the shadow
        // and built as a real activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        SettingSpeakingConversationActivity settings = Robolectric.buildActivity(
                SettingSpeakingConversationActivity.class, next).setup().get();
        settings.findViewById(R.id.ln_setting_person).performClick();
        // Item 1 of the person chooser is Tom, as the assert below reads back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Tom", ((TextView) settings.findViewById(R.id.txt_setting_person)).getText().toString());
        // Pausing and resuming makes the conversation screen pick up the new setting, which swaps
        // the played lines and the recorded lines.
        controller.pause().resume();
        assertEquals("Tom / Hard", setting.getText().toString());
        assertEquals(1, activity.words.get(0).getCharacter());
        assertEquals(2, activity.words.get(1).getCharacter());
    }

    @Test
    public void everyLineAnIntroductionIsAnErrorAndCloses() throws Exception {
        // Both speaker names are Introduce, in different case, and the screen is expected to treat
        // both as introductions, which leaves no speaker.
        final ActivityProConversation activity = start("Introduce", "Two friends meet.", "introduce",
                "They say hello.").get();
        assertEquals(activity.getString(R.string.error_occur), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void lessonAudioThatCannotBeLoadedIsAnError() {
        // Registering an IOException for the lesson path makes the fake player fail to load it,
        // and the screen must show the error dialog.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/lessons/park.mp3"),
                new IOException("No such file"));
        ActivityProConversation activity = start("Anna", "Hi Tom", "Tom", "Hello Anna").get();
        assertEquals(activity.getString(R.string.error_occur), dialogMessage());
    }

    @Test
    public void otherSpeakersLineBeforeTheLessonAudioIsPreparedIsSilent() throws Exception {
        // The lesson audio takes a minute to prepare.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("/sdcard/lessons/park.mp3"), new ShadowMediaPlayer.MediaInfo(2000, 60000)));
        final ActivityProConversation activity = start("Anna", "Hi Tom", "Tom", "Hello Anna").get();
        // The host's player throws, as a device does, when it is started before that.
        shadowOf(activity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        waitFor(() -> activity.recognizer != null);
        ListView list = activity.findViewById(R.id.listview);
        // Anna's line passes silently and the user's line follows.
        row(list, 0).findViewById(R.id.ln_background).performClick();
        // currentIndex 1 shows the screen moved past Anna's line to the user's line.
        waitFor(() -> activity.currentIndex == 1);
        activity.findViewById(R.id.btn_play).performClick();

        // Advancing a simulated minute lets the 60000 ms preparation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        row(list, 0).findViewById(R.id.ln_background).performClick();
        // A short idle after the tap lets the now prepared player start Anna's line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.mediaPlayer.isPlaying());
    }
}
