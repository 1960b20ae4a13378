/*
 * Sends premium-dialog events to Analytics. Each call null-checks both arguments and reports its
 * value, such as "show" or "invite", under the fixed key GoPremiumPopup.
 */
package galvinex.com.mplus.billing;

import android.content.Context;

import com.galvinex.solat.Analytics;

import unnamed.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PremiumAnalytics {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void logEvent(Context context, String value) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(value, "value");
            Analytics.reportWithValue(context, "GoPremiumPopup", value);
        }
    }
}
