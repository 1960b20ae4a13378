/*
 * Decides when an azan for one of today's prayer times should sound, and plays it.
 * checkAndPlayPrayers is called with a trigger method code. It reads today's PrayTimeEntity rows
 * and calls tryPlayPrayer for any prayer whose reminder minute is now. It then schedules the next
 * wake-up through AlarmScheduler and, on API 26 and up, a WorkManager job. Playback uses one
 * MediaPlayer held by a process-wide singleton, posts a notification and may open
 * PraySoundActivity. currentEntity and the muted flag record what is playing, so mute,
 * updateVolume and isPlaying can act on it later.
 */
package com.galvinex.solat.parytime;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.activeandroid.query.Select;
import com.galvinex.solat.R;
import com.galvinex.solat.appwidget.AzanWidgetProvider;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.parytime.alarm.AlarmScheduler;
import com.galvinex.solat.storage.GeneralStorage;

import common.network.ApiClient;
import common.network.SolatConfigs;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.LogUtil;
import unnamed.NotificationHelper;
import unnamed.PrayerNames;
import unnamed.SplashIntents;
import unnamed.TimeUtil;

public class AzanPlayer {

   /**
    * Created lazily by getInstance and shared for the life of the process.
    */
   private static AzanPlayer instance;

   /**
    * Released and replaced on each playSound; null until the first play, or when creating the
    * player fails.
    */
   private MediaPlayer mediaPlayer;

   /**
    * Prayer last passed to playSound. It is set after the notification is posted, so anything run
    * during that call still sees the previous prayer.
    */
   private PrayTimeEntity currentEntity = null;

   /**
    * Wall-clock millis of the last accepted tryPlayPrayer call. It starts at 0, so the first call
    * always passes the one-minute gate.
    */
   private long lastPlayTime;

   /**
    * True while the player runs at zero volume; isPlaying reports false in that state.
    */
   private boolean muted = false;

   private SoundPreferences prefs;

   /**
    * Maps the trigger code passed to checkAndPlayPrayers to the label reported to analytics.
    */
   private Map<Integer, String> methodNames = new HashMap<>();

   /**
    * Only the first call uses the context, to build SoundPreferences; later calls return the
    * existing instance whatever context they pass.
    */
   public static AzanPlayer getInstance(Context context) {
      if (instance == null) {
         LogUtil.debug("MplusService", "get new player instance");
         instance = new AzanPlayer(context);
      }
      return instance;
   }

   private AzanPlayer(Context context) {
      methodNames.put(0, "pulling");
      methodNames.put(1, "job");
      methodNames.put(2, "alarm");
      methodNames.put(3, "worker");
      methodNames.put(4, "task");
      prefs = new SoundPreferences(context);
   }

   /**
    * Schedules the alarm only once per prayer key, guarded by the scheduled mark in
    * SoundPreferences, but enqueues the worker on every call.
    */
   private void addAzanJob(Context context, PrayTimeEntity currentEntity) {
      if (!prefs.isJobScheduled(currentEntity.key)) {
         prefs.markJobScheduled(currentEntity.key);
         scheduleAlarm(context, currentEntity);
      } else {
         log("job already added: " + currentEntity.value);
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         addAzanWorker(currentEntity);
      }
   }

   /**
    * Enqueues one AzanWorker with a delay counted in minutes from now. With the prayer at 13:00,
    * now at 12:30 and a 10-minute reminder, timeDiff is 30 and delay is 20. With a 30-minute
    * reminder, delay is 0, so the worker waits the full 30. All work already queued for the app is
    * cancelled first, so this request is the only one left pending.
    */
   @TargetApi(Build.VERSION_CODES.O)
   private void addAzanWorker(PrayTimeEntity currentEntity) {
      int timeDiff = TimeUtil.minutesBetween(TimeUtil.currentHourMinute(), currentEntity.value);
      log("addAzanWorker: " + timeDiff);
      // Runs at the reminder time; once that is reached or past, at the prayer time instead.
      int delay = timeDiff - prefs.getReminder(currentEntity.key);
      OneTimeWorkRequest.Builder request = new OneTimeWorkRequest
              .Builder(AzanWorker.class)
              .setInitialDelay(Duration.ofMinutes(delay > 0 ? delay : timeDiff));
      WorkManager.getInstance().cancelAllWork();
      WorkManager.getInstance().enqueue(request.build());
   }


