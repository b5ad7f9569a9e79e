/*
 * Reads lessons from a SQLite database shipped with the app, which SQLiteAssetHelper opens under a
 * fixed name and version. getLessonsByTopic queries the lesson table for one topic and maps each
 * row onto a LessonModel. It returns them ordered by weight and logs failures instead of throwing.
 */
package com.elvetra.bibo.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.elvetra.bibo.modules.home.models.LessonModel;
import com.elvetra.libs.common.StorageUtil;

import java.util.ArrayList;
import java.util.List;

public class AssetDatabase extends SQLiteAssetHelper {

    // Database Name
    private static final String DATABASE_NAME = "en_v8.db";
    private static final int DATABASE_VERSION = 6;
    private Context context = null;

    public AssetDatabase(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public List<LessonModel> getLessonsByTopic(int topicId) {
        String [] columns = {"id", "topic_id", "name", "weight", "delta", "mean", "type", "vip"};
        List<LessonModel> lstLessons = new ArrayList<>();
        // String literals are interned, so every caller in the process that synchronizes on this
        // same literal shares the lock, and lesson queries run one at a time.
        synchronized("AssetsDatabase") {
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = null;
            try {
                // topicId is an int, so the concatenated selection reads, for example, "topic_id =
                // 3"; rows come back in ascending weight.
                cursor = db.query("lesson", columns, "topic_id = " + topicId, null, null, null, "weight asc");
            } catch (Exception ex) {
                // A failed query is logged and leaves cursor null, so the method returns an empty
                // list.
                StorageUtil.logException("AssetsDatabase", "getListLessons query " + ex.toString(), context);
            }
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        LessonModel lesson = new LessonModel();
                        lesson.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        lesson.setTopicId(cursor.getInt(cursor.getColumnIndex("topic_id")));
                        lesson.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
                        lesson.setDelta(cursor.getInt(cursor.getColumnIndex("delta")));
                        lesson.setName(cursor.getString(cursor.getColumnIndex("name")));
                        lesson.setMean(cursor.getString(cursor.getColumnIndex("mean")));
                        lesson.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        lesson.setVip(cursor.getInt(cursor.getColumnIndex("vip")));

                        lstLessons.add(lesson);
                    }
                } catch (Exception ex) {
                    // An error during iteration is logged, and the lessons read before it are
                    // still returned.
                    StorageUtil.logException("AssetsDatabase", "getListLessons moveToNext " + ex.toString(), context);
                }
                // Reached on both the normal path and the logged-error path, because the loop's
                // exceptions are caught above.
                cursor.close();
            }
        }
        return lstLessons;
    }
}
