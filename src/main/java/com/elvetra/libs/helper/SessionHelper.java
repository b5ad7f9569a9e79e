/*
 * Wraps the store class of the same name from the db package for one practice screen: it writes
 * each word's answer counts and closes the store on release. Both methods are synchronized on this
 * object, so release cannot close the store while a save is still looping.
 */
package com.elvetra.libs.helper;

import android.app.Activity;
import android.content.ContentValues;

import com.elvetra.libs.entry.WordEntryBase;

import java.util.List;

/**
 * A practice screen's session on the word store: opened with the screen, it keeps the words'
 * right and wrong answer counts, and is let go when the screen finishes.
 */
public class SessionHelper {
    private final com.elvetra.libs.db.SessionHelper database;

    public SessionHelper(Activity activity) {
        database = new com.elvetra.libs.db.SessionHelper(activity);
    }

    /**
     * Adds the words not stored yet and writes the answer counts of each.
     */
    public synchronized void saveProgress(List<? extends WordEntryBase> words) {
        if (words == null) return;
        for (WordEntryBase word : words) {
            database.insertWord(word);
            ContentValues values = new ContentValues();
            values.put("num_correct", word.getNum_correct());
            values.put("num_incorrect", word.getNum_incorrect());
            // Only the two counts are written. The row is found by word, lesson and category, so
            // the same word in two lessons is two rows.
            database.getWritableDatabase().update("word", values, "name = ? AND lesson_id = ? AND cate_id = ?",
                    new String[]{word.getWord(), String.valueOf(word.getLesson_id()), String.valueOf(word.getCate_id())});
        }
    }

    public synchronized void release() {
        database.close();
    }
}
