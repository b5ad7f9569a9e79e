/*
 * A screen that reads a VideoEntry from the intent extra "video" and plays its local file. If the
 * file is missing, a background thread downloads it and reports to handler with what 1 for success
 * or 0 for failure. The handler, on the main thread, hides the spinner and then either plays the
 * video or shows the download error. play reads the entry's file path, so it runs only once that
 * file exists.
 */
package com.elvetra.libs.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elvetra.bibo.R;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.entry.VideoEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays a video of the video list. A video not saved yet is first downloaded to the entry's file,
 * which is then kept, so its row offers delete afterwards.
 */
public class VideoPlayActivity extends Activity {

    /**
     * The entry travels as an intent extra and is read back with getSerializableExtra, so
     * VideoEntry must be Serializable.
     */
    public static void start(Activity activity, VideoEntry entry) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra("video", entry);
        activity.startActivity(intent);
    }

    VideoEntry entry;
    VideoView videoView;
    View progressBar;

    /**
     * The handler is created with the activity on the main thread, so the download thread's result
     * is handled on the main thread, where views may be changed.
     */
    final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A result that arrives after the screen has begun finishing is dropped. Returning
            // false falls through to the plain Handler's handleMessage, which does nothing.
            if (isFinishing()) return false;
            progressBar.setVisibility(View.GONE);
            if (msg.what == 1) {
                play();
            } else {
                StorageUtil.showMessageDialog(R.string.error_downloading, VideoPlayActivity.this);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        videoView = findViewById(R.id.videoView);
        progressBar = findViewById(R.id.progressBar);
        videoView.setMediaController(new MediaController(this));
        // Without the extra the screen closes at once, before anything plays or downloads.
        entry = (VideoEntry) getIntent().getSerializableExtra("video");
        if (entry == null) {
            finish();
            return;
        }
        // The file is already saved, so the spinner is hidden and playback starts with no network
        // access.
        if (entry.isFileExist()) {
            progressBar.setVisibility(View.GONE);
            play();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Network I/O runs off the main thread. The boolean result becomes message
                    // what 1 or 0 for the handler.
                    handler.sendEmptyMessage(download(entry.getUrl(), entry.getFile_path()) ? 1 : 0);
                }
            }).start();
        }
    }

    void play() {
        // Playback always uses the local path that download writes to; it never streams from the
        // url.
        videoView.setVideoPath(entry.getFile_path());
        videoView.start();
    }

    /** Saves the body of the url to path (through a .part file); false on any failure. */
    static boolean download(String url, String path) {
        // A null or empty url, or a null path, fails at once without creating any file.
        if (url == null || url.length() == 0 || path == null) return false;
        // Data goes to the path plus ".part" and is renamed only after the whole body is written.
        // An interrupted download therefore never leaves a partial file under the final name.
        File part = new File(path + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect and read timeouts are 12 seconds each. A stalled connection throws and
            // ends in the catch.
            connection.setConnectTimeout(12000);
            connection.setReadTimeout(12000);
            // For an HTTP error status, getInputStream throws, which also ends in the catch and
            // returns false.
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            // The result is whether the rename succeeded, so a completed download still returns
            // false if the rename fails.
            return part.renameTo(new File(path));
        } catch (Exception e) {
            // Any failure removes the partial file, so the next attempt starts from nothing.
            part.delete();
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops video playback as the screen is destroyed.
        if (videoView != null) videoView.stopPlayback();
        super.onDestroy();
    }
}
