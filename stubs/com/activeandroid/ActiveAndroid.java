// Stand-in, written for this project, for the ActiveAndroid ORM, backed by Android's SQLite.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

/**
 * Holds the one open database. Reads the manifest meta-data AA_DB_NAME (database file name) and
 * AA_MODELS (comma-separated model class names, whose tables are created if missing).
 */
public final class ActiveAndroid {

    private static SQLiteDatabase sDatabase;

    private ActiveAndroid() {
    }

    /**
     * May be called again (e.g. for a new Application): closes the old database and opens it
     * for the new context.
     */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Bundle meta;
        try {
            meta = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        String dbName = meta != null ? meta.getString("AA_DB_NAME") : null;
        String models = meta != null ? meta.getString("AA_MODELS") : null;
        if (sDatabase != null && sDatabase.isOpen()) {
            sDatabase.close();
        }
        sDatabase = app.openOrCreateDatabase(dbName != null ? dbName : "Application.db", Context.MODE_PRIVATE, null);
        if (models == null) return;
        for (String name : models.split(",")) {
            if (name.trim().isEmpty()) continue;
            Class<? extends Model> type;
            try {
                type = Class.forName(name.trim()).asSubclass(Model.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("AA_MODELS lists an unknown class: " + name, e);
            }
            for (String sql : Cache.getTableInfo(type).getCreateSql()) {
                sDatabase.execSQL(sql);
            }
        }
    }

    public static SQLiteDatabase getDatabase() {
        return sDatabase;
    }

    public static void execSQL(String sql) {
        sDatabase.execSQL(sql);
    }

    public static void beginTransaction() {
        sDatabase.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        sDatabase.setTransactionSuccessful();
    }

    public static void endTransaction() {
        sDatabase.endTransaction();
    }
}
