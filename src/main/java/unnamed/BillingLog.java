/*
 * Writes billing messages to the debug log under the tag BillingLogger, reached through the static
 * Companion instance; log rejects a null message before writing.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.activeandroid.util.Log;

public final class BillingLog {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void log(String msg) {
            Intrinsics.checkParameterIsNotNull(msg, "msg");
            Log.d("BillingLogger", msg);
        }
    }
}
