// Stand-in for ActiveAndroid (not served here): only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a SELECT: {@code new Select().from(Type.class).where(...).execute()}. */
public final class Select {
    public Select() {
    }

    /** All columns (the default). */
    public Select all() {
        return this;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
