// Stand-in, written for this project, for the ActiveAndroid ORM, backed by Android's SQLite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A row of a table. The row id lives in mRowId (the table's @Table(id) column), null until saved.
 */
public abstract class Model {

    private Long mRowId;

    public final Long getId() {
        return mRowId;
    }

    /**
     * Inserts when not saved yet, else updates the row. Returns the row id; on a failed insert
     * (e.g. a unique conflict with action FAIL) returns -1 and leaves getId() null.
     */
    public final Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> e : info.getColumns().entrySet()) {
                Object value = e.getValue().get(this);
                if (value instanceof Model) value = ((Model) value).getId();
                String name = e.getKey();
                if (value == null) values.putNull(name);
                else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
                else if (value instanceof Double || value instanceof Float) values.put(name, ((Number) value).doubleValue());
                else if (value instanceof Number) values.put(name, ((Number) value).longValue());
                else values.put(name, value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mRowId == null) {
            long rowId = db.insert(info.getTableName(), null, values);
            if (rowId != -1) mRowId = rowId;
            return rowId;
        }
        db.update(info.getTableName(), values, info.getIdName() + " = ?", new String[] {mRowId.toString()});
        return mRowId;
    }

    /**
     * Rows of type whose column foreignKey holds this row's id, in saved (row id) order.
     */
    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        if (mRowId == null) return new ArrayList<>();
        TableInfo info = Cache.getTableInfo(type);
        return new Select().from(type).where(info.getTableName() + "." + foreignKey + " = ?", mRowId)
                .orderBy(info.getTableName() + "." + info.getIdName()).execute();
    }

    /**
     * Internal, used by the query classes: runs sql and loads each row into a new object of type.
     * Referenced models are loaded by row id; within one call each row becomes one object.
     */
    public static <T extends Model> List<T> query(Class<T> type, String sql, String[] args) {
        return query(type, sql, args, new HashMap<String, Model>());
    }

    private static <T extends Model> List<T> query(Class<T> type, String sql, String[] args, Map<String, Model> loaded) {
        TableInfo info = Cache.getTableInfo(type);
        List<T> result = new ArrayList<>();
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, args);
        try {
            int idIndex = cursor.getColumnIndexOrThrow(info.getIdName());
            while (cursor.moveToNext()) {
                long rowId = cursor.getLong(idIndex);
                String key = type.getName() + "#" + rowId;
                T item = type.cast(loaded.get(key));
                if (item == null) {
                    item = type.getDeclaredConstructor().newInstance();
                    ((Model) item).mRowId = rowId;
                    loaded.put(key, item);
                    for (Map.Entry<String, Field> e : info.getColumns().entrySet()) {
                        Field field = e.getValue();
                        Object value = read(cursor, cursor.getColumnIndexOrThrow(e.getKey()), field.getType(), loaded);
                        if (value != null || !field.getType().isPrimitive()) field.set(item, value);
                    }
                }
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static Object read(Cursor cursor, int i, Class<?> type, Map<String, Model> loaded) {
        if (cursor.isNull(i)) return null;
        if (type == String.class) return cursor.getString(i);
        if (type == long.class || type == Long.class) return cursor.getLong(i);
        if (type == int.class || type == Integer.class) return cursor.getInt(i);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(i) != 0;
        if (type == double.class || type == Double.class) return cursor.getDouble(i);
        if (type == float.class || type == Float.class) return cursor.getFloat(i);
        if (Model.class.isAssignableFrom(type)) {
            return load(type.asSubclass(Model.class), cursor.getLong(i), loaded);
        }
        throw new IllegalArgumentException("Unsupported column type: " + type.getName());
    }

    private static Model load(Class<? extends Model> type, long rowId, Map<String, Model> loaded) {
        Model item = loaded.get(type.getName() + "#" + rowId);
        if (item != null) return item;
        TableInfo info = Cache.getTableInfo(type);
        List<? extends Model> rows = query(type, "SELECT * FROM " + info.getTableName() + " WHERE "
                + info.getIdName() + " = ?", new String[] {Long.toString(rowId)}, loaded);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
