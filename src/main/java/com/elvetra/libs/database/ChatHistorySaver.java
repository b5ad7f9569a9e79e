/*
 * Stores finished chats in one SQLite table through SQLiteOpenHelper and reads them back as list
 * items or as message lists. Each public method opens the database, does one operation and closes
 * the helper, so no connection stays open between calls. The messages column holds a JSON string
 * made by the caller and parsed here with Gson.
 */
package com.elvetra.libs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvetra.libs.chat.ChatHistoryItem;
import com.elvetra.libs.chat.ChatMessage;

import java.util.ArrayList;

/**
 * Chat histories in SQLite: one row per finished chat with the partner's name and language, the
 * date and the messages as JSON. Newest first.
 */
public class ChatHistorySaver extends SQLiteOpenHelper {

	public ChatHistorySaver(Context context) {
		super(context, "chat_history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT never reuses a deleted id, so ordering by id descending always gives the
		// most recent insert first.
		db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, partner_name TEXT, language TEXT, date TEXT, messages TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void saveHistory(String partnerName, String language, String date, String messages) {
		ContentValues values = new ContentValues();
		values.put("partner_name", partnerName);
		values.put("language", language);
		values.put("date", date);
		values.put("messages", messages);
		getWritableDatabase().insert("history", null, values);
		// Closing after every call releases the connection; the next call opens it again.
		close();
	}

	public ArrayList<ChatHistoryItem> getHistories() {
		ArrayList<ChatHistoryItem> list = new ArrayList<ChatHistoryItem>();
		// The messages column is left out so listing chats does not load every chat's JSON.
		Cursor cursor = getReadableDatabase().query("history", new String[] { "id", "partner_name", "date", "language" }, null, null, null, null, "id DESC");
		while (cursor.moveToNext()) {
			// Indexes follow the projection, not the table: 0 id, 1 partner_name, 2 date, 3
			// language.
			list.add(new ChatHistoryItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
		}
		cursor.close();
		close();
		return list;
	}

	public ArrayList<ChatMessage> getMessages(int id) {
		ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
		Cursor cursor = getReadableDatabase().query("history", new String[] { "messages" }, "id = ?", new String[] { Integer.toString(id) }, null, null, null);
		// An id with no row leaves the list empty.
		if (cursor.moveToFirst()) {
			list = new Gson().fromJson(cursor.getString(0), new TypeToken<ArrayList<ChatMessage>>() {}.getType());
		}
		cursor.close();
		close();
		return list;
	}

	public void deleteHistory(ChatHistoryItem item) {
		// Deletes by the item's id only; the other fields of the item are not checked.
		getWritableDatabase().delete("history", "id = ?", new String[] { Integer.toString(item.getId()) });
		close();
	}
}
