package com.dordalia;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import java.nio.ShortBuffer;

/**
 * Plays a fixed array of 16-bit samples on a background thread. Completion is reported through the
 * handler, on the thread that built this object.
 */
public class PlaybackController {
    private volatile Thread playThread;
    private volatile boolean playing;
    private ShortBuffer buffer;
    private int sampleCount;

    private Callback listener;

    public PlaybackController(short[] data, Callback listener) {
        buffer = ShortBuffer.wrap(data);
        sampleCount = data.length;

        this.listener = listener;
        playing = false;
    }

    /**
     * Bound to the constructing thread's looper, so onDone runs there and not on the playback
     * thread. The message's contents are ignored.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (listener != null) listener.onDone();
            return false;
        }
    });

    /**
     * Each call restarts from the first sample. An earlier thread is not waited for; it ends after
     * its current write and reports no completion.
     */
    public void start() {
        if (playThread != null) {
            try {
                playThread.interrupt();
            } catch (Exception e) {
            }
        }
        playing = true;
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runPlayback(PlaybackController.this);
            }
        });
        playThread.start();
    }

    static void runPlayback(PlaybackController controller) {
        int bufferSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Used when getMinBufferSize reports an error, so the track still gets a usable size.
        if (bufferSize == AudioTrack.ERROR || bufferSize == AudioTrack.ERROR_BAD_VALUE) {
            bufferSize = 32000;
        }

        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

        track.setPlaybackPositionUpdateListener(new PositionListener(controller));
        track.setPositionNotificationPeriod(533);
        track.setNotificationMarkerPosition(controller.sampleCount);
        try {
            track.play();
        } catch (Exception e) {
            track.release();
            controller.handler.sendEmptyMessage(0);
            return;
        }

        // Each pass writes at most bufferSize samples, and the tail is written with only leftToGet
        // samples. Example: 40000 samples with bufferSize 32000 give one write of 32000, then one
        // of 8000.
        short[] samples = new short[bufferSize];
        // Each run reads through its own position, so a run that a later start() replaced cannot
        // move it.
        ShortBuffer buffer = controller.buffer.duplicate();
        int leftToGet = controller.sampleCount, toGet;
        // The loop also ends early when stop() clears playing or start() starts another thread.
        while (buffer.position() < controller.sampleCount && controller.playing && controller.playThread == Thread.currentThread()) {
            leftToGet = controller.sampleCount - buffer.position();
            if (leftToGet >= bufferSize) {
                buffer.get(samples);
                toGet = bufferSize;
            } else {
                for (int i = leftToGet; i < bufferSize; i++) {
                    samples[i] = 0;
                }
                buffer.get(samples, 0, leftToGet);
                toGet = leftToGet;
            }
            track.write(samples, 0, toGet);
        }

        try {
            track.release();
        } catch (Exception e) {
        }
        // Sent whether the data ran out or stop() cleared playing, but not by a thread that start()
        // replaced. A failed play() sends it earlier instead.
        if (controller.playThread == Thread.currentThread() || controller.playThread == null)
            controller.handler.sendEmptyMessage(0);
    }

    public void stop() {
        if (playThread != null) {
            try {
                playThread.interrupt();
            } catch (Exception e) {
            }
        }
        playing = false;
        playThread = null;
    }
}
