package com.galvinex.solat.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        logMessage("get factory");
        // The widget id is read here, but every widget gets a factory built the same way.
        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        // Each factory loads today's pray times when it is built and again on each data change.
        return new PrayTimeWidgetFactory(this.getBaseContext());
    }

    private void logMessage(String message) {
        Log.d("AppWidget-service", message);
    }
}
