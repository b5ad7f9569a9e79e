/*
 * Small working replacement for ActiveAndroid's From clause (not served by any registry): runs the
 * query on the model's table and builds models from the rows.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.QueryAccess;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private String where;
    private String[] args;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    public From where(String clause, Object... whereArgs) {
        where = clause;
        args = new String[whereArgs.length];
        for (int i = 0; i < whereArgs.length; i++) args[i] = String.valueOf(whereArgs[i]);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> rows = new ArrayList<>();
        // Each row becomes a new model here, while ActiveAndroid reuses a cached instance for an
        // Id it already holds.
        try (Cursor cursor = QueryAccess.query(type, where, args)) {
            while (cursor.moveToNext()) rows.add((T) QueryAccess.build(type, cursor));
        }
        return rows;
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
