/*
 * Ad hooks for this build. The constructor only null-checks its context and release does nothing.
 * The companion always returns a PlainAd built from the given int, always answers true to both
 * checks, and does nothing in pause and resume beyond checking for null.
 */
package galvinex.com.mplus.app;

import ads.PlainAd;
import android.app.Activity;
import android.content.Context;

import galvinex.com.news.ads.AdLoader;

import unnamed.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AdHelper {
    public static final Companion Companion = new Companion(null);

    public AdHelper(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public final void release() {
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * The context is only checked for null, and the int goes to PlainAd unchanged.
         */
        public final AdLoader getAd(Context context, int i) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            return new PlainAd(i);
        }

        /**
         * Returns true for every activity, so callers never skip ads because of this check.
         */
        public final boolean shouldShowAd(Activity activity) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            return true;
        }

        /**
         * Whether the splash screen asks the server for the device id. Ads hold nothing back here;
         * ApiClient.loadDeviceId itself skips the request once an id is stored.
         */
        public final boolean shouldLoadDeviceId(Activity activity) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            return true;
        }

        public final void pauseAds(Activity activity) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
        }

        public final void resumeAds(Activity activity) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
        }
    }
}
