/*
 * Sends analytics reports under the fixed tag CTRAnalysis through Analytics.reportWithDetails,
 * reached via the static Companion instance. trackDisplay reports action=display. trackClick
 * reports action=click and then a clickFrom event carrying the source string, so each click
 * produces two reports.
 */
package unnamed;

import android.content.Context;
import com.galvinex.solat.Analytics;

public final class CtrAnalytics {
    public static final Companion Companion = new Companion();

    private static final String TAG = "CTRAnalysis";


    /**
     * Companion objects
     */
    public static final class Companion {
        /**
         * The private constructor leaves the static Companion field as the only instance.
         */
        private Companion() {
        }

        public final String getTag() {
            return CtrAnalytics.TAG;
        }

        public final void trackDisplay(Context context) {
            trackAction(context, "display");
        }

        public final void trackClick(Context context, String from) {
            trackAction(context, "click");
            trackEvent(context, "clickFrom", from);
        }

        public final void trackAction(Context context, String value) {
            Analytics.reportWithDetails(context, getTag(), "action", value);
        }

        public final void trackEvent(Context context, String key, String value) {
            Analytics.reportWithDetails(context, getTag(), key, value);
        }

    }

}
