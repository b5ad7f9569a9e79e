/*
 * Tests the lesson download screen ActivityDownloadLibs, started from a home tile tap or from a
 * request intent built by hand. The other side is a local lesson server, handlers registered per
 * host with HostServer, or a raw socket. Each run waits until the screen finishes or shows an
 * alert. It then checks the result code, the file named by the des extra and any leftover .part
 * file. Home's reaction is checked by feeding that result back through receiveResult. LessonServer
 * is stopped after every test so it cannot answer the next one.
 */
package com.elvetra.bibo.modules.home.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.bibo.modules.lesson.views.LessonRecordableActivity;
import com.elvetra.libs.common.ActivityDownloadLibs;
import com.elvetra.libs.translate.TranslateTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import replacement.HostServer;
import replacement.LessonServer;

@RunWith(RobolectricTestRunner.class)
public class LessonDownloadTest {

    @After
    public void stopServer() {
        LessonServer.stop();
    }

    /** Runs the download screen the tile tap asked for until it finishes or shows its error. */
    static ActivityDownloadLibs download(Intent request) throws InterruptedException {
        // Fails at once when the tap opened something other than the download screen.
        assertEquals(ActivityDownloadLibs.class.getName(), request.getComponent().getClassName());
        ActivityDownloadLibs screen = Robolectric.buildActivity(ActivityDownloadLibs.class, request).setup().get();
        // Waits up to 1000 rounds of 10 ms, ten seconds in all. Any alert dialog also ends the
        // wait, because a failed download stops at its error dialog instead of finishing.
        for (int i = 0; i < 1000 && !screen.isFinishing() && ShadowAlertDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    public void downloadsUnzipsAndOpensTheLesson() throws Exception {
        // The server must be up before the tap so the download can reach it.
        LessonServer.start();
        HomeActivity home = HomeFlowTest.startHome();
        Intent request = HomeFlowTest.tapTile(home, 1);
        assertEquals("https://lessons.example/bibo/v1/en_2.zip", request.getStringExtra("url"));

        ActivityDownloadLibs screen = download(request);
        assertTrue(screen.isFinishing());
        // Success is reported as result code 200, not RESULT_OK.
        assertEquals(200, shadowOf(screen).getResultCode());
        // The last status shown is the extracting message.
        assertEquals(screen.getString(R.string.extracting), ((TextView) screen.findViewById(R.id.txtDownloadStatus)).getText().toString());
        File folder = new File(request.getStringExtra("des")).getParentFile();
        // After unzipping, the lesson folder holds 11 files.
        assertEquals(11, folder.listFiles().length);

        // Feeding the screen's own result back to home makes home open the lesson.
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
        // The server is started and stopped again at once, so no lesson is served.
        LessonServer.start();
        LessonServer.stop();
        HomeActivity home = HomeFlowTest.startHome();
        Intent request = HomeFlowTest.tapTile(home, 0);

        ActivityDownloadLibs screen = download(request);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.error_downloading), shadowOf(dialog).getMessage().toString());
        // Failure is reported as RESULT_FIRST_USER.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        // No partial file, des plus .part, is left behind after the failure.
        assertTrue(!new File(request.getStringExtra("des") + ".part").exists());
        // Confirming the error dialog closes the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        shadowOf(home).receiveResult(request, Activity.RESULT_FIRST_USER, shadowOf(screen).getResultIntent());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.btnInterPort).performClick();
        // An adapter is already set, so the wait ends at once. The call checks that the grid still
        // measures and lays out after the failed download.
        HomeFlowTest.awaitLessons(home, null);
    }

    /** A download of url (mirror url2) into the cache file name, kept as it is. */
    static Intent request(String url, String url2, String name) {
        Context context = RuntimeEnvironment.getApplication();
        // url2 may be null when no mirror is wanted. des is an absolute path in the cache dir.
        return new Intent(context, ActivityDownloadLibs.class).putExtra("url", url).putExtra("url2", url2)
                .putExtra("des", new File(context.getCacheDir(), name).getAbsolutePath());
    }

    /** A redirect to the plain-http address is followed to that address as sent, escapes and plus sign kept. */
    @Test
    public void redirectKeepsTheAddressAsSent() throws Exception {
        HostServer.route("lessons.example", exchange -> {
            // getRawPath keeps escapes, so only a request for /files/en%202+b.bin sent unchanged
            // takes the 200 branch. A path that was decoded or re-encoded gets 404.
            String path = exchange.getRequestURI().getRawPath();
            if (path.equals("/moved")) {
                exchange.getResponseHeaders().set("Location", "http://lessons.example/files/en%202+b.bin");
                // A 302 reply with an empty body.
                HostServer.send(exchange, 302, "text/plain", new byte[0]);
            } else {
                HostServer.send(exchange, path.equals("/files/en%202+b.bin") ? 200 : 404, "application/octet-stream", new byte[1000]);
            }
        });
        Intent request = request("https://lessons.example/moved", null, "redirected.bin");
        ActivityDownloadLibs screen = download(request);
        assertEquals(200, shadowOf(screen).getResultCode());
        // The 1000 bytes of the 200 reply end up in des.
        assertEquals(1000, new File(request.getStringExtra("des")).length());
    }

    /** The main host sends too little, so the mirror serves the file; its progress counts its own bytes. */
    @Test
    public void mirrorProgressCountsItsOwnBytes() throws Exception {
        // The main host sends 150 bytes, while the mirror sends 4000.
        HostServer.route("lessons.example", exchange -> HostServer.send(exchange, 200, "text/plain", new byte[150]));
        HostServer.route("audio.example", exchange -> HostServer.send(exchange, 200, "application/octet-stream", new byte[4000]));
        Intent request = request("https://lessons.example/file.bin", "https://audio.example/file.bin", "mirrored.bin");
        ActivityDownloadLibs screen = download(request);
        assertEquals(200, shadowOf(screen).getResultCode());
        assertEquals(4000, new File(request.getStringExtra("des")).length());
        // 4000 bytes is under a hundredth of a megabyte, so both figures show 0.00MB.
        assertEquals("0.00MB / 0.00MB", ((TextView) screen.findViewById(R.id.txtDownloadStatus)).getText().toString());
    }

    /** A connection dropped in the middle of the body fails the download with its part file closed. */
    @Test
    public void droppedConnectionClosesThePartFile() throws Exception {
        // Port 0 takes any free port. A backlog of 1 on loopback is enough for the one connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    // Reads the request once, then announces a chunk of 0x400 bytes, which is
                    // 1024. The socket closes without sending that chunk.
                    client.getInputStream().read(new byte[4096]);
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n".getBytes());
                } catch (IOException ignored) {
                    // the download sees the drop
                }
            }).start();
            ActivityDownloadLibs screen = download(request("http://127.0.0.1:" + server.getLocalPort() + "/file.bin", null, "dropped.bin"));
            // The cut-off body fails the download.
            assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        }
        // Checked after the server socket is closed: TranslateTest.openFiles must count no handle
        // still open on the part file.
        assertEquals(0, TranslateTest.openFiles("dropped.bin.part"));
    }
}
