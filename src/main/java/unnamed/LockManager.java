package unnamed;

import android.content.Context;

/**
 * Entry points of the lock-screen feed. No lock-screen feed is bundled here (LockSupport says so),
 * so enabling it and opening its settings do nothing.
 */
public final class LockManager {

    private LockManager() {
    }

    public static void enableLock(Context context) {
    }

    public static void openLockSettings(Context context) {
    }
}
