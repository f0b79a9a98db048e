// Stand-in, written for this project, for the ActiveAndroid ORM, backed by Android's SQLite.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.List;

/**
 * SELECT table.* FROM table [INNER JOIN ...] [WHERE ...] [ORDER BY ...]; joins only filter, the
 * rows returned are those of the from table. A later where() replaces an earlier one.
 */
public final class From {

    private final Class<? extends Model> mType;
    private final StringBuilder mJoins = new StringBuilder();
    private String mWhere;
    private String[] mArgs;
    private String mOrderBy;

    From(Class<? extends Model> type) {
        mType = type;
    }

    void addJoin(String join) {
        mJoins.append(join);
    }

    public Join innerJoin(Class<? extends Model> type) {
        return new Join(this, type);
    }

    /**
     * Args are bound as strings: Boolean as 1/0, a Model as its row id.
     */
    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i] instanceof Model ? ((Model) args[i]).getId() : args[i];
            if (arg instanceof Boolean) arg = (Boolean) arg ? 1 : 0;
            mArgs[i] = arg == null ? null : arg.toString();
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        return (List<T>) Model.query(mType, toSql(null), mArgs);
    }

    /**
     * The first row, or null if none.
     */
    public <T extends Model> T executeSingle() {
        @SuppressWarnings("unchecked")
        List<T> rows = (List<T>) Model.query(mType, toSql("1"), mArgs);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private String toSql(String limit) {
        String table = Cache.getTableInfo(mType).getTableName();
        StringBuilder sql = new StringBuilder("SELECT " + table + ".* FROM " + table).append(mJoins);
        if (mWhere != null) sql.append(" WHERE ").append(mWhere);
        if (mOrderBy != null) sql.append(" ORDER BY ").append(mOrderBy);
        if (limit != null) sql.append(" LIMIT ").append(limit);
        return sql.toString();
    }
}
