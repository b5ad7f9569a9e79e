/*
 * Keeps learning progress in three SQLite tables that build on each other. Word rows hold each
 * word's stars, counts and favourite flag; saveLesson rolls a lesson's word rows into its lesson
 * row, and updateCategory rolls lesson rows into the category row. So after words are saved,
 * saveLesson and then updateCategory must run for the totals to reflect them. Methods do not close
 * the helper, so its connection stays open for reuse.
 */
package com.elvetra.libs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvetra.libs.entry.EntryProLesson;
import com.elvetra.libs.entry.EntryProWord;
import com.elvetra.libs.entry.WordEntryBase;

import java.util.ArrayList;

/**
 * The user's practice progress: stars, tries and the favourite flag of each word (by name, lesson
 * and category), the learned count of each lesson and of each category.
 */
public class SessionHelper extends SQLiteOpenHelper {

    public SessionHelper(Context context) {
        super(context, "session.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key makes the same word name a separate row per lesson and category;
        // conflicts on it drive the ignore and replace inserts below.
        db.execSQL("CREATE TABLE word (name TEXT, lesson_id INTEGER, cate_id INTEGER, star INTEGER,"
                + " trying INTEGER, num_correct INTEGER, num_incorrect INTEGER, favorite INTEGER,"
                + " PRIMARY KEY (name, lesson_id, cate_id))");
        db.execSQL("CREATE TABLE lesson (id INTEGER, cate_id INTEGER, name TEXT, learned INTEGER,"
                + " total INTEGER, PRIMARY KEY (id, cate_id))");
        db.execSQL("CREATE TABLE category (id INTEGER PRIMARY KEY, learned INTEGER, total INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Favourites of every lesson when onlyFavorite is true, else the saved words of one lesson.
     */
    public ArrayList<EntryProWord> getWords(boolean onlyFavorite, int lessonId, int cateId) {
        ArrayList<EntryProWord> list = new ArrayList<EntryProWord>();
        // Both queries return all columns; the favourite query spans every lesson and category.
        Cursor c = onlyFavorite
                ? getReadableDatabase().query("word", null, "favorite = 1", null, null, null, null)
                : getReadableDatabase().query("word", null, "lesson_id = ? AND cate_id = ?",
                new String[]{String.valueOf(lessonId), String.valueOf(cateId)}, null, null, null);
        while (c.moveToNext()) {
            EntryProWord w = new EntryProWord();
            // Columns are looked up by name, so their order in the table does not matter.
            w.setName(c.getString(c.getColumnIndex("name")));
            w.setLesson_id(c.getInt(c.getColumnIndex("lesson_id")));
            w.setCate_id(c.getInt(c.getColumnIndex("cate_id")));
            w.setStar(c.getInt(c.getColumnIndex("star")));
            w.setTrying(c.getInt(c.getColumnIndex("trying")));
            w.setNum_correct(c.getInt(c.getColumnIndex("num_correct")));
            w.setNum_incorrect(c.getInt(c.getColumnIndex("num_incorrect")));
            // Only a stored 1 counts as favourite.
            w.setFavorite(c.getInt(c.getColumnIndex("favorite")) == 1);
            list.add(w);
        }
        c.close();
        return list;
    }

    /**
     * Adds the word with its progress; a word already stored keeps its row.
     */
    public void insertWord(WordEntryBase word) {
        // CONFLICT_IGNORE leaves an existing row for the same name, lesson and category untouched,
        // progress included; a new row gets NULL for trying and favorite, which values() does not
        // fill.
        getWritableDatabase().insertWithOnConflict("word", null, values(word), SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Adds the word if it is new and marks it as a favourite.
     */
    public void addFavorite(WordEntryBase word) {
        // The insert comes first so the update has a row to hit; an existing row keeps its
        // progress.
        insertWord(word);
        ContentValues v = new ContentValues();
        v.put("favorite", 1);
        // getWord() is the name key, the same value values() stores in the name column.
        getWritableDatabase().update("word", v, "name = ? AND lesson_id = ? AND cate_id = ?",
                new String[]{word.getWord(), String.valueOf(word.getLesson_id()), String.valueOf(word.getCate_id())});
    }

    /**
     * Writes the word's stars, tries and favourite flag, adding the word when it is new.
     */
    public void save(EntryProWord word) {
        ContentValues v = values(word);
        v.put("trying", word.getTrying());
        v.put("favorite", word.isFavorite() ? 1 : 0);
        // REPLACE deletes the old row and inserts this one, so every column comes from v; a column
        // missing from v would become NULL, which is why trying and favorite are added above.
        getWritableDatabase().insertWithOnConflict("word", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Shared key and score columns; trying and favorite are left to the callers.
     */
    private static ContentValues values(WordEntryBase word) {
        ContentValues v = new ContentValues();
        v.put("name", word.getWord());
        v.put("lesson_id", word.getLesson_id());
        v.put("cate_id", word.getCate_id());
        v.put("star", word.getStar());
        v.put("num_correct", word.getNum_correct());
        v.put("num_incorrect", word.getNum_incorrect());
        return v;
    }

    /**
     * Stores how many of the lesson's saved words are learned (more than 2 stars).
     */
    public void saveLesson(EntryProLesson lesson) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(lesson.getId()), String.valueOf(lesson.getCate_id())};
        // In SQLite, star > 2 evaluates to 1 or 0, so SUM counts learned words and COUNT(*) counts
        // all saved words of the lesson. Example: stars 3, 1 and 5 give learned 2, total 3.
        Cursor c = db.rawQuery("SELECT SUM(star > 2), COUNT(*) FROM word WHERE lesson_id = ? AND cate_id = ?", args);
        // An aggregate query always returns exactly one row, so moveToFirst succeeds even when the
        // lesson has no words.
        c.moveToFirst();
        ContentValues v = new ContentValues();
        v.put("id", lesson.getId());
        v.put("cate_id", lesson.getCate_id());
        v.put("name", lesson.getName());
        v.put("learned", c.getInt(0));
        v.put("total", c.getInt(1));
        c.close();
        // REPLACE on (id, cate_id) overwrites the lesson's previous counts.
        db.insertWithOnConflict("lesson", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Sums the saved lessons of the category into its learned and total counts.
     */
    public void updateCategory(int cateId) {
        SQLiteDatabase db = getWritableDatabase();
        // Totals come only from lessons already written by saveLesson, so that call must come
        // first for current numbers.
        Cursor c = db.rawQuery("SELECT SUM(learned), SUM(total) FROM lesson WHERE cate_id = ?",
                new String[]{String.valueOf(cateId)});
        c.moveToFirst();
        ContentValues v = new ContentValues();
        v.put("id", cateId);
        v.put("learned", c.getInt(0));
        v.put("total", c.getInt(1));
        c.close();
        // id is the primary key, so the category's previous counts are replaced.
        db.insertWithOnConflict("category", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
