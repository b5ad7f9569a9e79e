/*
 * Checks two things about SpeechRecognizer. First, computeScore still returns a score when its
 * first argument is null. Second, a recording stops after one failed microphone read inside its
 * loop. The second test makes every shadow AudioRecord read fail, starts listening, then counts
 * reads while real time passes.
 */
package com.dordalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import edu.cmu.pocketsphinx.Config;
import edu.cmu.pocketsphinx.Decoder;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerTest {

    @Test
    public void answerWithNoExpectationStillScores() {
        // With null as the first argument the score is 1, not 0, and nothing is thrown.
        assertEquals(1, SpeechRecognizer.computeScore(null, "cat", 0, "com.elvetra.bibo", 0));
    }

    @Test
    public void failedReadEndsTheRecording() throws Exception {
        final AtomicInteger reads = new AtomicInteger();
        // The microphone was taken away: every read reports an invalid operation.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                reads.incrementAndGet();
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        File audio = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "audio");
        audio.mkdirs();
        Config config = Decoder.defaultConfig();
        // The model path points at the cache dir and the raw log at the audio folder made above,
        // so both config entries name folders that exist.
        config.setString("-hmm", audio.getParent());
        config.setString("-rawlogdir", audio.getPath());
        SpeechRecognizer recognizer = new SpeechRecognizer(config);
        assertTrue(recognizer.startListening(4000, "cat"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Waits up to 100 rounds of 50 ms, five seconds in all, for the second read. The extra 300
        // ms after that gives a recording that kept going time to read again and raise the count.
        for (int i = 0; i < 100 && reads.get() < 2; i++) Thread.sleep(50);
        Thread.sleep(300);
        // The count is taken before interruptRecording, so reads caused by stopping are not
        // counted.
        int count = reads.get();
        recognizer.interruptRecording();
        // The source is static shadow state, and clearing it keeps the failing microphone out of
        // later tests.
        ShadowAudioRecord.clearSource();
        // The first read is dropped; the failed one inside the loop ends it.
        assertEquals(2, count);
    }
}
