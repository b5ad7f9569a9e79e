/*
 * Tests of PlaybackController with an audio-track shadow whose writes each sleep 10 ms, so playing
 * a buffer takes real time. Each test counts completion callbacks in a one-element array that the
 * callback increments. settle runs the main looper until the expected count is reached, then waits
 * 300 ms longer to catch any extra callback.
 */
package com.dordalia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackControllerTest.SlowAudioTrack.class)
public class PlaybackControllerTest {

    /** An audio track whose writes take 10 ms, as a device's do, and which counts its releases. */
    @Implements(AudioTrack.class)
    public static class SlowAudioTrack extends ShadowAudioTrack {
        /**
         * Static so the test can read it without holding the shadow instance. The test resets it
         * to 0 before counting.
         */
        static final AtomicInteger released = new AtomicInteger();

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
            // Reports every sample as written, so the caller always sees a full write.
            return size;
        }

        @Implementation
        protected void native_release() {
            released.incrementAndGet();
        }
    }

    /** Idles the main looper until done has count, then a while longer for any later one. */
    static void settle(int[] done, int count) throws InterruptedException {
        // Up to 100 rounds of 20 ms, about 2 s of real time.
        for (int i = 0; i < 100 && done[0] < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra 300 ms lets a second, unwanted callback arrive before the count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void restartPlaysFromTheStartOnceWithOneCompletion() throws Exception {
        final int[] done = {0};
        // 20 writes of the 1024-sample buffer.
        PlaybackController player = new PlaybackController(new short[20 * 1024], () -> done[0]++);
        player.start();
        Thread.sleep(50);
        // Restarting mid-play must still give one completion, not one per start.
        player.start();
        settle(done, 1);
        assertEquals(1, done[0]);
    }

    @Test
    public void failedPlayReleasesTheTrack() throws Exception {
        // The shadow throws IllegalStateException from play, which is the failure path under test.
        ShadowAudioTrack.enableIllegalStateOnPlay(true);
        SlowAudioTrack.released.set(0);
        final int[] done = {0};
        new PlaybackController(new short[1024], () -> done[0]++).start();
        settle(done, 1);
        // A failed play still completes once and releases the track exactly once.
        assertEquals(1, done[0]);
        assertEquals(1, SlowAudioTrack.released.get());
    }
}
