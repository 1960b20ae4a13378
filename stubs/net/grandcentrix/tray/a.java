// Stand-in for Tray (net.grandcentrix.tray, not served here): only the members this app calls.
package net.grandcentrix.tray;

import android.content.Context;

/** A plain Tray module storage, used as {@code new a(context, "common_storage", 1)}. */
public class a extends TrayPreferences {
    public a(Context context, String module, int version) {
        super(context, module, version);
    }
}
