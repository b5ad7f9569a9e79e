/*
 * Shared base for screens that listen to the user saying lesson words. onCreate reads the lesson
 * and words from the launching intent and opens the session database, speech helper and cue
 * sounds. Once the record permission is held, initRecognizerAsync restores each word's saved
 * progress and builds the recognizer on a worker thread, then reports back on the UI thread
 * through onRecognitionFinished. Recognizer callbacks are routed to hooks that subclasses
 * override. finish() saves the lesson on a worker thread before releaseAll tears everything down,
 * and locks on the interned literals "LibDB" and "BaseActivityPro" keep setup and teardown from
 * overlapping.
 */
package com.dordalia;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvetra.bibo.R;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.entry.EntryProLesson;
import com.elvetra.libs.entry.EntryProWord;
import com.elvetra.libs.ads2.AppPrefs;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;

///////////////////////////////////////////////////////////
/// Base class of voice recognition screens.
//////////////////////////////////////////////////////////

public abstract class BaseActivityPro extends Activity implements RecognitionListener, SpeakItemListener {

    /**
     * Static, so it is shared by every screen of this class and its subclasses. isIdle treats 0 as
     * idle, ConversationStepListener keeps playback going only while it is 1, and onCreate resets
     * it to 0.
     */
    protected static int state = 0;

    /**
     * Ends the screen through finishActivity, which skips the saving override of finish(), unless
     * it is already destroyed. It then closes the database and speech helper and tears down the
     * recognizer and sound players. The players are nulled so the play methods skip them
     * afterwards.
     */
    static void releaseAll(BaseActivityPro self) {
        if (!self.isDestroyed()) self.finishActivity();
        // Under the lock of the word progress in initRecognizerAsync, so a setup still reading
        // the words does not lose its database halfway.
        synchronized ("LibDB") {
            if (self.database != null) self.database.close();
        }
        if (self.helper != null) self.helper.shutdownTts();
        synchronized ("BaseActivityPro") {
            if (self.recognizer != null) {
                self.recognizer.interruptRecording();
                self.recognizer.release();
            }
            if (self.startSound != null) {
                // Each release is wrapped on its own, so one failing player does not stop the
                // others from being released and nulled.
                try {
                    self.startSound.release();
                } catch (Exception e) {
                    // Ignore
                }
                self.startSound = null;
            }
            if (self.rightSound != null) {
                try {
                    self.rightSound.release();
                } catch (Exception e) {
                    // Ignore
                }
                self.rightSound = null;
            }
            if (self.failSound != null) {
                try {
                    self.failSound.release();
                } catch (Exception e) {
                    // Ignore
                }
                self.failSound = null;
            }
        }
    }

    /**
     * Reads the static state under the lock that releaseAll and the recognizer setup use, and
     * reports true only while it is 0.
     */
    public static boolean isIdle() {
        boolean idle;
        synchronized ("BaseActivityPro") {
            idle = state == 0;
        }
        return idle;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The instance state is intentionally not saved.
    }

