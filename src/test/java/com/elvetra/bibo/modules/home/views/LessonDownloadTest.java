package com.elvetra.bibo.modules.home.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.bibo.modules.lesson.views.LessonRecordableActivity;
import com.elvetra.libs.common.ActivityDownloadLibs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import replacement.LessonServer;

@RunWith(RobolectricTestRunner.class)
public class LessonDownloadTest {

    @After
    public void stopServer() {
        LessonServer.stop();
    }

    /** Runs the download screen the tile tap asked for until it finishes or shows its error. */
    static ActivityDownloadLibs download(Intent request) throws InterruptedException {
        assertEquals(ActivityDownloadLibs.class.getName(), request.getComponent().getClassName());
        ActivityDownloadLibs screen = Robolectric.buildActivity(ActivityDownloadLibs.class, request).setup().get();
        for (int i = 0; i < 1000 && !screen.isFinishing() && ShadowAlertDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    public void downloadsUnzipsAndOpensTheLesson() throws Exception {
        LessonServer.start();
        HomeActivity home = HomeFlowTest.startHome();
        Intent request = HomeFlowTest.tapTile(home, 1);
        assertEquals("https://lessons.example/bibo/v1/en_2.zip", request.getStringExtra("url"));

        ActivityDownloadLibs screen = download(request);
        assertTrue(screen.isFinishing());
        assertEquals(200, shadowOf(screen).getResultCode());
        assertEquals(screen.getString(R.string.extracting), ((TextView) screen.findViewById(R.id.txtDownloadStatus)).getText().toString());
        File folder = new File(request.getStringExtra("des")).getParentFile();
        assertEquals(11, folder.listFiles().length);

        shadowOf(home).receiveResult(request, 200, shadowOf(screen).getResultIntent());
        assertEquals(LessonRecordableActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Second tap: the data is there, the lesson opens at once.
        assertEquals(LessonRecordableActivity.class.getName(), HomeFlowTest.tapTile(home, 1).getComponent().getClassName());
    }

    @Test
    public void finishedDownloadWithoutItsFolderShowsServerErrorWhenSpaceIsPlentiful() throws Exception {
        HomeActivity home = HomeFlowTest.startHome();
        Intent request = HomeFlowTest.tapTile(home, 0);
        // The download reports success, but no lesson folder was left; the disk has room.
        shadowOf(home).receiveResult(request, 200, new Intent().putExtra("model", request.getSerializableExtra("model")));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(home.getString(R.string.server_error), shadowOf(dialog).getMessage().toString());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void missingLessonShowsErrorAndHomeStaysUsable() throws Exception {
        LessonServer.start();
        LessonServer.stop();
        HomeActivity home = HomeFlowTest.startHome();
        Intent request = HomeFlowTest.tapTile(home, 0);

        ActivityDownloadLibs screen = download(request);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.error_downloading), shadowOf(dialog).getMessage().toString());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        assertTrue(!new File(request.getStringExtra("des") + ".part").exists());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        shadowOf(home).receiveResult(request, Activity.RESULT_FIRST_USER, shadowOf(screen).getResultIntent());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.btnInterPort).performClick();
        HomeFlowTest.awaitLessons(home, null);
    }
}
