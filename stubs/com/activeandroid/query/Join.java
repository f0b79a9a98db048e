// Stand-in, written for this project, for the ActiveAndroid ORM, backed by Android's SQLite.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

/**
 * An INNER JOIN waiting for its ON clause.
 */
public final class Join {

    private final From mFrom;
    private final Class<? extends Model> mType;

    Join(From from, Class<? extends Model> type) {
        mFrom = from;
        mType = type;
    }

    public From on(String on) {
        mFrom.addJoin(" INNER JOIN " + Cache.getTableInfo(mType).getTableName() + " ON " + on);
        return mFrom;
    }
}
