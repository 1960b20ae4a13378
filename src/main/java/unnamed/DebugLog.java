package unnamed;

import android.util.Log;

/**
 * The app's debug log: lines go to logcat at debug level while {@link #enabled} is on.
 * SolatApplication turns it off outside debug builds.
 */
public final class DebugLog {
    public static boolean enabled = true;

    private DebugLog() {
    }

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }
}
