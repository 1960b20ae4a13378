/*
 * Sends each update-flow event as a value under the UPDATE_CHECK analytics key.
 */
package galvinex.com.common.version;

import android.content.Context;

import com.galvinex.solat.Analytics;

public class UpdateTracker {
    public static void trackEvent(Context context, String event) {
        Analytics.reportWithValue(context, "UPDATE_CHECK", event);
    }
}
