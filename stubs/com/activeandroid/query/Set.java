// Stand-in for ActiveAndroid (not served here): only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/** SET and WHERE part of an UPDATE; values are bound as {@code ?} arguments. */
public final class Set {
    private final Class<? extends Model> type;
    private final String set;
    private final List<Object> arguments = new ArrayList<>();
    private final List<Object> whereArguments = new ArrayList<>();
    private String where;

    Set(Class<? extends Model> type, String set, Object[] args) {
        this.type = type;
        this.set = set;
        if (args != null) {
            for (Object arg : args) {
                arguments.add(arg);
            }
        }
    }

    public Set where(String where) {
        return where(where, new Object[0]);
    }

    public Set where(String clause, Object... args) {
        // Each where call is joined here with AND, and its arguments are kept. ActiveAndroid's
        // Set.where replaces the clause and clears earlier where arguments.
        this.where = where == null ? clause : "(" + where + ") AND (" + clause + ")";
        if (args != null) {
            for (Object arg : args) {
                whereArguments.add(arg);
            }
        }
        return this;
    }

    public void execute() {
        TableInfo info = TableInfo.of(type);
        StringBuilder sql = new StringBuilder("UPDATE \"")
                .append(info.getTableName().replace("\"", "\"\"")).append("\" SET ").append(set);
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        List<Object> all = new ArrayList<>(arguments);
        all.addAll(whereArguments);
        Object[] bind = new Object[all.size()];
        for (int i = 0; i < bind.length; i++) {
            bind[i] = From.toBindArg(all.get(i));
        }
        info.database().execSQL(sql.toString(), bind);
    }
}