    @Override
    public void finish() {
        // The dialog stays up until the background save is done, and the screen is only really
        // closed by releaseAll calling finishActivity.
        showProgress(getString(R.string.saving));
        stopRecording();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A screen closed from onCreate for want of a lesson has nothing to save.
                if (lesson != null) {
                    database.saveLesson(lesson);
                    database.updateCategory(lesson.getCate_id());
                }
                BaseActivityPro.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the screen is already finishing by another path, the work is left to
                        // onDestroy, which also calls releaseAll.
                        if (isFinishing()) return;
                        dismissProgress();
                        BaseActivityPro.releaseAll(BaseActivityPro.this);
                    }
                });
            }
        }).start();
    }

    /**
     * Name of the dictionary folder inside the synced assets that initRecognizerAsync passes to
     * the builder, so it must be set before that runs.
     */
    protected String dictName;

    protected com.elvetra.libs.db.SessionHelper database;

    protected com.elvetra.libs.common.SpeechHelper helper;

    /**
     * Grammar registered under MENU_SEARCH when the recognizer is built and appended to setup
     * error messages, so it must be set before initRecognizerAsync.
     */
    protected String grammar = "";

    protected EntryProWord currentWord = null;

    int counter = 0;

    /**
     * Token that WordPlayTask and ConversationStepListener capture when they are created and
     * compare when they run. Changing it makes every pending one of them do nothing.
     */
    protected int generation = 0;

    private ProgressDialog progressDialog = null;

    /**
     * Name under which the grammar search is added and then selected.
     */
    protected static final String MENU_SEARCH = "menu";

    /* Recognition object */
    protected SpeechRecognizer recognizer;

    protected ListView listView;
    protected TextView textView;
    protected MediaPlayer startSound;
    protected MediaPlayer rightSound;
    protected MediaPlayer failSound;

    AudioManager audioManager;
    /**
     * Volume that the completion wrapper in playAudio sets back when playback ends.
     */
    int savedVolume;

    ///
    /// UI elements and lesson info
    ///
    protected EntryProLesson lesson;
    /**
     * Words from the "entries" extra. initRecognizerAsync overwrites their star, counts and
     * favourite flag with saved progress.
     */
    protected ArrayList<EntryProWord> words;
    protected WordListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = 0;

        SpeechRecognizer.loadReplacements(this);
        // The lesson comes from the "entry" extra and the words from "entries". The screen closes
        // at once only when both are missing, and this happens before the database or helper
        // exist, so finish and releaseAll must cope with them being null.
        lesson = (EntryProLesson) getIntent().getSerializableExtra("entry");
        words = (ArrayList<EntryProWord>) getIntent().getSerializableExtra("entries");
        if (words == null && lesson == null) {
            finish();
            return;
        }

        database = new com.elvetra.libs.db.SessionHelper(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        helper = new com.elvetra.libs.common.SpeechHelper(this);

        // Each cue sound is created on its own at volume 0.4 on both channels. A failure leaves
        // only that player null, and the play methods skip null players.
        try {
            startSound = MediaPlayer.create(this, R.raw.recog_start);
            startSound.setVolume(0.4f, 0.4f);
        } catch (Exception ignored) {
            startSound = null;
        }

        try {
            rightSound = MediaPlayer.create(this, R.raw.answer_right);
            rightSound.setVolume(0.4f, 0.4f);
        } catch (Exception ignored) {
            rightSound = null;
        }

        try {
            failSound = MediaPlayer.create(this, R.raw.answer_fail);
            failSound.setVolume(0.4f, 0.4f);
        } catch (Exception ignored) {
            failSound = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A screen destroyed without the saving finish(), e.g. on rotation, is released here too.
        releaseAll(this);
    }

    protected boolean hasRecordPermission() {
        // Returns true only if the permission is already granted. Otherwise it asks for it with
        // request code 1 and returns false, and the answer arrives in onRequestPermissionsResult.
        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Request
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    1);
            return false;
        }
        return true;
    }

    private short[] loadAudioSamples(String name) throws IOException {
        // Looks for my_audio/<normalized name>.raw under the external cache directory.
        String replacement = SpeechRecognizer.normalize(name);
        File cache = getExternalCacheDir();
        // Returns null when there is no external cache, no file, a read failure or no more than
        // 200 bytes, and callers treat null as nothing to play.
        if (cache == null) return null;
        File raw = new File(cache, "my_audio" + File.separator + replacement + ".raw");
        if (raw.exists()) {
            InputStream inputStream = new FileInputStream(raw);
            byte[] bytes = null;
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                IOUtils.copy(inputStream, outputStream);
                bytes = outputStream.toByteArray();
            } catch (Exception ignored) {
                bytes = null;
            }
            try {
                inputStream.close();
            } catch (Exception ignored) {

            }
            // The last 200 bytes of the file are not audio samples
            if (bytes == null || bytes.length <= 200) return null;
            // Example: a 1000-byte file keeps 800 bytes, read as 400 little-endian 16-bit samples.
            // With 801 kept bytes, the short view still yields 400 and the lone last byte is
            // dropped.
            byte[] newBytes = new byte[bytes.length - 200];
            System.arraycopy(bytes, 0, newBytes, 0, bytes.length - 200);
            ShortBuffer shorts = ByteBuffer.wrap(newBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            short[] res = new short[shorts.limit()];
            shorts.get(res);
            return res;
        }
        return null;
    }

    protected PlaybackController player;

    private void finishActivity() {
        super.finish();
    }

    protected void playRightSound() {
        try {
            if (rightSound != null) rightSound.start();
        } catch (Exception ignored) {
        }
    }

    protected void playFailSound() {
        try {
            if (failSound != null) failSound.start();
        } catch (Exception ignored) {
        }
    }

    protected void playAudio(String text, final Callback callback) {
        short[] samples = null;
        try {
            samples = loadAudioSamples(text);
        } catch (IOException ex) {
            // Ignore
        }
        // With no recorded audio the callback runs at once, so callers carry on as if playback had
        // finished.
        if (samples == null) {
            callback.onDone();
            return;
        }
        // Only one PlaybackController plays at a time, and the previous one is stopped first.
        if (player != null) player.stop();
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: a maximum of 15 and a current volume of 5 give savedVolume 7 (15 / 2) and a
        // boost to 11 (7 × 1.6, truncated). 7 is what the completion wrapper sets back.
        if (savedVolume < maxVol / 2) savedVolume = maxVol / 2;
        int vol = (int) (savedVolume * 1.6f);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
        // The wrapper restores the volume before passing completion on, and tolerates a null outer
        // callback.
        player = new PlaybackController(samples, new Callback() {
            @Override
            public void onDone() {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                if (callback != null) callback.onDone();
            }
        });
        player.start();
    }

    protected void playStartSoundDelayed() {
        // The Handler posts to the calling thread's looper 500 ms later. A screen that has started
        // finishing in the meantime plays nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                try {
                    if (startSound != null) startSound.start();
                } catch (Exception ignored) {

                }
            }
        }, 500);

    }

    /**
     * Needs lesson to be non-null, because the worker reads its id and category at once. Word sync
     * and recognizer build run off the UI thread behind a progress dialog. The UI thread then
     * shows any error, calls onRecognitionFinished, refreshes the list and hides the dialog.
     */
    protected void initRecognizerAsync() {
        if (isFinishing()) return;
        showProgress(getString(R.string.processing));
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.elvetra.libs.db.SessionHelper db = database;
                ArrayList<EntryProWord> list = words;
                int id = lesson.getId();
                int cateId = lesson.getCate_id();
                if (list != null && list.size() != 0) {
                    // Restore the saved progress of each word and store the words not saved yet
                    synchronized ("LibDB") {
                        // Counts are zeroed first, so words without a saved match start from
                        // nothing instead of keeping the values from the intent.
                        for (EntryProWord word : list) {
                            word.setStar(0);
                            word.setNum_correct(0);
                            word.setNum_incorrect(0);
                        }
                        ArrayList<EntryProWord> saved = db.getWords(false, id, cateId);
                        for (EntryProWord word : list) {
                            boolean found = false;
                            for (EntryProWord savedWord : saved) {
                                // A word matches when the saved name equals its word text, and the
                                // first match wins. Unmatched words are inserted with the zeroed
                                // counts.
                                if (savedWord.getName().equals(word.getWord())) {
                                    word.setStar(savedWord.getStar());
                                    word.setNum_correct(savedWord.getNum_correct());
                                    word.setNum_incorrect(savedWord.getNum_incorrect());
                                    word.setFavorite(savedWord.isFavorite());
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) db.insertWord(word);
                        }
                    }
                }

                String message = null;
                // Held for the whole setup so releaseAll cannot cancel or shut down a half-built
                // recognizer. A screen destroyed meanwhile has been released and gets none.
                synchronized ("BaseActivityPro") {
                    RecognizerBuilder setup = null;
                    boolean libLoaded = true;
                    try {
                        // A missing native library surfaces here as UnsatisfiedLinkError. No
                        // recognizer is built and the message becomes "Lib not found".
                        setup = RecognizerBuilder.create();
                    } catch (UnsatisfiedLinkError ex) {
                        libLoaded = false;
                        message = "Lib not found";
                        StorageUtil.logException("BaseActivityPro_so", ex.toString(), BaseActivityPro.this);
                    }
                    if (libLoaded && !isDestroyed()) {
                        try {
                            // Syncs the bundled assets to storage. The builder then gets the
                            // en-us-ptm model folder, the dictName folder and a cache "audio"
                            // folder for raw logs.
                            File assetsDir = new Assets(BaseActivityPro.this).syncAssets();
                            File audioDir = new File(getExternalCacheDir(), "audio");
                            audioDir.mkdirs();
                            setup.setHmmDirectory(new File(assetsDir, "en-us-ptm"));
                            setup.setDictDirectory(new File(assetsDir, dictName));
                            setup.setRawLogDirectory(audioDir);
                            recognizer = setup.build();
                            recognizer.addListener(BaseActivityPro.this);
                            recognizer.addGrammarSearch(MENU_SEARCH, grammar);
                            recognizer.setSearch(MENU_SEARCH);
                        } catch (Exception ex) {
                            // Any setup failure leaves recognizer null. The message includes the
                            // grammar being listened for.
                            if (recognizer != null) {
                                // A recognizer that was built before the failure, for example when
                                // adding the grammar throws, is stopped and released before the
                                // field is cleared.
                                recognizer.stopListening();
                                recognizer.release();
                            }
                            recognizer = null;
                            String text = ex.toString();
                            StorageUtil.logException("BaseActivityPro",
                                    (lesson != null ? lesson.getName() + "\n" + text : text) + "\n" + grammar,
                                    BaseActivityPro.this);
                            message = ex.toString() + "\n" + grammar;
                        }
                    }
                }

                final String error = message;
                BaseActivityPro.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        if (error != null) {
                            // Errors mentioning ENOSPC, no space left on device, get the
                            // not-enough-space message. Any other error text is shown as it is.
                            if (error.contains("ENOSPC")) {
                                StorageUtil.showMessageDialog(R.string.not_enough_space, BaseActivityPro.this);
                            } else {
                                StorageUtil.showTextDialog(error, BaseActivityPro.this);
                            }
                        }
                        // Runs after a failure too, so overrides must cope with a null recognizer.
                        BaseActivityPro.this.onRecognitionFinished();
                        refreshAdapter();
                        dismissProgress();
                    }
                });
            }
        }).start();
    }

    protected void refreshAdapter() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    protected void showProgress(String message) {
        // Keeps at most one dialog. A request made while one is showing keeps the existing dialog
        // and its message.
        if (isFinishing()) return;
        if (progressDialog != null && progressDialog.isShowing()) return;
        try {
            progressDialog = new ProgressDialog(this);
        } catch (Exception e) {
            return;
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // Ignore
            }
            // Nulled so that the next showProgress creates a fresh dialog.
            progressDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 matches hasRecordPermission. A grant starts the recognizer
                    // setup, while a denial or cancel goes through the saving finish().
                    initRecognizerAsync();
                } else {
                    finish();
                }
            }
        }
    }

    protected void onRecognitionFinished() {

    }

    @Override
    public void onResult(Hypothesis hypothesis) {
        onRecognitionResult(hypothesis);
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onTimeout() {
        // A timeout goes to onNoMatch and the end of speech to onIdle, so subclasses override
        // those hooks instead of the listener methods.
        onNoMatch();
    }

    @Override
    public void onEndOfSpeech() {
        onIdle();
    }

    /** Recognition failed to start or run. */
    @Override
    public void onError(Exception error) {
    }

    /** Final hypothesis, null when nothing was recognised. */
    public void onRecognitionResult(Hypothesis hypothesis) {
    }

    @Override
    public void onPartialResult(Hypothesis hypothesis) {
    }

    /** Listening timed out. */
    public void onNoMatch() {
    }

    /** Speech ended. */
    public void onIdle() {
    }

    protected int computeTimeout(String text) {
        // 4000 ms base, plus 50 ms per word at speaking difficulty 1 or below or 200 ms otherwise,
        // but only for three or more words, capped at 30000. Example: four words give 4200 or
        // 4800, and two words give 4000.
        if (text == null) return 4000;
        String[] arrWords = text.split(" ");
        int timeout = 4000;
        if (arrWords.length >= 3) {
            timeout += (AppPrefs.getSpeakingDifficulty(this) <= 1 ? (arrWords.length * 50) : (arrWords.length * 200));
        }
        return timeout > 30000 ? 30000 : timeout;
    }
}
