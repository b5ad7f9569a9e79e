/*
 * Small working replacement for ActiveAndroid's Model (not served by any registry): a row of the
 * table its subclass's annotations describe; save() inserts it or updates the row it was read from.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

public abstract class Model {
    private Long id;

    public Model() {
    }

    public final Long getId() {
        return id;
    }

    public final Long save() {
        SQLiteDatabase db = ActiveAndroid.database(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                String name = field.getAnnotation(com.activeandroid.annotation.Column.class).name();
                Object value = field.get(this);
                if (value == null) values.putNull(name);
                else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
                else if (value instanceof Number && !(value instanceof Double || value instanceof Float)) values.put(name, ((Number) value).longValue());
                else if (value instanceof Number) values.put(name, ((Number) value).doubleValue());
                else values.put(name, value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = ActiveAndroid.tableName(getClass());
        // No change is notified here, unlike ActiveAndroid's save, which notifies content
        // observers of the table's URI.
        if (id == null) {
            long row = db.insert(table, null, values);
            if (row > 0) id = row;
        } else {
            db.update(table, values, "Id = ?", new String[]{String.valueOf(id)});
        }
        return id;
    }

    /** Fills this model from the current row of cursor. */
    final void load(Cursor cursor) throws IllegalAccessException {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        // Fields of other types stay unset here, while ActiveAndroid also loads related Model
        // fields and serialized types.
        for (Field field : ActiveAndroid.columns(getClass())) {
            int index = cursor.getColumnIndexOrThrow(field.getAnnotation(com.activeandroid.annotation.Column.class).name());
            Class<?> type = field.getType();
            if (cursor.isNull(index) && !type.isPrimitive()) field.set(this, null);
            else if (type == String.class) field.set(this, cursor.getString(index));
            else if (type == int.class || type == Integer.class) field.set(this, cursor.getInt(index));
            else if (type == long.class || type == Long.class) field.set(this, cursor.getLong(index));
            else if (type == boolean.class || type == Boolean.class) field.set(this, cursor.getInt(index) != 0);
            else if (type == double.class || type == Double.class) field.set(this, cursor.getDouble(index));
            else if (type == float.class || type == Float.class) field.set(this, cursor.getFloat(index));
        }
    }
}
