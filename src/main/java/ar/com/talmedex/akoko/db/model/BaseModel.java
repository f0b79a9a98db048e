/*
 * Shared base for the ActiveAndroid models. It keeps a server-provided id in a unique column next
 * to ActiveAndroid's own local row id. Its static helpers count rows, look rows up by server id
 * and empty tables, and each subclass wraps them in class-bound versions.
 */
package ar.com.talmedex.akoko.db.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import ar.com.talmedex.akoko.api.response.AllResponseDTO;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

public abstract class BaseModel extends Model {

    public static final String COLUMN_ID = "_id_";

    /**
     * Server id. Saving a row whose id already exists replaces the stored row instead of failing.
     */
    @NonNull
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE, index = true)
    public long id;

    /**
     * The returned cursor is already on its first row, and the caller must close it.
     */
    public static Cursor exec(String sql) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        Cursor result = db.rawQuery(sql, null);
        result.moveToFirst();
        return result;
    }

    protected static String getTableName(Class<? extends BaseModel> model) {
        return model.getAnnotation(Table.class).name();
    }

    protected static Integer countAll(Class<? extends BaseModel> model) {
        String countSql = "SELECT COUNT(*) AS total FROM " + getTableName(model);
        Cursor cursor = exec(countSql);
        int total = cursor.getInt(cursor.getColumnIndex("total"));
        cursor.close();
        return total;
    }

    protected static Boolean hasData(Class<? extends BaseModel> model) {
        return countAll(model) > 0;
    }

    protected static <T extends BaseModel> T getById(Class<T> model, long id) {
        return new Select().from(model).where("id = ?", id).executeSingle();
    }

    /**
     * Deleting the sqlite_sequence entry restarts the table's autoincrement, so local row ids
     * begin again after a reimport.
     */
    protected static void truncate(Class<? extends Model> model) {
        TableInfo tableInfo = Cache.getTableInfo(model);
        ActiveAndroid.execSQL(String.format("DELETE FROM %s;", tableInfo.getTableName()));
        ActiveAndroid.execSQL(String.format("DELETE FROM sqlite_sequence WHERE name='%s';", tableInfo.getTableName()));
    }

    public BaseModel() {
    }

    public BaseModel(AllResponseDTO.BaseFormat baseFormat) {
        id = baseFormat.id.intValue();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof BaseModel) || !getClass().equals(o.getClass())) return false;
        BaseModel other = (BaseModel)o;
        // getId() is ActiveAndroid's local row id and is null until the row is saved. Two rows are
        // equal only if both are saved and they share class, server id and local id.
        Long myId = getId();
        Long otherId = other.getId();
        return myId != null && otherId != null && other.id == id && myId.equals(otherId);
    }
}
