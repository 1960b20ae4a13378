package unnamed;

import android.util.Log;

import csu.org.dependency.volley.DefaultApplication;

/**
 * Diagnostic log of the network and news code (not the event reporter com.galvinex.solat.Analytics).
 * Debug lines follow {@link DebugLog}'s switch; errors are always written.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void log(String tag, String message) {
        DebugLog.log(tag, message);
    }

    public static void logMessage(String tag, String message) {
        if (DebugLog.enabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * A user action, written as "category: action".
     */
    public static void logEvent(String category, String action) {
        if (DebugLog.enabled) {
            Log.i("Event", category + ": " + action);
        }
        // the action also reaches the event trackers, on the application's context
        if (DefaultApplication.getInstance() != null) {
            com.galvinex.solat.Analytics.reportWithValue(DefaultApplication.getInstance(), category, action);
        }
    }
}
