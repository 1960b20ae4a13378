/*
 * Sets one wake-up alarm that broadcasts the "com.galvinex.solat.azan" action to AzanAlarmReceiver
 * at the given wall-clock time. It uses the most exact AlarmManager call the running API level
 * offers.
 */
package com.galvinex.solat.parytime.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmScheduler {

    /**
     * Schedules an exact alarm that wakes {@link AzanAlarmReceiver} at the given time.
     *
     * @param newTs wall clock time of the alarm in milliseconds
     */
    public static void scheduleAlarm(Context context, long newTs) {
        Intent alamrIntent = new Intent(context, AzanAlarmReceiver.class).setAction("com.galvinex.solat.azan");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The intent has no "id" extra, so the request code is always 0. With FLAG_CANCEL_CURRENT,
        // each call cancels and replaces the previous pending alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                alamrIntent.getIntExtra("id", 0), alamrIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (am != null) {
            // From API 23 the alarm also fires during Doze. API 19–22 uses setExact, and older
            // versions use plain set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, newTs, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, newTs, pendingIntent);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, newTs, pendingIntent);
            }
        }
    }

}
