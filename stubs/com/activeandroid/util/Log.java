// Stand-in for ActiveAndroid (not served here): only the members this app calls.
package com.activeandroid.util;

/** Debug logging, forwarded to android.util.Log. */
public final class Log {
    private Log() {
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }
}
