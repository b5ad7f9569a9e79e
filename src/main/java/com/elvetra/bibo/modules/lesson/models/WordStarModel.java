/*
 * Stores the star rating earned for each word as an ActiveAndroid table row keyed by a unique word
 * key. Readers call getWordStar, which reports 0 when no row exists. Writers call updateWordStar,
 * which looks up the existing row first so that saving changes that row instead of inserting a
 * second one.
 */
package com.elvetra.bibo.modules.lesson.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "WordStar")
public class WordStarModel extends Model {

    @Column(name = "word_star")
    private int star;

    /**
     * The database ignores an insert whose key is already present rather than raising an error.
     * The lookup in updateWordStar is therefore what lets a changed rating take effect for a known
     * key.
     */
    @Column(name = "word_key", unique = true, onUniqueConflict = Column.ConflictAction.IGNORE)
    private String key;

    @Column(name = "word_display")
    private String displayText;

    /**
     * ActiveAndroid uses this no-argument constructor to build models for rows it reads.
     */
    public WordStarModel(){
        super();
    }
    public WordStarModel(String key, String text, int star)
    {
        super();
        this.key = key;
        this.displayText = text;
        this.star = star;
    }
    /**
     * Returns the first row whose word_key equals the key, or null when there is none.
     */
    public static WordStarModel getWordDB(String key)
    {
        return new Select()
                .from(WordStarModel.class)
                .where("word_key = ?", key)
                .executeSingle();
    }
    public static List<WordStarModel> getAllWordStar()
    {
        return new Select().all().from(WordStarModel.class)
                .execute();
    }
    /**
     * Words never rated read as 0, which the frame treats as no stars.
     */
    public static int getWordStar(String key)
    {
        WordStarModel wordStar = getWordDB(key);
        if (wordStar != null) {
            return wordStar.getStar();
        }
        return 0;
    }
    /**
     * Updates the word's row, or builds and saves a new one, using the key as its display text too.
     */
    public static void updateWordStar(String key, int newStar)
    {
        WordStarModel wordStar = getWordDB(key);
        if (wordStar == null)
            wordStar = new WordStarModel();
        // The display text is always overwritten with the key, even on an existing row.
        wordStar.setStar(newStar);
        wordStar.setDisplayText(key);
        wordStar.setKey(key);
        // Inserts when no row was found and updates the found row otherwise.
        wordStar.save();
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getKey() {
        return key;
    }

    public int getStar() {
        return star;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setStar(int star) {
        this.star = star;
    }
}
