package unnamed;

/**
 * Whether this build carries a lock-screen feed (news shown on the lock screen). None is bundled
 * here, so the settings screen keeps its lock entry hidden.
 */
public final class LockSupport {

    public boolean isSupported() {
        return false;
    }
}
