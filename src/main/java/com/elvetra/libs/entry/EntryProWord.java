/*
 * Extends the shared word entry with the speaking screens' details: a speaker, a note, a word
 * type, examples, timing and a favourite flag. getName and setName read and write the inherited
 * word field, so both names refer to one value. The recording flag and the display text are
 * transient, so an entry passed through an extra arrives with recording false and no display text.
 * Audio goes through the given speech helper, and the favourite flag is saved by handing the whole
 * entry to the word store.
 */
package com.elvetra.libs.entry;

import android.app.Activity;
import android.content.Context;

import com.elvetra.libs.common.SpeechHelper;
import com.elvetra.libs.db.SessionHelper;

/** A word or dialogue line of the speaking screens; travels in the "entries" extra. */
public class EntryProWord extends WordEntryBase {
    private String nameId = "";
    private String person = "";
    private String note = "";
    private String wordType = "";
    private String example_en = "";
    private String example_vi = "";
    private int character;
    private int trying;
    private int startTime;
    private int endTime;
    private boolean favorite;
    private transient boolean recording;
    private transient CharSequence name_display;

    public String getName() { return word; }
    public void setName(String name) { this.word = name; }
    public String getNameId() { return nameId; }
    public String getPerson() { return person; }
    public String getNote() { return note; }
    public String getWordType() { return wordType; }
    public void setWordType(String wordType) { this.wordType = wordType; }
    public void setExample_en(String example_en) { this.example_en = example_en; }
    public void setExample_vi(String example_vi) { this.example_vi = example_vi; }
    public int getCharacter() { return character; }
    public void setCharacter(int character) { this.character = character; }
    public int getTrying() { return trying; }
    public void setTrying(int trying) { this.trying = trying; }
    public int getStartTime() { return startTime; }
    public int getEndTime() { return endTime; }
    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public boolean isRecording() { return recording; }
    public void setRecording(boolean recording) { this.recording = recording; }

    /**
     * Falls back to the plain word until buildDisplayName has run, which also covers entries just
     * read back from an extra.
     */
    public CharSequence getName_display() {
        return name_display == null ? word : name_display;
    }

    public void buildDisplayName(int difficulty) {
        name_display = word;
    }

    /** Says the word through the text-to-speech helper. */
    public void playAudio(Activity activity, SpeechHelper helper) {
        if (helper != null)
            helper.speak(word);
    }

    /** Writes this word, with its favourite flag, to the word store. */
    public void updateItSelfToFavDB(Context context) {
        // A store helper is opened for each call and closed right after the save.
        SessionHelper db = new SessionHelper(context);
        db.save(this);
        db.close();
    }

    public String getExample_en() { return example_en; }
    public String getExample_vi() { return example_vi; }
}
