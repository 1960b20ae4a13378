/*
 * Reports feedback events to Analytics under the fixed category "Feedbacks", either with one value
 * or with a key and a value. The methods live on the Companion singleton, and the static methods
 * forward to it, so both call styles reach the same code.
 */
package com.galvinex.solat.feedback;

import android.content.Context;

import com.galvinex.solat.Analytics;

import unnamed.DefaultConstructorMarker;

public final class FeedbackAnalytics {

    public static final FeedbackAnalyticsCompanion Companion = new FeedbackAnalyticsCompanion((DefaultConstructorMarker) null);

    /** Static forms of the companion calls, as Kotlin callers write them. */
    public static void logEvent(Context context, String value) {
        Companion.logEvent(context, value);
    }

    public static void logEventWithKey(Context context, String key, String value) {
        Companion.logEventWithKey(context, key, value);
    }

    public static final class FeedbackAnalyticsCompanion {

        private FeedbackAnalyticsCompanion() {
        }

        /**
         * The marker is ignored; this constructor only delegates to the private one.
         */
        public FeedbackAnalyticsCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final void logEvent(Context context, String value) {
            Analytics.reportWithValue(context, "Feedbacks", value);
        }

        public final void logEventWithKey(Context context, String key, String value) {
            Analytics.reportWithDetails(context, "Feedbacks", key, value);
        }
    }
}
