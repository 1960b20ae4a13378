/*
 * Keeps the counter's settings in the private preferences file "tasbih". It holds a target count
 * (default 33), a running total (default 0), a mute flag, the time of the last server update
 * (default 0) and the item list as a JSON array string. Every setter uses apply, so the value can
 * be read back at once from the same SharedPreferences while the disk write happens later.
 */
package com.galvinex.solat.tasbih;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

public final class TasbihPrefs {
    private final SharedPreferences prefs;

    public final int getCount() {
        return this.prefs.getInt("count", 33);
    }

    public final void setCount(int count) {
        this.prefs.edit().putInt("count", count).apply();
    }

    public final int getTotal() {
        return this.prefs.getInt("total", 0);
    }

    public final void resetTotal() {
        this.prefs.edit().putInt("total", 0).apply();
    }

    public final boolean isMute() {
        return this.prefs.getBoolean("mute", false);
    }

    public final void setMute(boolean mute) {
        this.prefs.edit().putBoolean("mute", mute).apply();
    }

    /**
     * Returns the new total, so a stored 40 becomes and returns 41.
     */
    public final int incrementTotal() {
        int total = this.getTotal() + 1;
        this.prefs.edit().putInt("total", total).apply();
        return total;
    }

    public final void setLastModified(long lastModified) {
        this.prefs.edit().putLong("lastModified", lastModified).apply();
    }

    public final long getLastModified() {
        return this.prefs.getLong("lastModified", 0L);
    }

    public final void setItems(String json) {
        this.prefs.edit().putString("items", json).apply();
    }

    /**
     * Returns an empty array when no list has been stored; otherwise each element of the stored
     * JSON array is read as a string, in order.
     */
    public final String[] getItems() {
        try {
            String json = this.prefs.getString("items", "");
            if (((CharSequence) json).length() == 0) {
                return new String[0];
            } else {
                JSONArray jso = new JSONArray(json);
                String[] arr = new String[jso.length()];
                int size = arr.length;

                for (int i = 0; i < size; ++i) {
                    arr[i] = jso.getString(i);
                }

                return arr;
            }
        } catch (Throwable thrown) {
            // A malformed stored string makes JSONArray throw JSONException, which is rethrown
            // unchecked and unwrapped, so callers see the original exception type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    public TasbihPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences("tasbih", 0);
    }
}
