package unnamed;

/**
 * Tag + message logging; both levels go through {@link DebugLog}, so they follow its switch.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void log(String tag, String message) {
        DebugLog.log(tag, message);
    }

    public static void debug(String tag, String message) {
        DebugLog.log(tag, message);
    }
}
