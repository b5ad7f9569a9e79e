/*
 * Runs a two-speaker dialogue lesson where the learner says one speaker's lines, scored by
 * pocketsphinx speech recognition. The other lines play either as a timed segment of one lesson
 * audio file or through playAudio. onCreate drops introduction lines, finds the two speakers, and
 * builds the list, the JSGF grammar and the media player. onResume then marks each line with
 * character 2 (the chosen speaker) or 1 (the other), using saved preferences. An integer state and
 * a generation counter steer playback: stopRecording sets state to 0 and bumps generation, so any
 * timer or callback that captured an older generation does nothing. A recognition scoring above
 * zero moves on to the next line through playFromPosition; a zero score stops everything and shows
 * a toast.
 */
package com.dordalia;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetra.bibo.R;
import com.elvetra.libs.SettingSpeakingConversationActivity;
import com.elvetra.libs.common.AdHelper;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.entry.EntryProWord;
import com.elvetra.libs.ads2.AppPrefs;

import edu.cmu.pocketsphinx.Hypothesis;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Dialogue screen built on BaseActivityPro, which supplies lesson, words, adapter, recognizer,
 * state and generation.
 */
public class ActivityProConversation extends BaseActivityPro {
    TextView headerText;
    ImageView playButton;
    /**
     * Index into words of the line being played or recognized; -1 before the first one, and
     * success continues at currentIndex + 1.
     */
    int currentIndex = -1;
    /**
     * Holds exactly two names once onCreate passes its check; the speaking-person preference 0
     * selects index 0.
     */
    ArrayList<String> persons;
    String currentPerson;
    /**
     * One player for the whole lesson mp3; each line plays as a segment by seeking to its start
     * time, and finish releases it.
     */
    MediaPlayer mediaPlayer;
    /**
     * Set once the lesson audio is prepared; until then playWord leaves the player alone.
     */
    boolean mediaPrepared = false;
    /**
     * The best partial score of the current attempt.
     */
    int bestPartialScore = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // dictName is chosen before super.onCreate, so it is already set when lesson and words are
        // checked right after. Two package names select a different dictionary string resource.
        if (getPackageName().equals("elvetra.co.hoctienganhv2") || getPackageName().equals("elvetra.co.hoctienganh")) {
            dictName = getString(R.string.en_study_lesson_dic);
        } else
            dictName = getString(R.string.audio_lesson_dic);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_conversation);
        // With no lesson or no lines, the error message's handler finishes the activity, and the
        // early return keeps the rest of setup from running.
        if (lesson == null || words == null || words.size() == 0) {
            StorageUtil.showMessageWithHandler(R.string.error_occur, ActivityProConversation.this, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    ActivityProConversation.this.finish();
                    return false;
                }
            }));
            return;
        }
        ArrayList<EntryProWord> words = this.words;
        ArrayList<String> persons = new ArrayList<>();
        // Removes every line whose speaker is "introduce" in any letter case; the local list is
        // the same object as this.words, so the field shrinks too. The i-- re-checks the index
        // that the next line shifts into: for [introduce, A, B], removing index 0 sets i to -1, so
        // the loop checks A next at index 0.
        for (int i = 0; i < words.size(); i++) {
            if (words.get(i).getPerson().toLowerCase(Locale.ENGLISH).equals("introduce")) {
                words.remove(i);
                i--;
            }

        }
        // The first two distinct speakers of the dialogue
        if (words.size() > 0)
            persons.add(words.get(0).getPerson());
        // The scan stops at the first speaker that differs from the first line's. If the whole
        // dialogue has one speaker, persons keeps a single name (none when every line was an
        // introduction) and the check below finishes the activity.
        for (int i = 1; i < words.size(); i++) {
            if (!words.get(i).getPerson().equals(persons.get(0))) {
                persons.add(words.get(i).getPerson());
                break;
            }
        }

        this.persons = persons;
        // The scan adds at most two names, so this accepts only a dialogue with a second,
        // different speaker; otherwise an error is shown and the activity finishes.
        if (persons.size() != 2) {
            StorageUtil.showMessageWithHandler(R.string.error_occur, ActivityProConversation.this, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    ActivityProConversation.this.finish();
                    return false;
                }
            }));
            return;
        }
        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        headerText = (TextView) findViewById(R.id.txt_setting);

        // Tapping the header first stops any running playback through the play button. It then
        // bumps generation so in-flight callbacks are ignored, and opens the settings screen with
        // both names; onResume reads the chosen speaker and difficulty on return.
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaseActivityPro.isIdle())
                    playButton.performClick();
                if (ActivityProConversation.this.words == null || ActivityProConversation.this.words.size() < 2)
                    return;
                generation++;
                String[] names = ActivityProConversation.this.persons.toArray(new String[2]);
                Intent intent = new Intent(ActivityProConversation.this, SettingSpeakingConversationActivity.class);
                intent.putExtra("persons", names);
                ActivityProConversation.this.startActivity(intent);
            }
        });
        playButton = (ImageView) findViewById(R.id.btn_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 2 || state == 3) {
                    stopRecording();
                } else if (state == 1) {
                    state = 0;
                    adapter.setShowDetails(true);
                    playButton.setImageResource(R.drawable.ic_play);
                    stopRecording();
                } else {
                    if (isPlayAllEnable()) {
                        state = 1;
                        startPlayback(ActivityProConversation.this, 0);
                        adapter.setShowDetails(false);
                        adapter.clearRecording();
                        playButton.setImageResource(R.drawable.ic_pause);
                    } else
                        StorageUtil.showMessageDialog(R.string.play_all_pro_error, ActivityProConversation.this);
                }
            }
        });
        findViewById(R.id.imgMenu).setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.listview);
        findViewById(R.id.ln_speak_with).setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);

        listView.setCacheColorHint(0);
        listView.setBackgroundColor(getResources().getColor(R.color.background_color));
        // Spacer views are added as list header and footer, so list positions run one ahead of
        // indexes into words.
        View header = AppUtils.createSpacerView(this, 4);
        listView.addHeaderView(header);
        View footer = AppUtils.createSpacerView(this, 60);
        listView.addFooterView(footer);

        adapter = new WordListAdapter(this, words);
        listView.setAdapter(adapter);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        textView = (TextView) findViewById(R.id.txtTitle);
        // Called here only to set the title text from the lesson name.
        onRecognitionFinished();

        // JSGF grammar with every line plus variants missing random words
        String voiceCmdText = "";
        if (words != null && words.size() != 0) {
            // The first line goes in as is; each later line adds up to three variants with one,
            // two and three random words removed. A variant is added only if it is non-empty, and
            // each one is tried only when the previous was. This lets a partly spoken line still
            // match.
            StringBuilder builder = new StringBuilder("#JSGF V1.0;\n");
            String menuBeginText = "grammar menu;\npublic <item> = ";
            builder.append(menuBeginText + SpeechRecognizer.normalize(words.get(0).getName()));
            for (int i = 1; i < words.size(); i++) {
                String str = SpeechRecognizer.normalize(words.get(i).getName());
                builder.append(" | " + str);

                String s = removeRandomWords(str, 1);
                if (s.length() > 0) {
                    builder.append(" | " + s);

                    s = removeRandomWords(str, 2);
                    if (s.length() > 0) {
                        builder.append(" | " + s);

                        s = removeRandomWords(str, 3);
                        if (s.length() > 0)
                            builder.append(" | " + s);
                    }
                }
            }
            builder.append(" ; \n");
            voiceCmdText = builder.toString();
        }
        // grammar holds the whole text, from the "#JSGF V1.0;" header to the closing " ; ".
        grammar = voiceCmdText;

        if (words.size() == 0) {
            findViewById(R.id.txt_empty).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            AdHelper.loadBanner(this, (ViewGroup) findViewById(R.id.lnAdmob));
            // The recognizer is set up only when recording permission is already granted.
            if (hasRecordPermission())
                initRecognizerAsync();
        }
        // An existing player is reset so it can take a new data source.
        if (this.mediaPlayer == null)
            this.mediaPlayer = new MediaPlayer();
        else this.mediaPlayer.reset();
        // Lines of the other speaker play as segments only when the lesson has a non-empty mp3
        // path; the prepared event goes to PauseAfterPrepareListener.
        if (this.lesson.getMp3() != null && !this.lesson.getMp3().equals(""))
            try {
                mediaPlayer.setDataSource(this.lesson.getMp3());
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new PauseAfterPrepareListener(this));
            } catch (Exception e) {
                // The lesson audio cannot be loaded: the other speaker's lines stay silent.
                StorageUtil.showMessageDialog(R.string.error_occur, this);
            }


    }

    @Override
    protected void refreshAdapter() {
        super.refreshAdapter();
    }

    @Override
    protected void onRecognitionFinished() {
        if (words == null)
            return;
        // The title is the lesson name, or the menu_fav string when the name is empty.
        CharSequence text = lesson.getName();
        if (text.equals("")) {
            text = getString(R.string.menu_fav);
        }
        textView.setText(text);
        if (getActionBar() != null)
            setTitle(textView.getText());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter is unset when onCreate stopped at the two-speaker check.
        if (words == null || words.size() < 2 || adapter == null)
            return;
        // Clears any playback or listening left from before, such as a run started before the
        // settings screen opened.
        stopRecording();
        // Any saved value other than 0 selects the second speaker.
        int pos = AppPrefs.getSpeakingPerson(this);
        if (pos == 0)
            currentPerson = persons.get(0);
        else currentPerson = persons.get(1);
        // Character 2 marks the learner's speaker and 1 the other; isPlayAllEnable and
        // startPlayback both branch on this mark.
        for (EntryProWord word : words) {
            if (currentPerson.equals(word.getPerson()))
                word.setCharacter(2);
            else word.setCharacter(1);
        }
        int diff = AppPrefs.getSpeakingDifficulty(this);
        String[] strList = getResources().getStringArray(R.array.difficulty_array);


        // diff indexes difficulty_array, so the saved difficulty must lie within that array; the
        // same value sets how the adapter builds display names.
        headerText.setText(currentPerson + " / " + strList[diff]);
        findViewById(R.id.ln_speak_with).setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        adapter.buildDisplayNames(diff);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onRecognitionResult(Hypothesis hypothesis) {
        // Ignores results after the activity is closing or when no line is being recognized. A
        // null hypothesis is still scored, so the attempt counts and the partial best can still
        // pass.
        if (isFinishing())
            return;

        if (currentWord == null || adapter == null)
            return;
        int rs = 0;
        if (hypothesis != null) {
            String text = hypothesis.getHypstr();
            rs = scoreRecognition(text);
        } else rs = scoreRecognition(null);
        // A string literal is interned, so every block synchronized on "BaseActivityPro" in this
        // class shares one lock with the other recognition and stop paths.
        synchronized ("BaseActivityPro") {
            adapter.clearRecording();
            if (rs > 0) {
                playRightSound();
                playFromPosition(currentIndex + 1);
            } else {
                stopRecording();
                playFailSound();
                Toast.makeText(this, R.string.recognize_fail, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPartialResult(Hypothesis hypothesis) {
        // Each non-empty partial result is scored with trying 0, and only a higher score replaces
        // bestPartialScore.
        if (hypothesis != null) {
            String s = hypothesis.getHypstr();
            if (s != null && s.length() > 0) {
                if (currentWord != null) {
                    // bestPartialScore keeps the best partial score of the current attempt, and
                    // scoreRecognition uses it as a floor.
                    int rs = SpeechRecognizer.computeScore(this.currentWord.getNameId(), s, 0, getPackageName(), 0);
                    if (rs > bestPartialScore)
                        bestPartialScore = rs;
                }

            }
        }
    }

    @Override
    public void onNoMatch() {
        if (isFinishing())
            return;
        // No match and errors only stop listening; no score is recorded and no sound is played.
        recognizer.stopListening();
    }

    @Override
    public void onError(Exception error) {
        if (isFinishing())
            return;
        recognizer.stopListening();
    }

    @Override
    public void onIdle() {
    }

    @Override
    public boolean startRecognition(EntryProWord newWord) {
        // Returns false for a null line or empty text. If the recognizer is missing it shows a
        // dialog and also returns false.
        synchronized ("BaseActivityPro") {
            if (newWord == null || newWord.getName().equals(""))
                return false;
            if (recognizer == null) {
                StorageUtil.showTitledDialog(getString(R.string.error_title), getString(R.string.recognize_setup_fail), this);
                return false;
            }
            state = 2;

            playStartSoundDelayed();
            this.currentWord = newWord;
            int pos = 0;
            // Finds the line by identity rather than equals; if it is absent, currentIndex stays
            // 0.
            for (int i = 0; i < words.size(); i++) {
                if (newWord == words.get(i)) {
                    pos = i;
                    break;
                }
            }
            this.currentIndex = pos;
            // The timeout is derived from the line text, and the recognizer's own result is
            // returned.
            int timeOut = computeTimeout(newWord.getName());
            String name = newWord.getName();
            return recognizer.startListening(timeOut, name);
        }
    }

    /**
     * Computes the final score with the attempt count, then raises it to the partial best: a final
     * 40 with a partial best of 70 saves 70 as the star. The attempt count is then incremented and
     * the line saved through database.
     */
    private int scoreRecognition(String s) {
        int rs = SpeechRecognizer.computeScore(this.currentWord.getNameId(), s, this.currentWord.getTrying(), getPackageName(), 0);
        // Keep the best score seen in the partial results
        if (rs < bestPartialScore)
            rs = bestPartialScore;
        // Cleared so the next attempt does not inherit this attempt's partial best.
        bestPartialScore = 0;
        int tryTime = this.currentWord.getTrying();
        this.currentWord.setTrying(tryTime + 1);
        this.currentWord.setStar(rs);
        database.save(currentWord);
        onRecognitionFinished();
        return rs;
    }

    @Override
    public void finish() {
        // The player is released after super.finish; errors from release are ignored. Setting it
        // to null makes later playWord calls return at once.
        super.finish();
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {

            }
            mediaPlayer = null;
        }
    }

    /**
     * Steps through the dialogue line by line. An index outside words, for example one past the
     * last line after a correct answer, stops everything.
     */
    private void playFromPosition(final int position) {
        if (words == null || position < 0 || position > (words.size() - 1)) {
            stopRecording();
            return;
        }
        currentIndex = position;
        adapter.setSelectedPosition(currentIndex);
        adapter.notifyDataSetChanged();
        if (currentIndex == 0)
            listView.scrollTo(0, 0);
        else listView.smoothScrollToPosition(position + 3);
        state = 2;
        // The callback keeps the generation from when it was made. It continues to the next line
        // only if nothing stopped playback since and state is still 2.
        final Callback listener = new Callback() {
            int thisCount = generation;

            public void onDone() {
                if (thisCount != generation)
                    return;
                if (state == 2)
                    playFromPosition(currentIndex + 1);
                else stopRecording();
            }
        };


        EntryProWord word = this.words.get(currentIndex);
        if (word != null && !isFinishing()) {
            Handler handler = new Handler();
            // The line starts after a 120 ms delay through WordPlayTask, which receives the
            // continue callback.
            handler.postDelayed(new WordPlayTask(this, word, listener), 120L);
        }
    }

    @Override
    public void playWordAudio(EntryProWord word) {
        // Plays one line's audio segment with no follow-up, after stopping whatever was running.
        stopRecording();
        playWord(word, null);
    }

    @Override
    public void playPronunciation(int pos, Handler handler) {
        stopRecording();
        // Only an index past the last line is rejected; state 3 marks pronunciation playback,
        // which the play button treats as stoppable.
        if (words == null || pos > (words.size() - 1)) {
            return;
        }
        state = 3;
        playAudio(words.get(pos).getName(), new Callback() {
            @Override
            public void onDone() {

            }
        });
    }

    @Override
    public void stopRecording() {
        synchronized ("BaseActivityPro") {
            // Bumping generation makes every pending timer and callback that captured the old
            // value return without acting.
            generation++;
            state = 0;
            stopPlayback();
            if (recognizer != null)
                recognizer.stopListening();
            // No list yet when the screen closes from onCreate.
            if (adapter == null)
                return;
            adapter.setSelectedPosition(-1);
            adapter.clearRecording();
        }
    }

    private void stopPlayback() {
        // Pausing rather than stopping keeps the MediaPlayer prepared, so a later seekTo and start
        // work without preparing again.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
        if (player != null)
            player.stop();

    }

    /**
     * Home finishes the screen; every other item is also reported as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void playAtPosition(int pos) {
        stopRecording();
        playFromPosition(pos);
    }

    /**
     * Runs one step of play-all. Past either end, a click on the play button while state is 1
     * takes its state-1 branch and ends play-all.
     */
    static void startPlayback(ActivityProConversation activity, int pos) {
        if (activity.words == null || pos < 0 || pos > (activity.words.size() - 1)) {
            if (state == 1)
                activity.playButton.performClick();
            return;
        }
        activity.currentIndex = pos;
        activity.adapter.setSelectedPosition(pos);
        activity.adapter.notifyDataSetChanged();
        int start = activity.listView.getFirstVisiblePosition();
        int end = activity.listView.getLastVisiblePosition();
        int target = 0;
        if (activity.currentIndex < end && activity.currentIndex > start)
            if (activity.currentIndex != 0 && activity.currentIndex != (activity.words.size() - 1))
                target = activity.currentIndex + 2;
            else target = activity.currentIndex;
        else target = activity.currentIndex;
        activity.listView.smoothScrollToPosition(target);


        EntryProWord word = activity.words.get(activity.currentIndex);

        final Callback listener = new ConversationStepListener(activity);


        if (word != null && !activity.isFinishing()) {
            // Lines marked 1 go through playAudio with their text; the learner's lines play their
            // segment of the lesson audio. Both hand their end to ConversationStepListener.
            if (word.getCharacter() == 1)
                activity.playAudio(word.getName(), listener);
            else activity.playWord(word, listener);
        }
    }

    public static final int DEFAULT_POSITION = 0;

    /**
     * Play-all needs more than half of the character-1 lines to have a star above zero, with
     * integer division. For five such lines, 5/2 is 2, so three starred lines are needed; with
     * none at all, 0 > 0 fails.
     */
    private boolean isPlayAllEnable() {
        if (words == null)
            return false;
        int count = 0, star = 0;
        for (int j = 0; j < this.words.size(); j++) {
            if (words.get(j).getCharacter() == 1) {
                count++;
                if (words.get(j).getStar() > 0)
                    star++;
            }
        }
        return star > (count / 2);
    }

    /**
     * Plays one line as the span from start time to end time of the lesson audio, in milliseconds.
     * Returns at once once finish has released the player.
     */
    final void playWord(EntryProWord word, final Callback callback) {
        stopPlayback();
        if (mediaPlayer == null)
            return;
        int duration = word.getEndTime() - word.getStartTime();
        // Until the lesson audio is prepared the segment is silent, but its timer still runs.
        if (mediaPrepared) {
            mediaPlayer.start();
            mediaPlayer.seekTo(word.getStartTime());
        }
        // Reaching the end of the file also signals done, but only for the generation current when
        // the segment began.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            int token = generation;

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (token != generation)
                    return;
                if (callback != null)
                    callback.onDone();
            }
        });
        Handler handler = new Handler();
        // Stops the segment once its duration has passed
        Runnable run = new Runnable() {
            int token = generation;

            @Override
            public void run() {
                if (isFinishing())
                    return;
                if (token != generation)
                    return;
                stopPlayback();
                if (callback != null)
                    callback.onDone();
            }
        };
        handler.postDelayed(run, duration);
    }


    // Removes the words at count random positions (positions may repeat)
    private String removeRandomWords(String src, int count) {
        if (count <= 0)
            return src;
        String s = src;

        String[] arr = s.split(" ");
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = com.elvetra.libs.AppUtils.randomInt(0, arr.length - 1);
        }
        String rs = "";
        for (int i = 0; i < arr.length; i++) {
            boolean removed = false;
            for (int j = 0; j < count; j++) {
                if (ids[j] == i) {
                    removed = true;
                    break;
                }
            }
            if (!removed)
                rs = rs + arr[i] + " ";
        }
        return rs.trim();
    }
}
