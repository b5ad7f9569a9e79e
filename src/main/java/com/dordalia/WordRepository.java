package com.dordalia;

import com.elvetra.libs.db.SessionHelper;
import com.elvetra.libs.entry.EntryProWord;

/**
 * Saves a practised word's stars and tries to the word store of the open practice screen.
 */
public class WordRepository {

    /**
     * The store opened by the current BaseActivityPro screen.
     */
    static SessionHelper database;

    public static void updateWord(EntryProWord word) {
        if (database != null) database.save(word);
    }
}
