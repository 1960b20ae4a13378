/*
 * Declares the analytics calls shared by the Facebook, Firebase and Umeng trackers: event logging
 * in five shapes, app pause and resume, and page start and end, each taking the caller's Context.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

public interface AnalyticsTracker {
    void logEvent(Context context, String eventName);

    void logEventValue(Context context, String eventName, int value);

    void logEventWithParam(Context context, String eventName, String key, String value);

    void logEventWithParams(Context context, String eventName, HashMap<String, String> params);

    void logEventWithValue(Context context, String eventName, String value);

    void onPause(Context context);

    void onResume(Context context);

    void startPage(Context context, String pageName);

    void endPage(Context context, String pageName);
}
