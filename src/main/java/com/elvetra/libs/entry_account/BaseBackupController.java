/*
 * Reads and empties the app's SQLite database on the device. getBackupData and clearAll both open
 * the file straight from its path, list the user tables from sqlite_master and then walk them, and
 * each closes the database itself. When the database file is missing, each does nothing, and the
 * backup is {}.
 */
package com.elvetra.libs.entry_account;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * The learning data kept on the device: the tables of the app's database (lesson progress, word
 * stars...). The backup sends them as JSON, {"table":[{"column":value,...},...],...}, and logout
 * empties them.
 */
public class BaseBackupController {
    public static final String DATABASE_NAME = "Application.db";

    final Context context;

    public BaseBackupController(Context context) {
        this.context = context;
    }

    /**
     * All rows of every table, or "{}" when there is no database yet.
     */
    public String getBackupData() {
        JSONObject backup = new JSONObject();
        SQLiteDatabase db = open();
        if (db == null) {
            return backup.toString();
        }
        // An exception ends the walk early. Tables finished before it stay in the result, and the
        // finally block still closes the database.
        try {
            for (String table : getTables(db)) {
                JSONArray rows = new JSONArray();
                Cursor cursor = db.query(table, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Every column is read as text, so a star of 3 is sent as "3". A NULL
                        // column gives a null value, and JSONObject.put with null drops that key
                        // from the row.
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    rows.put(row);
                }
                cursor.close();
                backup.put(table, rows);
            }
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return backup.toString();
    }

    /**
     * Deletes the rows of every table; the tables themselves stay.
     */
    public void clearAll() {
        SQLiteDatabase db = open();
        if (db == null) {
            return;
        }
        for (String table : getTables(db)) {
            db.delete(table, null, null);
        }
        db.close();
    }

    private SQLiteDatabase open() {
        File file = context.getDatabasePath(DATABASE_NAME);
        // Checking first means a missing file is not an error; both callers read null as no data.
        if (!file.exists()) {
            return null;
        }
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private static java.util.List<String> getTables(SQLiteDatabase db) {
        java.util.List<String> tables = new java.util.ArrayList<String>();
        // SQLite's own sqlite_sequence and Android's android_metadata are left out, so neither the
        // backup nor clearAll touches them.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT IN (?, ?)",
                new String[]{"table", "android_metadata", "sqlite_sequence"});
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        return tables;
    }
}
