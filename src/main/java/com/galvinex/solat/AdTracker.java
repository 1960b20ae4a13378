/*
 * Sends each step of an ad slot's life to Analytics as one shared event, with the slot id as key
 * and the step name as value. trigger, load and callShow are fixed-value shortcuts over track, and
 * the companion exposes the interstitial slot id to callers.
 */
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

    public AdTracker(Context context) {
        this.context = context;
    }

    public final void trigger(String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        track(id, "trigger");
    }

    public final void load(String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        track(id, "load");
    }

    public final void callShow(String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        track(id, "callShowMethod");
    }

    /**
     * Without a context nothing is reported; for example load("NewsListAd") reports event
     * AllAdPass with NewsListAd:load.
     */
    public final void track(String id, String value) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(value, "value");
        if (context != null) {
            Analytics.reportWithDetails(context, "AllAdPass", id, value);
        }
    }

    /**
     * Only the interstitial id can be reached from outside; the other slot ids are private to this
     * class.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final String getUniversalInterstitialId() {
            return AdTracker.universalInterstitialId;
        }
    }
}
