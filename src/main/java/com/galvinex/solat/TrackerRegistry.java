/*
 * Holds one lazily built registry of analytics trackers and sends each call to all of them in the
 * order they were added. The first getInstance call creates the registry with three trackers, and
 * later addTracker calls append more. Each method maps one call to one tracker method, so
 * Analytics does not depend on how many trackers exist.
 */
package com.galvinex.solat;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.FacebookAnalyticsTracker;
import unnamed.FirebaseAnalyticsTracker;
import unnamed.UmengAnalyticsTracker;

public class TrackerRegistry {
    private static TrackerRegistry instance;

    private List<AnalyticsTracker> trackers = new ArrayList<>();

    private TrackerRegistry() {

    }

    /**
     * The three default trackers are added only when the instance is first built, so later calls
     * do not add them again.
     */
    public static TrackerRegistry getInstance() {
        if (instance == null) {
            instance = new TrackerRegistry();
            instance.addTracker(new UmengAnalyticsTracker());
            instance.addTracker(new FacebookAnalyticsTracker());
            instance.addTracker(new FirebaseAnalyticsTracker());
        }
        return instance;
    }

    public void addTracker(AnalyticsTracker tracker) {
        trackers.add(tracker);
    }

    /**
     * Session start reaches the trackers as onResume, and release passes session end as onPause.
     */
    public void init(final Context context) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.onResume(context);
        }
    }

    void release(final Context context) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.onPause(context);
        }
    }

    /**
     * An event start becomes startPage here, while onPage below sends a plain logEvent, so the
     * names do not match one to one.
     */
    void onEvent(Context context, String event) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.startPage(context, event);
        }
    }

    void onEventEnd(Context context, String event) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.endPage(context, event);
        }
    }


    /**
     * Empty body: calls made through here reach no tracker.
     */
    void noop(Context context) {

    }

    void onEventValue(Context context, String key, int value) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logEventValue(context, key, value);
        }
    }

    void onPage(Context context, String pageName) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logEvent(context, pageName);
        }
    }

    void onEventAttr(Context context, String event, String attr) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logEventWithValue(context, event, attr);
        }
    }

    void onEventAttrs(Context context, String event, String attr, String value) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logEventWithParam(context, event, attr, value);
        }
    }

    void onEventMap(Context context, String eventId, HashMap<String, String> param) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.logEventWithParams(context, eventId, param);
        }
    }

}
