// Stand-in, written for this project, for the ActiveAndroid ORM, backed by Android's SQLite.
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A model's table: its name, row-id column and the @Column fields of the class and its
 * superclasses (superclass fields first).
 */
public final class TableInfo {

    private final String mTableName;
    private final String mIdName;
    private final Map<String, Field> mColumns = new LinkedHashMap<>();

    TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        mTableName = table != null ? table.name() : type.getSimpleName();
        mIdName = table != null ? table.id() : "Id";
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                mColumns.put(column.name(), field);
            }
        }
    }

    public String getTableName() {
        return mTableName;
    }

    String getIdName() {
        return mIdName;
    }

    Map<String, Field> getColumns() {
        return mColumns;
    }

    /**
     * CREATE TABLE IF NOT EXISTS, then CREATE INDEX IF NOT EXISTS for each indexed, non-unique
     * column (unique columns already get an index from SQLite).
     */
    List<String> getCreateSql() {
        List<String> result = new ArrayList<>();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + mTableName + " ("
                + mIdName + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> e : mColumns.entrySet()) {
            Column column = e.getValue().getAnnotation(Column.class);
            sql.append(", ").append(e.getKey()).append(' ').append(sqlType(e.getValue().getType()));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            } else if (column.index()) {
                result.add("CREATE INDEX IF NOT EXISTS index_" + mTableName + "_" + e.getKey()
                        + " ON " + mTableName + " (" + e.getKey() + ")");
            }
        }
        result.add(0, sql.append(")").toString());
        return result;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == boolean.class || type == Boolean.class || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        // Any other field type throws here, unlike ActiveAndroid, which also stores byte, short,
        // char and byte[] fields and enums (by name), and further types through registered type
        // serializers.
        throw new IllegalArgumentException("Unsupported column type: " + type.getName());
    }
}
