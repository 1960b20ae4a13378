/*
 * Drives a home screen widget whose list rows come from WidgetService. Any broadcast it receives
 * rebuilds the placed widgets. onUpdate builds one RemoteViews for each id, binds it to the
 * service through an intent that carries that widget id, and signals the list to reload. Enabling
 * and disabling the widget also report an analytics event, and sendUpdateBroadcast lets other code
 * start the rebuild.
 */
package com.galvinex.solat.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.galvinex.solat.Analytics;
import com.galvinex.solat.R;

import unnamed.Logger;

/**
 * Implementation of App Widget functionality.
 */
public class AzanWidgetProvider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Reported when the first widget of this provider is placed, because the platform calls
        // onEnabled at that point.
        Analytics.reportWithValue(context, "AppWidget", "enabled");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Analytics.reportWithValue(context, "AppWidget", "disabled");
    }

    /**
     * The base class dispatch runs only for the enabled and disabled actions. Every broadcast,
     * whatever its action, rebuilds all
     * widgets of this provider.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        logMessage("onReceive");
        String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)
                || AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
            super.onReceive(context, intent);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The ids come from the manager, not from the intent's extras.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(),
                getClass().getName()));
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int length = appWidgetIds.length;
        logMessage("onUpdate: " + length);
        for (int i = 0; i < length; i++) {
            int appWidgetId = appWidgetIds[i];
            // An empty id array leaves nothing updated.
            appWidgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context, appWidgetManager, appWidgetId));
        }
    }

    private RemoteViews buildRemoteViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        logMessage("update listview ");
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_azan);
        Intent prayTimeServiceIntent = new Intent(context, WidgetService.class);
        prayTimeServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent equality ignores extras, so the intent's own URI is set as its data to keep the
        // intents for different widget ids distinct.
        prayTimeServiceIntent.setData(Uri.parse(prayTimeServiceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // Tells the host that the list data changed, which leads the factory's onDataSetChanged to
        // reload today's rows.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.azan_list);
        rv.setRemoteAdapter(R.id.azan_list, prayTimeServiceIntent);

        return rv;
    }

    private void logMessage(String message) {
        Logger.log("AppWidget-provider", message);
    }


    public static void sendUpdateBroadcast(Context context){
        Intent intent = new Intent(context, AzanWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, AzanWidgetProvider.class));

        // With no placed widget, no broadcast is sent; otherwise all current ids travel as extras
        // and onReceive rebuilds them.
        if (ids != null && ids.length > 0){
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }

}
