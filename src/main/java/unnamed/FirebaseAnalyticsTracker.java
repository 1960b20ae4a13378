/*
 * Forwards analytics to Firebase Analytics, fetching the shared instance on each call. Only
 * startPage and the string-based event methods do any work. Resume, pause, endPage and the
 * int-valued logEventValue are no-ops, so int values reported through this tracker are dropped.
 * Parameters travel as a Bundle of string extras.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

public class FirebaseAnalyticsTracker implements AnalyticsTracker {

    @Override
    public void onResume(Context context) {
        // do nothing
    }

    @Override
    public void onPause(Context context) {
        // do nothing
    }

    @Override
    public void startPage(Context context, String pageName) {
        // A screen name can only be set against an Activity, so a call with any other Context,
        // such as the application context, is ignored.
        if (context instanceof Activity) {
            FirebaseAnalytics.getInstance(context).setCurrentScreen(((Activity) context), pageName, null);
        }
    }

    @Override
    public void endPage(Context context, String pageName) {
        // do nothing
    }

    @Override
    public void logEvent(Context context, String eventName) {
        // A null Bundle logs the event with no parameters.
        FirebaseAnalytics.getInstance(context).logEvent(eventName, null);
    }

    @Override
    public void logEventValue(Context context, String eventName, int value) {
        // do nothing
    }

    @Override
    public void logEventWithValue(Context context, String eventName, String value) {
        Bundle parameters = new Bundle();
        parameters.putString("value", value);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, parameters);
    }

    @Override
    public void logEventWithParam(Context context, String eventName, String key, String value) {
        Bundle parameters = new Bundle();
        parameters.putString(key, value);
        FirebaseAnalytics.getInstance(context).logEvent(eventName, parameters);
    }

    @Override
    public void logEventWithParams(Context context, String eventName, HashMap<String, String> params) {
        Bundle parameters = new Bundle();
        // Keys are copied exactly as given; an empty map yields an empty Bundle.
        for (String key : params.keySet()) {
            parameters.putString(key, params.get(key));
        }
        FirebaseAnalytics.getInstance(context).logEvent(eventName, parameters);
    }
}
