// Stand-in, written for this project, for the ActiveAndroid ORM, backed by Android's SQLite.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Start of a query: new Select().from(Model.class).
 */
public final class Select {

    public From from(Class<? extends Model> type) {
        return new From(type);
    }
}
