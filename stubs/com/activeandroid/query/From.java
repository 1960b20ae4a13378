// Stand-in for ActiveAndroid (not served here): only the members this app calls.
package com.activeandroid.query;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Table part of a SELECT or DELETE with its WHERE (values as {@code ?} arguments, several
 * where calls are joined with AND), ORDER BY and LIMIT.
 */
public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> arguments = new ArrayList<>();
    private String orderBy;
    private String limit;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause) {
        return where(clause, new Object[0]);
    }

    public From where(String clause, Object... args) {
        if (where.length() > 0) {
            where.insert(0, "(").append(") AND (").append(clause).append(")");
        } else {
            where.append(clause);
        }
        if (args != null) {
            for (Object arg : args) {
                arguments.add(arg);
            }
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        return limit(String.valueOf(limit));
    }

    public From limit(String limit) {
        this.limit = limit;
        return this;
    }

    private String table() {
        return quote(TableInfo.of(type).getTableName());
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private String selectSql(String columns, String limitOverride) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ").append(table());
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null && !orderBy.isEmpty()) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        String l = limitOverride != null ? limitOverride : limit;
        if (l != null && !l.isEmpty()) {
            sql.append(" LIMIT ").append(l);
        }
        return sql.toString();
    }

    static Object toBindArg(Object arg) {
        if (arg instanceof Boolean) {
            return ((Boolean) arg) ? 1L : 0L;
        }
        if (arg instanceof Model) {
            return ((Model) arg).getAAId();
        }
        if (arg instanceof Character || arg instanceof Enum) {
            return arg.toString();
        }
        return arg;
    }

    /**
     * Rows of a SELECT as models; for a DELETE, removes the matching rows (honouring ORDER BY and
     * LIMIT) and returns an empty list.
     */
    public <T> List<T> execute() {
        TableInfo info = TableInfo.of(type);
        if (delete) {
            SQLiteDatabase db = info.database();
            StringBuilder sql = new StringBuilder("DELETE FROM ").append(table());
            boolean ordered = (orderBy != null && !orderBy.isEmpty()) || (limit != null && !limit.isEmpty());
            if (ordered) {
                sql.append(" WHERE ").append(quote(TableInfo.ID)).append(" IN (")
                        .append(selectSql(quote(TableInfo.ID), null)).append(")");
            } else if (where.length() > 0) {
                sql.append(" WHERE ").append(where);
            }
            Object[] bind = new Object[arguments.size()];
            for (int i = 0; i < bind.length; i++) {
                bind[i] = toBindArg(arguments.get(i));
            }
            // The delete binds its arguments through toBindArg and then returns an empty list.
            // ActiveAndroid's From.execute returns null for a delete and also notifies content
            // observers of the table, which this stub does not.
            db.execSQL(sql.toString(), bind);
            return new ArrayList<>();
        }
        return info.query(selectSql("*", null), arguments.toArray());
    }

    /** First row of the SELECT, or null. */
    public <T> T executeSingle() {
        if (delete) {
            execute();
            return null;
        }
        List<T> rows = TableInfo.of(type).query(selectSql("*", "1"), arguments.toArray());
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Whether the SELECT finds at least one row. */
    public boolean exists() {
        TableInfo info = TableInfo.of(type);
        android.database.Cursor cursor = info.rawQuery(
                "SELECT EXISTS(" + selectSql("1", null) + ")", arguments.toArray());
        try {
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            cursor.close();
        }
    }
}