   /**
    * Entry point for every trigger path; method picks the analytics label from methodNames. If the
    * query throws or returns null, the call ends quietly and nothing is rescheduled.
    */
   public void checkAndPlayPrayers(Context context, int method) {
      log("doitBabe: " + method);
      List<PrayTimeEntity> todayPryTimes;
      try {
         // Today's rows, selected by today's date key and sorted by cValue ascending.
         todayPryTimes = new Select().from(PrayTimeEntity.class).where("cDate = ?", TimeUtil.todayDateKey()).orderBy("cValue ASC").execute();
      } catch (Exception e) {
         return;
      }
      if (todayPryTimes == null) {
         log("pray time list == null");
         return;
      }

      String currentHourMinute = TimeUtil.currentHourMinute();

      for (PrayTimeEntity entity : todayPryTimes) {

         log("pulling: " + entity.key + ", " + entity.value + ": " + currentHourMinute);
         // Fires when the minutes from now to the prayer equal that prayer's reminder setting.
         // With a 5-minute reminder for 13:00 it fires only at 12:55; with a reminder of 0, at
         // 13:00 itself.
         if ( TimeUtil.minutesBetween(currentHourMinute, entity.value) == prefs.getReminder(entity.key) ) {
            // The notified mark stops repeated triggers in the same minute from reporting and
            // playing the prayer twice.
            if (!prefs.wasNotified(entity.key)) {
               prefs.markNotified(entity.key);
               String name = methodNames.get(method);
               if (name == null) {
                  name = "unknown";
               }
               com.galvinex.solat.Analytics.reportWithDetails(context, "AzanPlayer", "method", name);
               com.galvinex.solat.Analytics.reportWithDetails(context, "AzanPlayer", "start", entity.key);
               new ApiClient().reportAzanPopup(entity.key);
               tryPlayPrayer(context, entity);
            } else {
               log("already played");
            }
         }
      }

      // After the loop, the current prayer from PrayTimeRepository sets up the next wake-up; a
      // null result leaves nothing scheduled.
      PrayTimeEntity currentEntity = PrayTimeRepository.Companion.getCurrentFor(false);
      if (currentEntity == null) {
         return;
      }
      addAzanJob(context, currentEntity);
   }


   /**
    * Sets an alarm at the prayer time minus its reminder minutes. For 13:00 with a 10-minute
    * reminder, the alarm is 12:50 today; if now is already past 13:00, one day is added, giving
    * 12:50 tomorrow.
    */
   private void scheduleAlarm(Context context, PrayTimeEntity currentEntity) {
      long timeToday = TimeUtil.timeToMillisToday(currentEntity.value);
      boolean isAfter = TimeUtil.isAfter(TimeUtil.currentHourMinute(), currentEntity.value);
      long alarmTime = timeToday - prefs.getReminder(currentEntity.key) * 60 * 1000L;
      // The one-day shift is decided by comparing now with the prayer time itself, not with the
      // reminder time.
      long offset = isAfter ? DateUtils.DAY_IN_MILLIS: 0;
      alarmTime += offset;
      // round down to the whole minute
      alarmTime = alarmTime / DateUtils.MINUTE_IN_MILLIS  * DateUtils.MINUTE_IN_MILLIS ;

      log("next:" + currentEntity.value);
      log("add azan alarm:" + alarmTime + ": " + new SimpleDateFormat("yyy-MM-dd hh:mm:ss", Locale.getDefault()).format(new Date(alarmTime)));
      AlarmScheduler.scheduleAlarm(context, alarmTime);
   }

