/*
 * Sends analytics to the Facebook app-events SDK. onResume and onPause activate and deactivate app
 * tracking, and the page calls do nothing. Each log method builds a new AppEventsLogger for the
 * given context; string values and parameter maps are packed into a Bundle as string extras before
 * logging.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;

/**
 * Facebook event analytics
 */
public class FacebookAnalyticsTracker implements AnalyticsTracker {

    @Override
    public void onResume(Context context) {
        Log.d("facebook", "onResume: ");
        AppEventsLogger.activateApp(context);
    }

    @Override
    public void onPause(Context context) {
        Log.d("facebook", "onPause: ");
        AppEventsLogger.deactivateApp(context);
    }

    @Override
    public void startPage(Context context, String pageName) {
    }

    @Override
    public void endPage(Context context, String pageName) {
    }

    @Override
    public void logEvent(Context context, String eventName) {
        // Only the two plain logging calls catch exceptions; the Bundle-based methods below let
        // any SDK exception reach the caller.
        try {
            AppEventsLogger.newLogger(context).logEvent(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEventValue(Context context, String eventName, int value) {
        try {
            // The int goes in as the event's numeric value to sum, not as a named parameter.
            AppEventsLogger.newLogger(context).logEvent(eventName, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEventWithValue(Context context, String eventName, String value) {
        Bundle parameters = new Bundle();
        // The value sits under the fixed key "value", the same key the Firebase tracker uses.
        parameters.putString("value", value);
        AppEventsLogger.newLogger(context).logEvent(eventName, parameters);
    }

    @Override
    public void logEventWithParam(Context context, String eventName, String key, String value) {
        Bundle parameters = new Bundle();
        parameters.putString(key, value);
        AppEventsLogger.newLogger(context).logEvent(eventName, parameters);
    }

    @Override
    public void logEventWithParams(Context context, String eventName, HashMap<String, String> params) {
        Bundle parameters = new Bundle();
        // Each map entry becomes one string extra. An empty map logs the event with an empty
        // Bundle, and a null map throws NullPointerException here.
        for (String key : params.keySet()) {
            parameters.putString(key, params.get(key));
        }
        AppEventsLogger.newLogger(context).logEvent(eventName, parameters);
    }
}
