/*
 * Part of the small ActiveAndroid replacement (not served by any registry): lets the query
 * classes read the model's table.
 */
package com.activeandroid;

import android.database.Cursor;

public final class QueryAccess {
    private QueryAccess() {
    }

    public static Cursor query(Class<? extends Model> type, String where, String[] args) {
        // Rows always come in Id order here; ActiveAndroid orders only when orderBy is called.
        return ActiveAndroid.database(type).query(ActiveAndroid.tableName(type), null, where, args, null, null, "Id");
    }

    public static Model build(Class<? extends Model> type, Cursor cursor) {
        try {
            java.lang.reflect.Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            model.load(cursor);
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
