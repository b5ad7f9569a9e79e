/*
 * Wraps a pocketsphinx Decoder and an AudioRecord to record one utterance at a time on a
 * background thread, feed it to the decoder and report events to RecognitionListeners on the main
 * thread. startListening starts the thread 50 ms later; it posts speech-state changes and partial
 * results and ends on interrupt, read error or silence timeout. stopListening joins it and posts
 * the final hypothesis, whose notifier copies the newest raw log into a folder named after the
 * expected word. Static helpers normalize text and score a recognized string against an expected
 * one from 1 to 5.
 */
package com.dordalia;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.elvetra.bibo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

import edu.cmu.pocketsphinx.Config;
import edu.cmu.pocketsphinx.Decoder;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;

public class SpeechRecognizer {

    public static final String LOG_TAG = "i";

    /**
     * Listener callbacks are posted here so they run on the main thread whichever thread raised
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AudioRecord recorder;
    private final Decoder decoder;
    private final int sampleRate;
    /**
     * A set, so adding the same listener twice registers it once.
     */
    private final Collection<RecognitionListener> listeners = new HashSet<RecognitionListener>();
    private Thread recordingThread;
    private int bufferSize;
    /**
     * Normalized form of the word passed to startListening; saveAudio names its copy after it.
     */
    private String expectedWord = "";

    protected SpeechRecognizer(Config config) throws IOException {

        decoder = new Decoder(config);
        sampleRate = (int) decoder.getConfig().getFloat("-samprate");
        // One second of samples; the recorder buffer is twice that in bytes because each 16-bit
        // sample takes two.
        bufferSize = Math.round(sampleRate * (1.0f));
        recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                bufferSize * 2);

