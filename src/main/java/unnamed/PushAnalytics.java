/*
 * Reports push-related analytics, each event sent through Analytics.reportWithValue under the name
 * PushTrack with a string value. Callers reach it through the static companion instance.
 * trackActivation sends a fixed sequence: Activate, an enabled or disabled event for push type 1
 * and another for type 2, then ActivateAdjust.
 */
package unnamed;

import android.content.Context;

import com.galvinex.solat.Analytics;
import com.galvinex.solat.storage.GeneralStorage;

public final class PushAnalytics {

    public static final PushAnalytics.PushAnalyticsCompanion companion;

    static {
        PushAnalytics.PushAnalyticsCompanion instance = new PushAnalytics.PushAnalyticsCompanion((DefaultConstructorMarker) null);
        companion = instance;
    }

    public static final class PushAnalyticsCompanion {

        public final void trackPush( Context context,
                                            String value) {
            Analytics.reportWithValue(context, "PushTrack", value);
        }



        public final void trackActivation( Context context,
                                            GeneralStorage storage) {
            PushAnalytics.PushAnalyticsCompanion tracker = this;
            tracker.trackPush(context, "Activate");
            // Push type 1 is reported with the News event values and type 2 with the Quran ones.
            if (storage.isPushEnable(1)) {
                tracker.trackPush(context, "NewsPushEnabled");
            } else {
                tracker.trackPush(context, "NewsPushDisabled");
            }

            if (storage.isPushEnable(2)) {
                tracker.trackPush(context, "QuranPushEnabled");
            } else {
                tracker.trackPush(context, "QuranPushDisabled");
            }

            tracker.trackPush(context, "ActivateAdjust");
        }

        private PushAnalyticsCompanion() {
        }

        /**
         * The marker argument is ignored; the static initializer uses this constructor to build
         * the single companion.
         */
        public PushAnalyticsCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
