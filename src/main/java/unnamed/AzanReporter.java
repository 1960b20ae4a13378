package unnamed;

import android.content.Context;

import com.galvinex.solat.common.service.AzanReports;

/**
 * Reports that an azan was played, through the app's azan reporter ({@link AzanReports}).
 */
public final class AzanReporter {

    public void reportPlayback(Context context) {
        AzanReports.reporter.reportAzan(context, "playback");
    }
}
