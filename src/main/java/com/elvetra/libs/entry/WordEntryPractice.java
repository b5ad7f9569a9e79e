/*
 * Adds the practice games' own fields to the shared word entry: an id, a type, a state, a progress
 * value, a status flag, a category and an image. The display word, the spoken word and the answer
 * meaning all read the inherited word and mean. The image path method returns the stored img
 * whatever arguments it gets. Sound is reported ready at once, and favourites go to the word store
 * through a helper that is opened and closed for each call.
 */
package com.elvetra.libs.entry;

import android.content.Context;
import android.os.Handler;

import com.elvetra.libs.db.SessionHelper;

/** A word of the practice games; travels in the "entries" extra. */
public class WordEntryPractice extends WordEntryBase {
    private int id;
    private int type;
    private int state;
    private int progress;
    private boolean status;
    private String category = "";
    private String img = "";
    private String example_en = "";

    public WordEntryPractice() {
    }

    /**
     * type, state, img and example_en keep their defaults here: 0, 0 and empty strings.
     */
    public WordEntryPractice(int id, String name, String mean, String mp3, String category, boolean status, int progress) {
        this.id = id;
        this.word = name;
        this.mean = mean;
        this.mp3 = mp3;
        this.category = category;
        this.status = status;
        this.progress = progress;
    }

    public void setType(int type) { this.type = type; }
    public void setImg(String img) { this.img = img; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getExample_en() { return example_en; }

    /** The meaning shown as the answer; practice drops words without one. */
    public String getMeanNote() { return mean; }

    public String getDisplayWord() { return word; }

    public String getSoundWord() { return word; }

    public String getImgPath_IncOnline(boolean purchased, Context context, int size, boolean isKid) {
        return img;
    }

    /** The sound is a local file, so it is ready at once: the handler hears so straight away. */
    public void preLoadSound(Context context, Handler handler) {
        if (handler != null)
            handler.sendEmptyMessage(0);
    }

    /** Plays the word's own recording; false lets the caller speak it instead. */
    public boolean playSoundOnly(Context context) {
        return false;
    }

    public void addItselfToFavorite(Context context) {
        SessionHelper db = new SessionHelper(context);
        db.addFavorite(this);
        db.close();
    }
}
