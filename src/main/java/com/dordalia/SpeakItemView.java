/*
 * Renders one practice row for an EntryProWord and turns taps into calls on the hosting context
 * when it implements SpeakItemListener. bind copies the word's text, stars and favorite flag into
 * the views and picks one of three layouts from the word's character value: 0 for a numbered item,
 * 1 for a line the user speaks, 2 for a line another person speaks. The recording flag lives on
 * the word rather than on the view, so a row bound again restores its speaker animation.
 */
package com.dordalia;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.entry.EntryProWord;

public class SpeakItemView extends LinearLayout {
    public static final String TAG = SpeakItemView.class.getSimpleName();
    private final Context ctx;
    private EntryProWord word;
    private TextView sentenceEn;
    private TextView sentenceLocal;
    private MySpeaker speaker;
    private TextView proText;
    private TextView proPosText;
    private ImageView playSoundButton;
    private ImageView yourSoundButton;
    /**
     * Stays -1 until bind runs; it is handed back to the listener as this row's index.
     */
    private int position = -1;
    private TextView personText;
    private ImageView favoriteButton;
    private ImageView firstStar;
    private ImageView secondStar;
    private ImageView thirdStar;
    private ImageView fourthStar;
    private ImageView fifthStar;
    /**
     * Set by bind even when the word is null; the row, recording, playback and replay handlers
     * return early while it is false.
     */
    private boolean active;
    /**
     * Colour that setSentenceColor(-1) restores.
     */
    int defaultTextColor;
    View recognizeFrame;
    View marginLeft;

    public SpeakItemView(final Context context) {
        super(context);
        inflate(context, R.layout.layout_speak_item, this);
        ctx = context;

        // The speaker uses the app's main colour while idle, and fixed values for its active and
        // wave colours.
        int checkingColor = context.getResources().getColor(R.color.main);

        defaultTextColor = context.getResources().getColor(R.color.black_text_color_light);
        recognizeFrame = findViewById(R.id.frm_recognize);
        marginLeft = findViewById(R.id.txt_margin_left);
        sentenceEn = (TextView) findViewById(R.id.txt_sentence_en);
        sentenceLocal = (TextView) findViewById(R.id.txt_sentence_local);
        proText = (TextView) findViewById(R.id.txt_pro);
        proPosText = (TextView) findViewById(R.id.txt_pro_pos);
        personText = (TextView) findViewById(R.id.txt_person);
        playSoundButton = (ImageView) findViewById(R.id.img_play_sound);
        yourSoundButton = (ImageView) findViewById(R.id.img_your_sound);
        speaker = (MySpeaker) findViewById(R.id.speaker);

        speaker.normalColor = checkingColor;
        speaker.activeColor = 0xffe62e2e;
        speaker.updateViews();

        speaker.waveColor = 0xffe62e2e;
        speaker.updateViews();

        speaker.updateViews();

        findViewById(R.id.ln_background).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!active)
                    return;

