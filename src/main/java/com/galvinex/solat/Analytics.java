/*
 * Static entry point that logs each analytics call and forwards it to every tracker in
 * TrackerRegistry. setWindow and stopTimer work as a pair: the first stamps a start time for a
 * window name, and the second reports the time elapsed since then. The last window name is kept in
 * shared preferences so that trackUninstall can report it. Session start and end become the
 * trackers' resume and pause.
 */
package com.galvinex.solat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import unnamed.Logger;

public class Analytics {
    private static SharedPreferences prefs;
    /**
     * Start time in milliseconds for each window name; setWindow overwrites entries and nothing
     * removes them.
     */
    private static HashMap<String, Long> startTimes = new HashMap<>();

    public static void pauseSession(Context context) {
        // noop has an empty body, so pausing reaches no tracker.
        TrackerRegistry.getInstance().noop(context);
    }

    public static void setWindow(Context context, String w) {
        startTimes.put(w, System.currentTimeMillis());
        TrackerRegistry.getInstance().onEvent(context, w);
        try {
            // A failed preference write is only printed, so the events below are still sent.
            getPrefs(context).edit().putString("window", w).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        reportWithDetails(context, "Windows", "name", w);
        report(context, w);
    }

    private static SharedPreferences getPrefs(Context context) {
        // The preferences of the first context passed are cached and reused for every later call.
        if (prefs == null) {
            prefs = context.getSharedPreferences("MGAnalystics", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void onAppCreate(Context context) {

    }

    public static void trackUninstall(Context context) {
        reportWithDetails(context, "UninstallTrack", "last_window", getPrefs(context).getString("window", "none"));
    }

    public static void onAppDestroy(Context context) {

    }

    public static void stopTimer(Context context, String w) {
        Long start = startTimes.get(w);
        if (start != null) {
            // For example, a window started 1500 ms earlier is reported as event m plus its name
            // with value 1500; the difference is narrowed to int.
            long diff = System.currentTimeMillis() - start;
            TrackerRegistry.getInstance().onEventValue(context, "m" + w, (int) diff);
        } else {
            // With no recorded start, the known window names are logged instead.
            Logger.log("AnalysticsHelper", w + "->start time is null");
            for (String key : startTimes.keySet()) {
                Logger.log("AnalysticsHelper", "key->" + key);
            }
        }
        // The trackers' page end is sent whether or not a start time was found.
        TrackerRegistry.getInstance().onEventEnd(context, w);
    }

    public static void startSession(Context context) {
        TrackerRegistry.getInstance().init(context);
    }

    public static void endSession(Context context) {
        TrackerRegistry.getInstance().release(context);
    }

    public static void reportWithSuffix(Context context, String eventId, String suffix) {
        report(context, eventId + "_" + suffix);
    }

    public static void report(Context context, String eventId) {
        Logger.log("AnalysticsHelper", "report: " + eventId);
        TrackerRegistry.getInstance().onPage(context, eventId);
    }

    public static void reportWithValue(Context context, String eventId, String value) {
        Logger.log("AnalysticsHelper", "report: " + eventId + ", " + value);
        TrackerRegistry.getInstance().onEventAttr(context, eventId, value);
    }

    public static void reportWithDetails(Context context, String eventId, String key, String value) {
        Logger.log("AnalysticsHelper", "report: " + eventId + ", " + key + ":" + value);
        TrackerRegistry.getInstance().onEventAttrs(context, eventId, key, value);
    }

    public static void reportWithMap(Context context, String eventId, HashMap<String, String> map) {
        Logger.log("AnalysticsHelper", "report: " + eventId + ", " + map.toString());
        TrackerRegistry.getInstance().onEventMap(context, eventId, map);
    }
}
