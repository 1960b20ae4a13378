package unnamed;

import android.content.Context;
import android.util.Log;

import com.galvinex.solat.Analytics;

/**
 * Reports that an azan was played, to logcat and to Analytics under the AzanReport event, like
 * {@link com.galvinex.solat.common.service.AzanReports}.
 */
public final class AzanReporter {

    public void reportPlayback(Context context) {
        Log.d("AzanReport", "playback");
        Analytics.reportWithValue(context, "AzanReport", "playback");
    }
}