                // Characters 0 and 1 are lines the user records, so a row tap goes to the
                // recording frame; character 2 and any other value play audio instead.
                if (word.getCharacter() == 1 || word.getCharacter() == 0)
                    recognizeFrame.performClick();
                else
                    playSoundButton.performClick();
            }
        });

        recognizeFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!active)
                    return;

                // While the host is not idle, a tap only cancels: this word's flag is cleared and
                // the listener is told to stop, whichever row was recording.
                if (!BaseActivityPro.isIdle()) {
                    word.setRecording(false);
                    stopRecordingAndNotify(SpeakItemView.this);
                    return;
                }

                // The flag is toggled before the listener is called, and each failed start turns
                // it back off so it does not stay true without a running recognizer.
                word.setRecording(!word.isRecording());

                if (word.isRecording()) {
                    if (context instanceof SpeakItemListener) {
                        if (((SpeakItemListener) context).startRecognition(word))
                            speaker.startAnimation();
                        else
                            word.setRecording(false);
                    } else
                        word.setRecording(false);
                } else
                    stopRecordingAndNotify(SpeakItemView.this);
            }
        });

        playSoundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!active)
                    return;

                if (!BaseActivityPro.isIdle()) {
                    word.setRecording(false);
                    stopRecordingAndNotify(SpeakItemView.this);
                    return;
                }

                // Playback runs 100 ms after the tap through a Handler on the click thread;
                // character 2 rows play by this row's index, the others play the word's own audio.
                if (context instanceof SpeakItemListener) {
                    // delay
                    android.os.Handler handler = new android.os.Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (word.getCharacter() == 2)
                                ((SpeakItemListener) context).playAtPosition(position);
                            else
                                ((SpeakItemListener) context).playWordAudio(word);

                        }
                    }, 100);

                }
            }
        });

        yourSoundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!active)
                    return;

                if (!BaseActivityPro.isIdle()) {
                    word.setRecording(false);
                    stopRecordingAndNotify(SpeakItemView.this);
                    return;
                }

                // bind shows this button only for character 0 and 1 words that already have stars;
                // the listener gets a null Handler.
                if (context instanceof SpeakItemListener)
                    ((SpeakItemListener) context).playPronunciation(position, null);
            }
        });

        firstStar = (ImageView) findViewById(R.id.img_star1);
        secondStar = (ImageView) findViewById(R.id.img_star2);
        thirdStar = (ImageView) findViewById(R.id.img_star3);
        fourthStar = (ImageView) findViewById(R.id.img_star4);
        fifthStar = (ImageView) findViewById(R.id.img_star5);

        favoriteButton = (ImageView) findViewById(R.id.im_favorite);
        favoriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other handlers this one does not check active; the new flag goes to
                // the word, then to the icon, then to storage through updateItSelfToFavDB.
                word.setFavorite(!word.isFavorite());
                if (word.isFavorite())
                    favoriteButton.setImageResource(R.drawable.star_on);
                else
                    favoriteButton.setImageResource(R.drawable.star_off);

                word.updateItSelfToFavDB(ctx);
            }

        });

    }

    /**
     * Static helper shared by the click handlers; it does nothing when the context is not a
     * SpeakItemListener.
     */
    static void stopRecordingAndNotify(SpeakItemView self) {
        if (self.ctx instanceof SpeakItemListener) {
            ((SpeakItemListener) self.ctx).stopRecording();
        }
    }

    public void setSentenceColor(int c) {
        // -1 acts as a sentinel that restores the default text colour and also stops the speaker
        // animation, while any other value only recolours the sentence.
        if (c == -1) {
            sentenceEn.setTextColor(defaultTextColor);
            speaker.stopAnimation();
        } else
            sentenceEn.setTextColor(c);
    }

    public void bind(EntryProWord word, int position, boolean active) {
        this.active = active;

        // A null word leaves the previous word, position and views untouched, with only active
        // updated.
        if (word == null)
            return;

        this.word = word;
        this.position = position;
        sentenceEn.setText(word.getName_display());
        sentenceLocal.setText(word.getMean());
        proText.setText(word.getPro());

        // Both optional buttons start hidden and only the branches that need them show them again.
        yourSoundButton.setVisibility(GONE);

        favoriteButton.setVisibility(GONE);

        if (word.getCharacter() == 0) {
            proPosText.setVisibility(View.VISIBLE);
            marginLeft.setVisibility(GONE);
            recognizeFrame.setVisibility(VISIBLE);
            sentenceLocal.setVisibility(View.VISIBLE);
            // Shows a 1-based number, so position 0 is labelled 1.
            proPosText.setText(position + 1 + "");

            personText.setVisibility(GONE);

            if (word.getStar() > 0)
                yourSoundButton.setVisibility(VISIBLE);

            favoriteButton.setVisibility(VISIBLE);
            if (word.isFavorite())
                favoriteButton.setImageResource(R.drawable.star_on);
            else
                favoriteButton.setImageResource(R.drawable.star_off);

        } else if (word.getCharacter() == 1) {
            proPosText.setVisibility(GONE);
            marginLeft.setVisibility(VISIBLE);
            recognizeFrame.setVisibility(VISIBLE);
            sentenceLocal.setVisibility(View.GONE);
            // Character 1 and 2 rows use 15 sp text; the character 0 branch sets no size.
            sentenceEn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            if (word.getStar() > 0)
                yourSoundButton.setVisibility(VISIBLE);
            playSoundButton.setVisibility(View.GONE);

            personText.setVisibility(VISIBLE);
            personText.setText("You speak");
        } else if (word.getCharacter() == 2) {
            proPosText.setVisibility(GONE);
            marginLeft.setVisibility(VISIBLE);
            recognizeFrame.setVisibility(GONE);
            sentenceLocal.setVisibility(View.GONE);
            sentenceEn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            playSoundButton.setVisibility(View.VISIBLE);
            playSoundButton.setImageResource(R.drawable.go);
            personText.setVisibility(VISIBLE);
            personText.setText(word.getPerson() + " speak");
        }

        findViewById(R.id.ln_star).setVisibility(View.VISIBLE);

        // Each star is selected when the word's star count reaches its rank; a count of 3 selects
        // the first three, and 0 or less selects none.
        firstStar.setSelected(this.word.getStar() >= 1);
        secondStar.setSelected(this.word.getStar() >= 2);
        thirdStar.setSelected(this.word.getStar() >= 3);
        fourthStar.setSelected(this.word.getStar() >= 4);
        fifthStar.setSelected(this.word.getStar() >= 5);

        // The animation follows the word's flag, so a row bound to a word that is still recording
        // animates again.
        if (word.isRecording()) {
            speaker.startAnimation();
        } else
            speaker.stopAnimation();
    }

}