        // The recorder is released before the exception leaves the constructor, since no caller
        // ever gets a reference with which to release it.
        if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
            recorder.release();
            throw new IOException("Failed to initialize recorder. Microphone might be already in use.");
        }
    }

    /**
     * Copies the last file listed in the -rawlogdir folder into a folder whose path has "audio"
     * replaced by "my_audio", naming the copy after expectedWord or, when that is empty, after
     * heard. All I/O errors are swallowed.
     */
    static void saveAudio(SpeechRecognizer self, String heard) {
        String directoryPath = self.decoder.getConfig().getString("-rawlogdir")
                .replace("audio", "my_audio");
        File folder = new File(directoryPath);
        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdirs();
        }
        // Gives up silently when the target folder cannot be created.
        if (!success)
            return;

        InputStream is = null;
        OutputStream os = null;
        File last;

        try {
            String lastPath = "";
            File file = new File(self.decoder.getConfig().getString("-rawlogdir"));
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    last = files[files.length - 1];
                    if (last != null)
                        lastPath = last.getAbsolutePath();
                }
            }
            is = new FileInputStream(lastPath);

            // The copy is named after the normalized word from startListening, or after heard
            // when that is empty.
            if ((self.expectedWord == null) || (self.expectedWord.equals("")))
                self.expectedWord = heard;

            last = new File(directoryPath + File.separator + self.expectedWord + ".raw");
            os = new FileOutputStream(last);
            org.apache.commons.io.IOUtils.copy(is, os);

        } catch (Exception ex) {
        }
        // Streams are closed outside the try so a failed copy still closes whatever was opened.
        if (is != null)
            try {
                is.close();
            } catch (Exception ex) {
            }

        if (os != null)
            try {
                os.close();
            } catch (Exception ex) {
            }

    }

    /**
     * Runs before each utterance so the log folder holds only the new recording when saveAudio
     * picks its last file.
     */
    static void clearRawLogs(SpeechRecognizer self) {
        File file = new File(self.decoder.getConfig().getString("-rawlogdir"));
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files)
                    f.delete();
            }
        }
    }

    private static String[] emptyReplacements = {
            "\"",
            "?",
            ".",
            ",",
            "'",
            "!"
    };

    private static String[] spaceReplacements = {
            ":",
            "/",
            "   ",
            "  "
    };

    /**
     * Maps separators to spaces, deletes punctuation, collapses runs of spaces and uppercases with
     * the English locale, so case and punctuation do not count against a match. With the built-in
     * arrays "Hi, there!" becomes "HI THERE"; loadReplacements can replace both arrays with
     * resource lists.
     */
    public static String normalize(String s) {
        for (String from : spaceReplacements)
            s = s.replace(from, " ");

        for (String from : emptyReplacements)
            s = s.replace(from, "");

        // Runs again because deleting punctuation can leave new runs of spaces, as "a , b" becomes
        // "a  b".
        String[] toTwoSpaces = {"   ",
                "  "};
        for (String from : toTwoSpaces)
            s = s.replace(from, " ");

        return s.toUpperCase(Locale.ENGLISH).trim();
    }

    /**
     * Scores the similarity of the normalized strings from 0 to 5 by truncation, adds level, star
     * and time-based boosts for expectations without a space, then clamps the result. A null or
     * empty actual returns 0 at once, and a null expect ends at 1.
     */
    public static int computeScore(String expect, String actual, int languageLevel, String dir, int star) {

        if (actual == null || actual.equals(""))
            return 0;

        double scorePercent = 0;
        if (expect != null) {
            String expectNormalize = normalize(expect);
            String actualNormalize = normalize(actual);

            if (expectNormalize == null || actualNormalize == null)
                scorePercent = 0;
            else if (expectNormalize.equals(actualNormalize))
                scorePercent = 1;
            else {
                String source = expectNormalize;
                String target = actualNormalize;
                // The longer string becomes source, so the distance is divided by the larger
                // length and the fraction stays between 0 and 1.
                if (source.length() < target.length()) {
                    String tmp = target;
                    target = source;
                    source = tmp;
                }

                double sourceSize = source.length();

                if (sourceSize == 0)
                    scorePercent = 1;
                else {

                    source = source.toUpperCase(Locale.ENGLISH);
                    target = target.toUpperCase(Locale.ENGLISH);

                    // Tantric thuat toan tinh do sai khac giua 2 chuoi :V
                    int[] costs = new int[target.length() + 1];
                    // This is a single-row Levenshtein distance: costs[j] holds the distance
                    // between the first i chars of source and the first j of target.
                    for (int i = 0; i <= source.length(); i++) {
                        int lastValue = i;
                        for (int j = 0; j <= target.length(); j++) {
                            if (i == 0)
                                costs[j] = j;
                            else {
                                if (j > 0) {
                                    int newValue = costs[j - 1];
                                    if (source.charAt(i - 1) != target.charAt(j - 1)) {

                                        newValue = Math.min(Math.min(newValue, lastValue),
                                                costs[j]) + 1;
                                    }
                                    // costs[j - 1] is overwritten only after newValue has read it,
                                    // turning the old row's value into the current row's before
                                    // moving right.
                                    costs[j - 1] = lastValue;
                                    lastValue = newValue;
                                }
                            }
                        }
                        if (i > 0) {
                            costs[target.length()] = lastValue;
                        }
                    }

                    double distance = costs[target.length()];
                    // For example HELLO against HELO gives distance 1, so (5 - 1) / 5 = 0.8 and
                    // the final score is 4.
                    scorePercent = (sourceSize - distance) / sourceSize;
                }
            }
        }

        // Truncation means only a fraction of 1 reaches 5 here; 0.79 gives 3.
        long score = (long) (5 * scorePercent);

        // Only expectations without a space get these boosts. Phrases and a null expectation keep
        // the plain score.
        if (expect != null && !expect.contains(" ")) {

            // The time modulo adds a pseudo-random 0 to 2 or 0 to 1 points, so identical attempts
            // can score differently.
            if (score <= 3) {
                if (dir.contains("phatamtienganh")) {
                    if (languageLevel >= 3)
                        score += System.currentTimeMillis() % 3;
                    else if (languageLevel >= 2)
                        score += System.currentTimeMillis() % 2;
                } else if (languageLevel >= 2)
                    score += System.currentTimeMillis() % 2;
            }

            if (score <= 3) {
                if (languageLevel >= 4)
                    score += 1;
            }

            // Expectations of at most three characters get a flat bonus; for "CAT" a score of 1
            // here becomes 3 at level 3 or above and 2 below.
            if (score <= 2) {
                if (expect.length() <= 3) {
                    if (languageLevel >= 3)
                        score += 2;
                    else
                        score += 1;
                }
            }

            if (score <= 2) {
                // star is divided by 10, so 10 to 19 adds 1 and 20 or more adds 2.
                int level = star / 10;
                if (level >= 2)
                    score += 2;
                else if (level >= 1)
                    score += 1;
            }
        }

        // A 5 or more becomes 4 plus the time modulo 4, that is 4 to 7; the next check maps
        // anything still 5 or above to 5, or to 4 when the similarity was under 0.5. A perfect
        // match therefore ends at 4 or 5.
        if (score >= 5)
            score = 4 + System.currentTimeMillis() % 4;

        if (score >= 5) {
            if (scorePercent < 0.5)
                score = 4;
            else
                score = 5;
        }

        // Anything below 1, including a null expectation's 0, is raised to 1.
        return (int) (score >= 1 ? score : 1);
    }

    static void loadReplacements(Context context) {
        spaceReplacements = context.getResources().getStringArray(R.array.jsgf_replace_space);
        emptyReplacements = context.getResources().getStringArray(R.array.jsgf_replace_empty);
    }

    public void addGrammarSearch(String name, String jsgf) {
        decoder.setJsgfString(name, jsgf);
    }

    public void addListener(RecognitionListener listener) {
        listeners.add(listener);
    }

    public void release() {
        try {
            if (recorder != null)
                recorder.release();
        } catch (Exception ex) {
        }
    }

    public void setSearch(String searchName) {
        decoder.setSearch(searchName);
    }

    /**
     * Returns false for a null word or while a recording thread exists. The Handler binds to the
     * calling thread's Looper, and an interrupt inside the 50 ms delay clears recordingThread so
     * the deferred start is skipped.
     */
    public boolean startListening(int timeout, String word) {
        if (word == null)
            return false;
        // expectedWord is overwritten even when a recording already exists and false is returned.
        expectedWord = normalize(word);
        if (null != recordingThread)
            return false;

        recordingThread = new RecordingThread(timeout);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (recordingThread != null) {
                    try {
                        recordingThread.start();
                    } catch (Exception ex) {
                    }
                }
            }
        }, 50);
        return true;
    }

    public boolean stopListening() {
        // The hypothesis is read only after the join, once the thread has called endUtt, so it
        // covers the whole utterance.
        boolean result = interruptRecording();
        if (result) {
            Hypothesis hypothesis = decoder.hyp();
            mainHandler.post(new HypothesisNotifier(hypothesis, true));
        }
        return result;
    }

    /**
     * Interrupts the thread and waits for it to stop the recorder and end the utterance, posting
     * no result; returns false when none is running.
     */
    public boolean interruptRecording() {
        if (null == recordingThread)
            return false;
        try {
            recordingThread.interrupt();
            recordingThread.join();
        } catch (InterruptedException e) {

            // Restores the waiting thread's interrupt flag; recordingThread is still cleared
            // below.
            Thread.currentThread().interrupt();
        }
        recordingThread = null;
        return true;
    }


    private final class RecordingThread extends java.lang.Thread {
        private int maxFrames;
        private int remainingFrames;

        RecordingThread(int timeout) {
            // maxFrames counts samples, not milliseconds: a 5000 ms timeout at 16000 Hz gives
            // 80000, and -1 turns the timeout off.
            if (timeout != -1)
                this.maxFrames = timeout * sampleRate / 1000;
            else
                this.maxFrames = -1;
            remainingFrames = maxFrames;
        }

        @Override
        public void run() {
            IOException exception = new IOException(
                    "Failed to start recording. Microphone might be already in use.");
            boolean recording = true;
            try {
                recorder.startRecording();
            } catch (Exception ex) {
                try {
                    recorder.release();
                } catch (Exception aex) {
                }
                recording = false;
            }

            // A recorder still stopped after startRecording is treated as the same failure as an
            // exception.
            if (recording && recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                recorder.stop();
                recording = false;
            }

            if (!recording) {
                mainHandler.post(new ErrorNotifier(exception));
                return;
            }

            clearRawLogs(SpeechRecognizer.this);

            try {
                decoder.startUtt();
            } catch (Exception ex) {
                recorder.stop();
                IOException exx = new IOException("Decoder startUtt error. " + ex.toString());
                mainHandler.post(new ErrorNotifier(exx));
                return;
            }

            int bufferSize = SpeechRecognizer.this.bufferSize;
            short[] buffer = new short[bufferSize];

            boolean inSpeech = decoder.getInSpeech();

            int read = recorder.read(buffer, 0, buffer.length);

            while (!interrupted()
                    && ((maxFrames == -1) || (remainingFrames > 0))) {

                read = recorder.read(buffer, 0, buffer.length);
                // Any negative read is an error code (-1 is only the generic one).
                if (read < 0) {
                    break;
                }

                if (read > 0) {

                    decoder.processRaw(buffer, read, false, false);
                    // A state change is posted once per transition, not once per buffer.
                    if (decoder.getInSpeech() != inSpeech) {
                        inSpeech = decoder.getInSpeech();
                        mainHandler.post(new SpeechStateNotifier(inSpeech));
                    }
                    // While speech is heard the countdown restarts, so the timeout measures
                    // silence after the last speech.
                    if (inSpeech)
                        remainingFrames = maxFrames;
                    Hypothesis hypothesis = decoder.hyp();
                    mainHandler.post(new HypothesisNotifier(hypothesis, false));
                }

                if (maxFrames != -1)
                    remainingFrames -= read;
            }
            recorder.stop();

            decoder.endUtt();

            // Drops every callback still queued on the main handler, including undelivered partial
            // results, before the timeout is posted; the final result from stopListening is posted
            // after the join and survives.
            mainHandler.removeCallbacksAndMessages(null);

            // A timeout is reported only when the countdown ran out, not after an interrupt or a
            // failed read.
            if ((maxFrames != -1) && (remainingFrames <= 0))
                mainHandler.post(new TimeoutNotifier());
        }
    }

    private abstract class ListenerNotifier implements Runnable {
        public void run() {
            RecognitionListener[] ls;

            // Iterates over a copy, so a listener that adds another during its callback does not
            // disturb the loop.
            ls = listeners.toArray(new RecognitionListener[0]);
            for (RecognitionListener listener : ls)
                notifyListener(listener);
        }

        protected abstract void notifyListener(RecognitionListener listener);
    }

    private class TimeoutNotifier extends ListenerNotifier {
        protected void notifyListener(RecognitionListener listener) {
            listener.onTimeout();
        }
    }

    private class ErrorNotifier extends ListenerNotifier {
        private final Exception exception;

        ErrorNotifier(Exception exception) {
            this.exception = exception;
        }

        protected void notifyListener(RecognitionListener listener) {
            listener.onError(exception);
        }
    }

    private class SpeechStateNotifier extends ListenerNotifier {
        private final boolean inSpeech;

        SpeechStateNotifier(boolean inSpeech) {
            this.inSpeech = inSpeech;
        }

        protected void notifyListener(RecognitionListener listener) {
            if (inSpeech)
                listener.onBeginningOfSpeech();
            else
                listener.onEndOfSpeech();
        }
    }

    private class HypothesisNotifier extends ListenerNotifier {
        protected final Hypothesis result;
        private final boolean isFinal;

        HypothesisNotifier(Hypothesis result, boolean isFinal) {
            this.result = result;
            this.isFinal = isFinal;
        }

        protected void notifyListener(RecognitionListener listener) {
            if (isFinal) {
                listener.onResult(result);
                // Audio is copied only for a final result whose text is non-null and
                // non-empty, after the listener has been called.
                if (result != null) {
                    String note = result.getHypstr();
                    if (note != null && !note.equals(""))
                        saveAudio(SpeechRecognizer.this, note);
                }
            } else
                listener.onPartialResult(result);
        }
    }

}
