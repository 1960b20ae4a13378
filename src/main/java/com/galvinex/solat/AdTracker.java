package com.galvinex.solat;

import android.content.Context;

import unnamed.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AdTracker {

    public static final Companion Companion = new Companion(null);
    private final Context context;
    private static final String newsListAdId = "NewsListAd";
    private static final String newsDetailAdId = "NewsDetailAd";
    private static final String universalBannerId = "UniversalBanner";
    private static final String universalInterstitialId = "UniversalInterstitial";
    private static final String homePageBannerId = "HomePageBanner";
    private static final String telcomselBannerId = "TelcomselBanner";

    /**
     * context may be null. Every track call then does nothing.
     */
    public AdTracker(Context context) {
        this.context = context;
    }

    public final void trigger(String str) {
        Intrinsics.checkParameterIsNotNull(str, "id");
        track(str, "trigger");
    }

    public final void load(String str) {
        Intrinsics.checkParameterIsNotNull(str, "id");
        track(str, "load");
    }

    public final void callShow(String str) {
        Intrinsics.checkParameterIsNotNull(str, "id");
        track(str, "callShowMethod");
    }

    /**
     * Every ad stage is reported under the one event "AllAdPass", with the ad id as key and the
     * stage name as value. Nothing is sent when context is null.
     */
    public final void track(String str, String str2) {
        Intrinsics.checkParameterIsNotNull(str, "id");
        Intrinsics.checkParameterIsNotNull(str2, "value");
        if (context != null) {
            Analytics.reportWithDetails(context, "AllAdPass", str, str2);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Of the ad ids, only the interstitial one can be read from outside this class.
         */
        public final String getUniversalInterstitialId() {
            return AdTracker.universalInterstitialId;
        }
    }
}
