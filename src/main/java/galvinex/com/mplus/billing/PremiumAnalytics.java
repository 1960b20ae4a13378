package galvinex.com.mplus.billing;

import android.content.Context;

import com.galvinex.solat.Analytics;

import unnamed.DefaultConstructorMarker;
import unnamed.Intrinsics;

public final class PremiumAnalytics {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void logEvent(Context context, String value) {
            Intrinsics.b(context, "context");
            Intrinsics.b(value, "value");
            Analytics.reportWithValue(context, "GoPremiumPopup", value);
        }
    }
}
