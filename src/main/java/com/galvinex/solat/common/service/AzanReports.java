/*
 * Sends azan telemetry through one shared reporter instance: each call writes the type to the
 * debug log and forwards it to Analytics, and the retry variant also passes a detail key.
 */
package com.galvinex.solat.common.service;

import android.content.Context;
import android.util.Log;

import com.galvinex.solat.Analytics;

public final class AzanReports {
    public static final AzanReporter reporter = new AzanReporter();

    public static final class AzanReporter {
        private AzanReporter() {
        }

        public final void reportAzan(Context context, String type) {
            Log.d("AzanReport", type);
            Analytics.reportWithValue(context, "AzanReport", type);
        }

        public final void reportAzanRetry(Context context, String key, String type) {
            Log.d("AzanRetryReport", type);
            Analytics.reportWithDetails(context, "AzanRetryReport", key, type);
        }
    }
}
