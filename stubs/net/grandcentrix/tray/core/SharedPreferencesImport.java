// Stand-in for Tray (net.grandcentrix.tray, not served here): only the members this app calls.
package net.grandcentrix.tray.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Moves one key of a legacy SharedPreferences file into a Tray module (under trayKey). After the
 * value was written to Tray, the key is removed from the SharedPreferences file.
 */
public class SharedPreferencesImport {
    private final SharedPreferences preferences;
    private final String sharedPrefsKey;
    private final String trayKey;

    public SharedPreferencesImport(Context context, String sharedPrefsName, String sharedPrefsKey, String trayKey) {
        this.preferences = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
        this.sharedPrefsKey = sharedPrefsKey;
        this.trayKey = trayKey;
    }

    /** Whether the legacy key still holds a value to import. */
    public boolean shouldMigrate() {
        return preferences.contains(sharedPrefsKey);
    }

    public String getTrayKey() {
        return trayKey;
    }

    /** The legacy value, whatever its stored type. */
    public Object getData() {
        return preferences.getAll().get(sharedPrefsKey);
    }

    /** Called once the value is in Tray: the legacy key is dropped. */
    public void onPostMigrate() {
        preferences.edit().remove(sharedPrefsKey).apply();
    }
}
