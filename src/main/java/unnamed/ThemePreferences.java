/*
 * Reads the night-theme flag from the private "apptheme" preferences file and returns false when
 * it is unset. The no-argument constructor uses the DefaultApplication instance as its Context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import csu.org.dependency.volley.DefaultApplication;

public final class ThemePreferences {
    private final SharedPreferences prefs;

    public ThemePreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apptheme", Context.MODE_PRIVATE);
        if (prefs == null) {
            throw new NullPointerException();
        }
        this.prefs = prefs;
    }

    public boolean isNightTheme() {
        return this.prefs.getBoolean("isNightTheme", false);
    }

    public ThemePreferences() {
        this(DefaultApplication.getInstance());
    }
}