   /**
    * Ignores any call within 60 seconds of the last accepted one, so several trigger paths firing
    * for the same prayer play it only once.
    */
   public void tryPlayPrayer(Context context, PrayTimeEntity entity) {
      log("tryPlayPrayer: " + entity.key);
      if (System.currentTimeMillis() - lastPlayTime > 60 * 1000) {
         lastPlayTime = System.currentTimeMillis();
         // lastPlayTime is already updated at this point, so a prayer whose locker is disabled
         // still uses up the one-minute window; that prayer is only reported, not played.
         if (prefs.isLockerEnabled(entity.key)) {
            playSound(context, entity);
            this.updateVolume(context, entity.key);
         } else {
            com.galvinex.solat.Analytics.reportWithDetails(context, "AzanPlayer", "disabled", entity.key);
         }
      }
   }

   /**
    * Posts the notice shown after 15 azan notifications. Tapping it opens the splash screen with
    * extras naming the prayer-time fragment to show.
    */
   private void showDisableNotification(Context context) {
      com.galvinex.solat.Analytics.report(context, "showDisablePrayTimeNotification");
      NotificationCompat.Builder notificationBuilder = NotificationHelper.Companion.createNotificationBuilder(context);
      notificationBuilder.setAutoCancel(true);
      notificationBuilder.setSmallIcon(R.drawable.ic_notification);
      notificationBuilder.setContentTitle(context.getString(R.string.title_disable_notification));
      notificationBuilder.setContentText(context.getString(R.string.content_disable_notification));
      Intent deleteIntent = new Intent("com.galvinex.soloat.noti.remove");
      notificationBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_ONE_SHOT));
      notificationBuilder.setDefaults(-1).setPriority(1);

      Intent intent = SplashIntents.buildSplashIntent(context, "azan.disable.notification", null, 0);
      intent.putExtra("showGuid", true);
      intent.putExtra("fragment", "com.galvinex.solat.parytime.PrayTime4Fragment");
      intent.putExtra("theme", 1048592);
      notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT));


      NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (nm != null) {
         nm.notify(1, notificationBuilder.build());
      }
   }

   // return show popup or not
   private boolean showAzanNotification(Context context, PrayTimeEntity currentEntity) {
      com.galvinex.solat.Analytics.startSession(context);
      GeneralStorage generalStorage = new GeneralStorage(context);
      int count = generalStorage.getAzanNotificationPlayedCount();
      log("getAzanNotificationPlayedCount -> " + count);
      // Once 15 azan notifications have been recorded, the counter is cleared and the disable
      // notice is shown instead. No azan notification or popup follows, but the sound that
      // playSound already started keeps running.
      if (count >= 15) {
         generalStorage.clearAzanNotificationPlayedCount();
         showDisableNotification(context);
         return false;
      }
      com.galvinex.solat.Analytics.reportWithDetails(context, "AzanPopups", currentEntity.key, "displayed");
      com.galvinex.solat.Analytics.reportWithDetails(context, "AzanNotification", currentEntity.key, "popup");
      generalStorage.onAzanNotificationPlayed();
      NotificationCompat.Builder notificationBuilder = NotificationHelper.Companion.createNotificationBuilder(context);
      notificationBuilder.setAutoCancel(true);
      notificationBuilder.setSmallIcon(R.drawable.ic_notification);
      notificationBuilder.setContentTitle(context.getString(R.string.azan_noti_title,
              new PrayerNames().localizedPrayerName(context, currentEntity.key), currentEntity.value));
      notificationBuilder.setContentText(AzanMessages.getAzanMessage(context, currentEntity));
      Intent deleteIntent = new Intent("com.galvinex.soloat.noti.remove");
      notificationBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_ONE_SHOT));
      notificationBuilder.setDefaults(-1).setPriority(1);

      boolean hasMuteButton = false;

      // The mute action is added only when the locker is on for this prayer; the method's return
      // value tells playSound whether to open the popup.
      if (prefs.isLockerOn(currentEntity.key)) {
         Intent intent = SplashIntents.buildSplashActionIntent(context, "azan.notification", "com.galvinex.soloat.mute");
         intent.putExtra("prayer_time_key", currentEntity.key);

         notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT));
         notificationBuilder.addAction(0, context.getString(R.string.mute), PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT));
         hasMuteButton = true;
      }

      //set default action
      Intent intent = SplashIntents.buildSplashIntent(context, "azan.notification", null, 0);
      intent.putExtra("prayer_time_key", currentEntity.key);
      // This replaces the content intent set in the mute branch. Tapping the notification body
      // therefore always opens the plain splash screen, and the mute intent is reachable only
      // through the action button.
      notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));

      NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // Notification id 1 is also used by showDisableNotification, so each post replaces the one
      // shown before.
      if (nm != null) {
         nm.notify(1, notificationBuilder.build());
      }
      return hasMuteButton;
   }

   private void showPopupIfEnabled(Context context) {
      SolatConfigs solatConfigs = new SolatConfigs(context);
      // The popup counts as enabled when the remote config holds no value.
      boolean enablePopup = solatConfigs.doGet(SolatConfigs.ConfigKeys.Companion.getBAzanPopupEnable(), true);

      if (enablePopup) {
         log("popping up...");
         Intent intent = new Intent(context, PraySoundActivity.class);
         // Starting an activity from a context that is not an Activity requires a new task.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(intent);
      }
   }

   /**
    * Returns an empty string, not null, before any prayer has played.
    */
   public String getCurrentPrayerKey() {
      return currentEntity == null ? "" : currentEntity.key;
   }

   /**
    * False while muted, even though playback continues at zero volume.
    */
   public boolean isPlaying() {
      return mediaPlayer != null && mediaPlayer.isPlaying() && !muted;
   }

   /**
    * Releases any earlier player before creating a new one, so only one plays at a time. The sound
    * comes from the string SoundPreferences returns for this key, parsed as a URI.
    */
   private void playSound(Context context, PrayTimeEntity entity) {
      log("play sound:" + entity.value);

      String key = entity.key;
      String reminderKey = prefs.getReminderKey(key);
      if (this.mediaPlayer != null) {
         this.mediaPlayer.release();
         this.mediaPlayer = null;
      }
      try {
         // If create throws or returns null, only the notification is shown.
         this.mediaPlayer = MediaPlayer.create(context, Uri.parse(reminderKey));
      } catch (Exception e) {
         e.printStackTrace();
      }
      if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
         this.mediaPlayer.start();
      }


      // The popup opens only when the notification carried a mute action, that is, when the locker
      // is on for this prayer.
      boolean mute = showAzanNotification(context, entity);
      if (mute) {
         showPopupIfEnabled(context);
      }
      currentEntity = entity;
   }

   /**
    * Silences by setting the volume to zero rather than stopping, so the track keeps running and
    * updateVolume can restore it. A missing or stopped player is left as it is.
    */
   public void mute() {
      log("mute--->" + (mediaPlayer == null) + ", " + (mediaPlayer != null && mediaPlayer.isPlaying()));
      if (mediaPlayer != null && mediaPlayer.isPlaying()) {
         muted = true;
         mediaPlayer.setVolume(0, 0);
      }
   }

   /**
    * Applies the per-prayer locker setting to the running player, but only when prayerKey is the
    * prayer now playing; tryPlayPrayer calls this right after playSound. With no player it returns
    * before sending the widget update broadcast.
    */
   public void updateVolume(Context context, String prayerKey) {
      if (mediaPlayer == null) {
         return;
      }
      AzanWidgetProvider.sendUpdateBroadcast(context);
      log("current playing:" + (currentEntity == null? "null" : currentEntity.value));

      boolean isLockerOn = prefs.isLockerOn(prayerKey);
      log("is sound on: " + isLockerOn);
      if (prayerKey.equals(currentEntity.key)) {
         if (isLockerOn) {
            com.galvinex.solat.Analytics.reportWithDetails(context, "AzanPlayer", "enabled", prayerKey);

            muted = false;
            mediaPlayer.setVolume(1.0f, 1.0f);
         } else {
            com.galvinex.solat.Analytics.reportWithDetails(context, "AzanPlayer", "silent", prayerKey);
            muted = true;
            mediaPlayer.setVolume(0, 0);
         }
      }
   }


   private void log(String message) {
      LogUtil.debug("MplusService", message);
   }
}
