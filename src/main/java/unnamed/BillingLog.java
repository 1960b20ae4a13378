package unnamed;

import com.activeandroid.util.Log;

public final class BillingLog {
    /**
     * Callers use BillingLog.Companion.log; messages go to the debug log tagged BillingLogger.
     */
    public static final Companion Companion = new Companion((abc) null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(abc marker) {
            this();
        }

        public final void log(String msg) {
            abf.b(msg, "msg");
            Log.d("BillingLogger", msg);
        }
    }
}
