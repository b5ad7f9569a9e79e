/*
 * Checks the video category and video lists that AdLoadTask fetches from VideoServer, and the
 * adapters that show them. It also covers playing and then deleting a downloaded file, and falling
 * back to cached lists when the server stops. load runs AdLoadTask with a message id and data, and
 * waits for the handler to receive the list. Message id 4 returns categories, and 5 returns the
 * videos of the category id passed as data. tearDown stops the server so the next test starts it
 * afresh.
 */
package com.elvetra.libs.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.ads2.AdLoadTask;
import com.elvetra.libs.entry.VideoCategoryEntry;
import com.elvetra.libs.entry.VideoEntry;
import com.elvetra.libs.entry.WebserviceMess;
import com.elvetra.libs.video.VideoPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import replacement.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    /**
     * A plain activity hosts the adapter views and records the activities they start.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() throws Exception {
        VideoServer.stop();
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Each round idles the main looper and sleeps 50 ms, for at most 200 rounds, about ten
        // seconds. The condition is then asserted, so a timeout fails the test.
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /** Runs AdLoadTask for the message and returns the list it hands back. */
    <T> ArrayList<T> load(int messId, String data) throws Exception {
        // A one-element array lets the handler lambda store the result, since a lambda may only
        // capture effectively final locals.
        final Object[] result = new Object[1];
        // The handler runs on the main looper, so await's idling is what delivers the task's
        // message.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            result[0] = ((WebserviceMess) msg.obj).getData();
            return true;
        });
        WebserviceMess request = new WebserviceMess();
        request.setMessId(messId);
        request.setData(data);
        // The thread pool executor runs the task's background work while the test thread polls.
        new AdLoadTask(activity, handler, request).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        await(() -> result[0] != null);
        // The cast is unchecked: the caller's element type must match what the message id returns.
        return (ArrayList<T>) result[0];
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void videosAreListedPlayedKeptAndDeleted() throws Exception {
        VideoServer.start();
        ArrayList<VideoCategoryEntry> categories = load(4, null);
        // Category 16 is only for Vietnamese.
        assertEquals(2, categories.size());
        // A category row hides the download icon and shows how many videos it holds.
        View row = new VideoCategoryAdapter(activity, categories).getView(0, null, null);
        assertEquals("Everyday talk", text(row, R.id.name));
        assertEquals("2 Videos", text(row, R.id.txt_size));
        assertEquals(View.GONE, row.findViewById(R.id.img_download).getVisibility());

        ArrayList<VideoEntry> videos = load(5, categories.get(0).getId());
        assertEquals(2, videos.size());
        VideoAdapter adapter = new VideoAdapter(activity, videos);
        final int[] refreshed = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshed[0]++;
            }
        });
        row = adapter.getView(0, null, null);
        assertEquals("Greetings", text(row, R.id.name));
        assertEquals("Hello, goodbye and thank you.", text(row, R.id.des));
        // The entry's file path names its local copy, which is absent until the video is played.
        File file = new File(videos.get(0).getFile_path());
        assertEquals("1_11.mp4", file.getName());
        assertFalse(file.exists());

        // No file yet: the icon opens the player, which keeps the file.
        row.findViewById(R.id.img_download).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // Setting up the player starts the download that creates the file; await polls until it
        // exists.
        Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
        await(file::exists);
        assertTrue(file.length() > 0);

        // Now the icon asks and deletes it, and the list is refreshed.
        row = adapter.getView(0, row, null);
        row.findViewById(R.id.img_download).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_file_ask), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
        // Deleting notifies the adapter's observers exactly once.
        assertEquals(1, refreshed[0]);
    }

    @Test
    public void cachedListsAreShownWhenTheHostIsDown() throws Exception {
        VideoServer.start();
        assertEquals(2, load(4, null).size());
        // These first loads fill the cache for the categories and for category 2.
        assertEquals(1, load(5, "2").size());
        VideoServer.stop();
        ArrayList<VideoCategoryEntry> categories = load(4, null);
        assertEquals("First words", categories.get(1).getName());
        ArrayList<VideoEntry> videos = load(5, "2");
        assertEquals("Colours", videos.get(0).getName());
        // Category 1 was never fetched, so with the host down it yields an empty list rather than
        // failing.
        assertEquals(0, load(5, "1").size());
    }
}
