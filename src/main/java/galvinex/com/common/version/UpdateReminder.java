/*
 * Schedules and handles a repeating update reminder through AlarmManager. addReminder sets a
 * wake-up alarm whose broadcast carries the icon, title and subtitle resource ids. onReceive
 * checks UpdatePreference and, while an update is still needed and the stored server version
 * exceeds the installed code, schedules the next alarm two days later and posts a notification
 * that links to the Play Store page. The chain ends when either check fails, because then no
 * further alarm is set.
 */
package galvinex.com.common.version;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import galvinex.com.common.AppInfo;
import unnamed.NotificationHelper;

public class UpdateReminder extends BroadcastReceiver {

    public static Intent createIntent(Context context,
                                      int image,
                                      int title,
                                      int subtitle) {
        Intent intent = new Intent(context, UpdateReminder.class);
        intent.putExtra("extra.icon", image);
        intent.putExtra("extra.title", title);
        intent.putExtra("extra.subtitle", subtitle);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UpdatePreference preference = new UpdatePreference(context);
        int image = intent.getIntExtra("extra.icon", 0);
        int title = intent.getIntExtra("extra.title", 0);
        int subtitle = intent.getIntExtra("extra.subtitle", 0);

        if (!preference.getNeedUpdate()) {
            return;
        }

        int currentVersion = AppInfo.getVersionCode();
        // SplashVersionChecker sets needUpdate but not the server version, so this check relies on
        // a value recorded by CdnVersionChecker.
        if (preference.getServerVersion() > currentVersion) {
            // remind again in two days
            addReminder(context, System.currentTimeMillis() + 172800000L, image, title, subtitle);
            showNotification(context, image, title, subtitle);
        }
    }

    private void showNotification(Context context, int image, int title, int subtitle) {
        Resources r = context.getResources();
        NotificationCompat.Builder builder = NotificationHelper.Companion.createNotificationBuilder(context)
                .setSmallIcon(image)
                .setAutoCancel(true)
                .setContentTitle(r.getString(title))
                .setContentText(r.getString(subtitle))
                .setContentIntent(PendingIntent.getActivity(context,
                        0,
                        createContentIntent(context),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each repeat reminder replace the previous notification.
        manager.notify(1, builder.build());
    }

    private Intent createContentIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    /**
     * gapMs is an absolute wall-clock time in milliseconds, not a delay; callers pass the current
     * time plus two days. The PendingIntent always uses request code 10 and targets this receiver,
     * so a new call replaces any pending alarm instead of adding one, and FLAG_UPDATE_CURRENT
     * refreshes the extras.
     */
    public static void addReminder(Context context, long gapMs, int image, int title, int subtitle) {
        Date date = new Date(gapMs);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Log.d("Reminder", "addReminder: " + sdf.format(date));

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 10, createIntent(context, image, title, subtitle), PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, gapMs, pi);
    }
}
