/*
 * Builds one word's tile on the lesson scene by inflating a layout that holds the word image, a
 * star row and a hidden sound button, and keeps the word model and listener the tile reports to.
 * The frame stores the tile's base left margin and slide delta here, and its layout pass reads
 * them to move the tile. After enableSoundPlayback, the sound button is shown and a tap on it asks
 * the listener, as LessonRecordableActivity, to speak the word.
 */
package com.elvetra.bibo.modules.lesson.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvetra.bibo.R;
import com.elvetra.bibo.contract.Marker;
import com.elvetra.bibo.modules.lesson.models.WordModel;

public class WordObjectItemView extends FrameLayout {

    private ImageView image;
    private ImageView soundButton;
    /**
     * The left margin in pixels given when the tile was first placed. The frame returns the tile
     * to this margin when words slide back.
     */
    private int baseLeft = 0;
    /**
     * The largest leftward slide in pixels, already scaled to the screen by the frame.
     */
    private int delta = 0;

    private WordObjectStarView starView;
    private FrameLayout parentBox;
    private Marker listener;

    private WordModel wordModel;

    /**
     * A tap does nothing unless both the listener and the word model are set by then. Calling this
     * again replaces the earlier click handler.
     */
    public void enableSoundPlayback()
    {
        soundButton.setVisibility(VISIBLE);
        soundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && wordModel != null) {
                    ((LessonRecordableActivity) listener).speakWord(wordModel);
                }
            }
        });
    }

    public int getBaseLeft() {
        return baseLeft;
    }

    public int getDelta() {
        return delta;
    }

    public ImageView getImage() {
        return image;
    }

    public void setBaseLeft(int baseLeft) {
        this.baseLeft = baseLeft;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    public void setListener(Marker listener) {
        this.listener = listener;
    }

    public void setWordModel(WordModel wordModel) {
        this.wordModel = wordModel;
    }

    public WordObjectStarView getStarView() {
        return starView;
    }

    public WordObjectItemView(Context context) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.view_object_item, this);
        image = view.findViewById(R.id.imgObjectItem);
        starView = view.findViewById(R.id.boxObjectStar);
        parentBox = view.findViewById(R.id.boxObjectParent);
        soundButton = view.findViewById(R.id.objectPlaySound);
        // The button stays hidden until enableSoundPlayback runs, which the frame does only for
        // words with stars.
        soundButton.setVisibility(GONE);
    }
}
