// Stand-in for ActiveAndroid (not served here): only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of an UPDATE: {@code new Update(Type.class).set("a = ?", v).where("Id = ?", id).execute()}. */
public final class Update {
    private final Class<? extends Model> type;

    public Update(Class<? extends Model> type) {
        this.type = type;
    }

    public Set set(String set, Object... args) {
        return new Set(type, set, args);
    }
}
