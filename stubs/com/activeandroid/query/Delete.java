// Stand-in for ActiveAndroid (not served here): only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a DELETE: {@code new Delete().from(Type.class).where(...).execute()}. */
public final class Delete {
    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
