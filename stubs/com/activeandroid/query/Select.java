/*
 * Small working replacement for ActiveAndroid's Select query (not served by any registry):
 * new Select().all().from(Type.class).where("col = ?", args).execute() / executeSingle().
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public Select all() {
        return this;
    }

    public From from(Class<? extends Model> type) {
        return new From(type);
    }
}
