/*
 * Runs the chat screens on Robolectric against a replacement chat server, with extra clients and
 * recorders driven from the test. A Partner client joins the server as a second user, while the
 * activities under test act as the first. Each test builds the activities it needs from the
 * intents the previous screen started, because Robolectric only records those intents. Socket work
 * runs on other threads, so results are awaited with waitFor. The room and the history store are
 * checked afterwards through savedChats or ChatHistorySaver, and the recorder shadow's static
 * flags choose how the microphone fails.
 */
package com.elvetra.libs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.MediaRecorder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elvetra.bibo.R;
import com.elvetra.libs.ads2.AppPrefs;
import com.elvetra.libs.database.ChatHistorySaver;
import com.elvetra.libs.entry_account.UserData;
import com.elvetra.libs.translate.TranslateActivityV2;
import com.elvetra.libs.translate.TranslateTest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import replacement.ChatServer;
import replacement.HostServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Every test starts the chat server first, because the lobby waits for its online counts
        // and the Partner clients connect to the URL it serves.
        ChatServer.start();
    }

    /** A second chat client: the frames it receives, parsed. */
    static class Partner extends WebSocketClient {
        /**
         * onMessage fills this queue on the socket's own thread and the test thread drains it, so
         * it has to be a thread-safe blocking queue.
         */
        final BlockingQueue<JsonObject> frames = new LinkedBlockingQueue<>();

        Partner(String url) {
            super(URI.create(url));
        }

        JsonObject next(int type) throws InterruptedException {
            // Takes the oldest frame, waiting up to ten seconds, so frames are checked strictly in
            // the order they arrived and not by searching for a later match.
            JsonObject frame = frames.poll(10, TimeUnit.SECONDS);
            assertEquals(type, frame.get("type").getAsInt());
            return frame.getAsJsonObject("message");
        }

        @Override public void onOpen(ServerHandshake handshake) { }
        /**
         * Every text frame is parsed as a JSON object, so a frame that is not an object would
         * throw here on the socket thread.
         */
        @Override public void onMessage(String message) { frames.add(JsonParser.parseString(message).getAsJsonObject()); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception ex) { }
    }

    /** A microphone that can be busy (prepare throws) or make a clip too short to keep (stop throws), as on a device. */
    @Implements(MediaRecorder.class)
    public static class TestRecorder extends ShadowMediaRecorder {
        /**
         * These fields are static and shared across tests, so each test that installs this shadow
         * resets them before it records.
         */
        static final List<TestRecorder> made = new ArrayList<>();
        static boolean busy;
        static boolean tooShort;

        @Implementation
        @Override
        protected void prepare() {
            // The recorder is added before the busy check, so a recorder whose prepare throws is
            // still in the list and its final state can be asserted.
            made.add(this);
            if (busy) throw new IllegalStateException("microphone busy");
            super.prepare();
        }

        @Implementation
        @Override
        protected void stop() {
            if (tooShort) throw new RuntimeException("stop failed");
            super.stop();
        }
    }

    /**
     * Polls until the condition holds or ten seconds pass, running the main looper on each pass so
     * that callbacks posted from socket or worker threads reach the activities.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives the socket and database threads time to progress between
            // polls.
            Thread.sleep(20);
        }
    }

    /**
     * Chats that the room has saved, read without a helper of its own: a second helper opening
     * the store while the room's thread still makes it would make the table twice.
     */
    private int savedChats() {
        File file = app.getDatabasePath("chat_history.db");
        if (!file.exists()) return 0;
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return (int) DatabaseUtils.queryNumEntries(db, "history");
        } catch (SQLiteException stillBeingMade) {
            // A store that exists but cannot be opened yet counts as no chats, so waitFor simply
            // polls again.
            return 0;
        }
    }

    /**
     * Stores the user and the logged-in flag with commit, which writes at once, so an activity
     * built right after this sees Ann as signed in.
     */
    private void signIn(String userId, String name) {
        UserData user = new UserData();
        user.userId = userId;
        user.fullname = name;
        user.save(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("__PREFS_BOOLEAN_LOG_IN__", true).commit();
    }

    private void send(String text, RoomChatActivity room) {
        ((TextView) room.findViewById(R.id.inputMsg)).setText(text);
        // The button is checked before the click so a room that has disabled sending fails here,
        // not later as a missing frame.
        assertTrue(room.findViewById(R.id.btnSend).isEnabled());
        room.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void twoUsersOfLevelOneAreMatchedChatAndOneLeaves() throws Exception {
        signIn("12", "Ann");
        MainChatActivityRemove lobby = Robolectric.buildActivity(MainChatActivityRemove.class).setup().get();
        // A non-empty level-one count shows that the lobby has received data from the server.
        waitFor(() -> ((TextView) lobby.findViewById(R.id.tvOnlineL1)).getText().length() > 0);
        String url = new ChatPrefs(app).getServerUrl();
        assertTrue(url, url.startsWith("ws://" + HostServer.address().getHostAddress() + ":"));

        // Level 1 opens the filter; its OK hands the choices and the level on to the room.
        lobby.findViewById(R.id.beginer).performClick();
        // Robolectric only records started intents, so the filter is built by hand from the
        // recorded intent and its result is handed back to the lobby.
        Intent filterIntent = shadowOf(lobby).getNextStartedActivity();
        ChatFilterActivity filter = Robolectric.buildActivity(ChatFilterActivity.class, filterIntent).setup().get();
        filter.findViewById(R.id.btnOK).performClick();
        shadowOf(lobby).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        Intent roomIntent = shadowOf(lobby).getNextStartedActivity();
        assertEquals(RoomChatActivity.class.getName(), roomIntent.getComponent().getClassName());
        ActivityController<RoomChatActivity> controller = Robolectric.buildActivity(RoomChatActivity.class, roomIntent).setup();
        RoomChatActivity room = controller.get();

        Partner bob = new Partner(url);
        assertTrue(bob.connectBlocking(10, TimeUnit.SECONDS));
        // Bob announces himself with a level-1 condition and profile, the same level Ann chose, so
        // the server can pair the two; his profile_userId 7 is checked later in the rating.
        bob.send("{\"kind\":110,\"payload\":{\"condition\":{\"condition_level\":1},\"profile\":{\"profile_level\":1,"
                + "\"profile_name\":\"Bob\",\"profile_userId\":7,\"profile_age\":30,\"profile_language\":\"vi\"},\"app_id\":\"test\"}}");
        // The session id from the type-130 frame has to be echoed in every kind-120 message Bob
        // sends.
        String bobSession = bob.next(130).get("session_id").getAsString();
        // op_profile arrives as a JSON string nested in the message, so it is parsed a second time
        // to read Ann's name and level.
        JsonObject ann = JsonParser.parseString(bob.next(140).get("op_profile").getAsString()).getAsJsonObject();
        assertEquals("Ann", ann.get("profile_name").getAsString());
        assertEquals(1, ann.get("profile_level").getAsInt());
        // The waiting panel is hidden only once the room itself has seen the match, so the test
        // does not send before the pairing.
        waitFor(() -> room.findViewById(R.id.ln_waitting).getVisibility() == View.GONE);

        send("Hello Bob", room);
        send("How are you?", room);
        // Ann's two lines must reach Bob in the order she sent them.
        assertEquals("Hello Bob", bob.next(150).get("message_content").getAsString());
        assertEquals("How are you?", bob.next(150).get("message_content").getAsString());
        bob.send("{\"kind\":120,\"payload\":{\"session_id\":\"" + bobSession + "\",\"message_content\":\"Hi Ann\"}}");
        bob.send("{\"kind\":120,\"payload\":{\"session_id\":\"" + bobSession + "\",\"message_content\":\"Fine, thanks\"}}");
        // Two sent and two received make four, and the expected list checks that they are kept in
        // arrival order.
        waitFor(() -> room.messages.size() == 4);
        assertEquals(Arrays.asList("Hello Bob", "How are you?", "Hi Ann", "Fine, thanks"),
                Arrays.asList(room.messages.get(0).text, room.messages.get(1).text, room.messages.get(2).text, room.messages.get(3).text));
        assertTrue(room.messages.get(1).mine);
        assertEquals("Bob", room.messages.get(2).sender);
        assertFalse(room.messages.get(2).mine);
        ListView list = room.findViewById(R.id.list_view_messages);
        // Own lines on the right, the partner's on the left.
        assertEquals(Gravity.RIGHT, ((LinearLayout) room.messageAdapter.getView(0, null, list)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.LEFT, ((LinearLayout) room.messageAdapter.getView(2, null, list)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        // Bob goes away: Ann sees it and can no longer send.
        bob.closeBlocking();
        waitFor(() -> room.footerText.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.chat_partner_disconnect), room.footerText.getText().toString());
        assertFalse(room.sendButton.isEnabled());

        // Ann leaves through the rating screen; the rating reaches the server and the chat is kept.
        room.onBackPressed();
        Intent ratingIntent = shadowOf(room).getNextStartedActivity();
        ChatRatingActivity rating = Robolectric.buildActivity(ChatRatingActivity.class, ratingIntent).setup().get();
        rating.findViewById(R.id.ln_rate_good).performClick();
        // Choosing the good rating gives result code 4, which is then passed back to the room as
        // the rating screen's result.
        assertEquals(4, shadowOf(rating).getResultCode());
        shadowOf(room).receiveResult(ratingIntent, shadowOf(rating).getResultCode(), null);
        assertTrue(room.isFinishing());
        waitFor(() -> !ChatServer.ratings().isEmpty());
        // The last entry is the newest rating, in case the list holds more than one.
        Map<String, String> rated = ChatServer.ratings().get(ChatServer.ratings().size() - 1);
        // The rated user is Bob's profile_userId 7 and the rater is Ann's signed-in id "12".
        assertEquals("7", rated.get("user_id"));
        assertEquals("4", rated.get("rating"));
        assertEquals("12", rated.get("from_user_id"));
        // The chat is saved off the main thread, so the test waits for the row before reading it
        // back.
        waitFor(() -> savedChats() == 1);
        ChatHistoryItem saved = new ChatHistorySaver(app).getHistories().get(0);
        assertEquals("Bob", saved.getPartnerName());
        assertEquals("vi", saved.getNation());
        assertEquals(4, new ChatHistorySaver(app).getMessages(saved.getId()).size());
        // Destroying the room also ends its part in the socket session before the next test starts
        // a server.
        controller.pause().stop().destroy();
    }

    @Test
    public void historyListsChatsDeletesAndOpensOne() throws Exception {
        ChatHistorySaver saver = new ChatHistorySaver(app);
        ArrayList<ChatMessage> chat = new ArrayList<>(Arrays.asList(new ChatMessage("You", "Hi", true, 0),
                new ChatMessage("Bob", "Hello there", false, 0), new ChatMessage("You", "Bye", true, 0)));
        // Carol is saved after Bob with a later date and is expected at position 0, so the list
        // shows the newest chat first.
        saver.saveHistory("Bob", "vi", "01/02/2025 10:00:00", new Gson().toJson(chat));
        saver.saveHistory("Carol", "ja", "02/02/2025 11:00:00", "[]");

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        waitFor(() -> history.progressBar.getVisibility() == View.GONE);
        ListView list = history.findViewById(R.id.list_history);
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Partner: Carol", ((TextView) newest.findViewById(R.id.partner_name)).getText().toString());
        assertEquals("Language: ja", ((TextView) newest.findViewById(R.id.nation)).getText().toString());

        // Delete mode: Carol's row goes from the list and from the store.
        history.findViewById(R.id.im_remove).performClick();
        View remove = list.getAdapter().getView(0, null, list).findViewById(R.id.iv_remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        assertEquals(1, list.getAdapter().getCount());
        // The row leaves the adapter at once, but the store is updated in the background, so the
        // test polls a fresh saver for it.
        waitFor(() -> new ChatHistorySaver(app).getHistories().size() == 1);

        // Only Bob's chat remains, so position 0 opens the saved three-line conversation.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent open = shadowOf(history).getNextStartedActivity();
        HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class, open).setup().get();
        waitFor(() -> detail.findViewById(R.id.pb).getVisibility() == View.GONE);
        ListView messages = detail.findViewById(R.id.list_view_messages);
        assertEquals(3, messages.getAdapter().getCount());
        assertEquals("Hello there", ((TextView) messages.getAdapter().getView(1, null, messages).findViewById(R.id.txtMsg)).getText().toString());

        // Tapping a line opens it in the translator.
        messages.performItemClick(messages.getAdapter().getView(1, null, messages), 1, 1);
        Intent translate = shadowOf(detail).getNextStartedActivity();
        assertEquals(TranslateActivityV2.class.getName(), translate.getComponent().getClassName());
        assertEquals("Hello there", translate.getStringExtra("sentence"));
    }

    @Test
    public void aFilterOtherThanAnyAsksForThePurchaseAndStaysUnpaid() {
        // Level 2 is passed in and must come back unchanged in the result.
        Intent intent = new Intent(app, ChatFilterActivity.class).putExtra("level", 2);
        ChatFilterActivity filter = Robolectric.buildActivity(ChatFilterActivity.class, intent).setup().get();
        ToggleButton male = filter.findViewById(R.id.btn_gender_male);
        male.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.chat_subscription_mess), shadowOf(ask).getMessage().toString());
        // The positive button starts a purchase, which fails under the test runner and shows a
        // second dialog whose text starts with "Error purchasing".
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error purchasing"));
        // A failed purchase unchecks the paid option again and leaves the app unpaid.
        assertFalse(male.isChecked());
        assertFalse(AppPrefs.isPurchasedOrSubscribed(filter));

        filter.findViewById(R.id.btnOK).performClick();
        Intent result = shadowOf(filter).getResultIntent();
        // The result carries gender 2, not the male pick that did not stick, along with the
        // original level.
        assertEquals(2, result.getIntExtra("gender", -1));
        assertEquals(2, result.getIntExtra("level", 0));
    }

    @Test
    @Config(shadows = TestRecorder.class)
    public void eachRecordingReleasesItsRecorderAndAFailedOneGivesNoFile() {
        // Clears the static state that an earlier test may have left behind.
        TestRecorder.made.clear();
        TestRecorder.busy = TestRecorder.tooShort = false;
        VoiceRecorder voice = new VoiceRecorder(app, "clip");
        voice.startRecording();
        // A good recording returns a path ending in the name given to the constructor.
        assertTrue(voice.stopRecording().endsWith("clip"));
        // The same recorder object records again; the first MediaRecorder was released.
        voice.startRecording();
        // Starting again made a second MediaRecorder and released the first, so recorders never
        // pile up.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, TestRecorder.made.get(0).getState());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, TestRecorder.made.get(1).getState());
        TestRecorder.tooShort = true;
        // When stop throws, stopRecording returns an empty string and still releases the recorder.
        assertEquals("", voice.stopRecording());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, TestRecorder.made.get(1).getState());
        TestRecorder.busy = true;
        voice.startRecording();
        // A busy microphone makes prepare throw, and that third recorder is released at once, so
        // the stop that follows also returns an empty string.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, TestRecorder.made.get(2).getState());
        assertEquals("", voice.stopRecording());
    }

    @Test
    @Config(shadows = TestRecorder.class)
    public void aClipThatCannotBeSentIsNeitherSentNorShown() throws Exception {
        TestRecorder.made.clear();
        TestRecorder.busy = false;
        TestRecorder.tooShort = true;
        signIn("12", "Ann");
        MainChatActivityRemove lobby = Robolectric.buildActivity(MainChatActivityRemove.class).setup().get();
        waitFor(() -> ((TextView) lobby.findViewById(R.id.tvOnlineL1)).getText().length() > 0);
        ActivityController<RoomChatActivity> controller = Robolectric.buildActivity(RoomChatActivity.class,
                new Intent(app, RoomChatActivity.class).putExtra("level", 1)).setup();
        RoomChatActivity room = controller.get();
        Partner bob = new Partner(new ChatPrefs(app).getServerUrl());
        assertTrue(bob.connectBlocking(10, TimeUnit.SECONDS));
        // Bob sends only a level and a name; the type-130 and type-140 frames are drained so that
        // the next frame Bob reads is Ann's text.
        bob.send("{\"kind\":110,\"payload\":{\"condition\":{\"condition_level\":1},\"profile\":{\"profile_name\":\"Bob\",\"profile_age\":30}}}");
        bob.next(130);
        bob.next(140);
        waitFor(() -> room.findViewById(R.id.ln_waitting).getVisibility() == View.GONE);

        // Too short a clip: Bob gets no start of a file, and Ann's list shows nothing.
        View record = room.findViewById(R.id.btnRecord);
        // Pressing and releasing the record button records a clip, and the tooShort flag makes its
        // stop fail.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        send("after", room);
        // The first frame Bob gets is the text, which shows that nothing for the failed clip was
        // sent before it.
        assertEquals("after", bob.next(150).get("message_content").getAsString());
        waitFor(() -> room.messages.size() == 1);

        // A clip recorded after the socket closed is not shown as sent.
        TestRecorder.tooShort = false;
        room.socketClient.disconnect();
        waitFor(() -> !room.socketClient.isConnected());
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The clip file is created on disk by hand, so the only thing that keeps this clip out of
        // the list is the closed socket.
        assertTrue(new File(TestRecorder.made.get(1).getOutputPath()).createNewFile());
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The list still holds only "after".
        assertEquals(1, room.messages.size());
        bob.closeBlocking();
        controller.pause().stop().destroy();
    }

    @Test
    public void anAudioFileThatCannotBePlayedIsClosedAndItsPlayerReleased() throws Exception {
        File clip = new File(app.getCacheDir(), "broken.3gp");
        // Three bytes are not playable audio, so the player fails to prepare.
        Files.write(clip.toPath(), new byte[] {1, 2, 3});
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        new MessageAdapter(app, new ArrayList<>()).playAudio(clip.getAbsolutePath());
        // State END means the player was released after the failure.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(0, TranslateTest.openFiles("broken.3gp"));
    }

    @Test
    public void anIncomingFileLeftWithoutItsEndIsClosed() throws Exception {
        ActivityController<RoomChatActivity> controller = Robolectric.buildActivity(RoomChatActivity.class).setup();
        // An empty type-116 message opens one incoming file, and a second one must not leave a
        // second file open.
        RoomChatActivity.handleMessage(controller.get(), "{\"type\":116,\"message\":{}}");
        assertEquals(1, TranslateTest.openFiles("receive_"));
        RoomChatActivity.handleMessage(controller.get(), "{\"type\":116,\"message\":{}}");
        assertEquals(1, TranslateTest.openFiles("receive_"));
        controller.pause().stop().destroy();
        // Destroying the room closes the file that was left open.
        assertEquals(0, TranslateTest.openFiles("receive_"));
    }

    @Test
    public void anAfternoonChatIsSavedAndShownOnTheTwentyFourHourClock() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now about 15:00.
        int offset = Math.floorMod(15 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
        try {
            ActivityController<RoomChatActivity> controller = Robolectric.buildActivity(RoomChatActivity.class).setup();
            RoomChatActivity room = controller.get();
            long now = System.currentTimeMillis();
            for (String text : Arrays.asList("Hi", "Hello", "Bye")) room.messages.add(new ChatMessage("Bob", text, false, now));
            // At 15:xx, HH shows 15 where a twelve-hour clock would show 03, so the assertion
            // tells the two formats apart.
            SimpleDateFormat clock = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            View row = room.messageAdapter.getView(0, null, room.findViewById(R.id.list_view_messages));
            assertEquals(clock.format(now), ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
            room.finish();
            waitFor(() -> savedChats() == 1);
            long saved = clock.parse(new ChatHistorySaver(app).getHistories().get(0).getDate()).getTime();
            // The saved date is parsed with the same format and must be within a minute of the
            // message time, since the save happens at finish.
            assertTrue(Math.abs(saved - now) < 60000);
            controller.pause().stop().destroy();
        } finally {
            // Puts back the zone this JVM had, so later tests do not run in the shifted zone.
            TimeZone.setDefault(zone);
        }
    }
}
