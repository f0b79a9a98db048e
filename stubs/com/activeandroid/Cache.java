// Stand-in, written for this project, for the ActiveAndroid ORM, backed by Android's SQLite.
package com.activeandroid;

import java.util.HashMap;
import java.util.Map;

/**
 * Table descriptions, built once per model class.
 */
public final class Cache {

    private static final Map<Class<?>, TableInfo> sTables = new HashMap<>();

    private Cache() {
    }

    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = sTables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sTables.put(type, info);
        }
        return info;
    }
}
