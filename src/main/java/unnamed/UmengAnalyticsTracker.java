/*
 * Forwards analytics to Umeng's MobclickAgent. Resume, pause and page start and end map directly
 * onto its session and page calls. The single-value and single-parameter methods funnel into
 * logEventWithParams, so every string-valued event reaches Umeng as a parameter map. A single
 * value goes under the key "value".
 */
package unnamed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengAnalyticsTracker implements AnalyticsTracker {

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    @Override
    public void startPage(Context context, String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void endPage(Context context, String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void logEventValue(Context context, String eventName, int value) {
        // Umeng's value call takes a map, so an empty one is passed alongside the int.
        MobclickAgent.onEventValue(context, eventName, new HashMap<String, String>(), value);
    }

    @Override
    public void logEvent(Context context, String eventName) {
        MobclickAgent.onEvent(context, eventName);
    }

    @Override
    public void logEventWithValue(Context context, String eventName, String value) {
        logEventWithParam(context, eventName, "value", value);
    }

    @Override
    public void logEventWithParam(Context context, String eventName, String key, String value) {
        Analytics.log("UMENG", eventName + "->" + key + ":" + value);

        // Builds a one-entry map; HashMap accepts a null key or value, and either is passed on as
        // it is.
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        logEventWithParams(context, eventName, params);
    }

    @Override
    public void logEventWithParams(Context context, String eventName, HashMap<String, String> params) {
        MobclickAgent.onEvent(context, eventName, params);
    }
}
