/*
 * Runs a long-lived service that drives azan playback through the shared AzanPlayer and exposes it
 * to other components through an IRemoteService binder. onCreate gets the player and registers a
 * receiver for the mute and notification-removed broadcasts. It then checks prayers once with type
 * 0 and reports usage, which may post a reminder notification. Below API 26 it also starts a
 * polling thread that runs once a minute. onDestroy stops that thread and unregisters the
 * receiver. Each onStartCommand reports analytics and may play a prayer passed in as a serialized
 * PrayTimeEntity.
 */
package com.galvinex.solat.parytime;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.galvinex.solat.Analytics;
import com.galvinex.solat.R;
import com.galvinex.solat.common.service.BaseService;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.storage.GeneralStorage;

import common.network.ApiClient;
import common.network.SolatConfigs;

import galvinex.com.common.AppInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import unnamed.NotificationHelper;
import unnamed.SplashIntents;

public class AzhanService extends BaseService {
    private AzanPlayer azanPlayer;
    /**
     * Loop condition for PullingThread: startPulling sets it and stopPulling clears it.
     */
    private boolean pulling = false;

    /**
     * stopPulling does not clear this field, and startPulling creates a thread only while the
     * field is null.
     */
    private PullingThread pullingThread;
    /**
     * Reached through the binder's setSoundEnabled. Here it only logs the value; subclasses may
     * override it.
     */
    protected void setForegroundNotificationEnable(boolean enable) {
        log("setForegroundNotificationEnable: " + enable);
    }

    /**
     * Loads the class named by AppInfo. It returns AzhanService.class when that name cannot be
     * found.
     */
    public static Class getServiceClass() {
        String className = AppInfo.getServiceClassName();
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return AzhanService.class;
    }

    /**
     * Created during construction, which Android does on the main thread for services. Runnables
     * posted from PullingThread therefore run on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Each binder method forwards to a method of this service, so remote callers reach the same
     * AzanPlayer as in-process code.
     */
    private final IRemoteService.Stub binder = new IRemoteService.Stub() {
        @Override
        public String getCurrentPrayerKey() throws RemoteException {
            return AzhanService.this.getAzanName();
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return AzhanService.this.isPlaying();
        }

        @Override
        public void mute() throws RemoteException {
            AzhanService.this.muteAzan();
        }

        @Override
        public void notifyPrayTimeLoaded() throws RemoteException {
            AzhanService.this.onPrayTimeLoaded();
        }

        @Override
        public void startPlayback(int type) throws RemoteException {
            AzhanService.this.playAzanOfType(type);
        }

        @Override
        public void playPrayer(String prayerKey) throws RemoteException {
            AzhanService.this.playAzanByName(prayerKey);
        }

        @Override
        public void setSoundEnabled(boolean enable) throws RemoteException {
            setForegroundNotificationEnable(enable);
        }
    };

    /**
     * Reached through the binder's notifyPrayTimeLoaded; does nothing unless overridden.
     */
    protected void onPrayTimeLoaded() {
    }

    /**
     * The flag is cleared before the interrupt. When the interrupt cuts the 60-second sleep short,
     * the loop then sees false and exits.
     */
    private void stopPulling() {
        log("stop pulling");
        pulling = false;
        if (pullingThread != null) {
            pullingThread.interrupt();
        }
    }

    /**
     * The flag is set first so the new thread's loop condition holds on its first check. A call
     * while a thread already exists only sets the flag again.
     */
    private void startPulling() {
        log("start pulling");
        pulling = true;
        if (pullingThread == null) {
            pullingThread = new PullingThread();
            pullingThread.start();
        }
    }

    /**
     * Sends pending reports in one batch, capped by the pushReportMaxSize config; 30 is passed as
     * that config's default.
     */
    protected void flushPendingOneTime() {
        ApiClient core = new ApiClient();
        SolatConfigs configs = new SolatConfigs(this);
        Integer maxReportCount = (Integer)configs.get(SolatConfigs.ConfigKeys.Companion.getPushReportMaxSize(), 30);
        core.flushOneTime(maxReportCount);
    }

    public void playAzanOfType(int azanType) {
        azanPlayer.checkAndPlayPrayers(this, azanType);
    }

    /**
     * A null intent is logged and ignored; Android delivers one, for example, when it restarts
     * this START_STICKY service. An intent without a "data" extra only keeps the service started.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            log("intent is null");
            return;
        }
        PrayTimeEntity entity = (PrayTimeEntity) intent.getSerializableExtra("data");
        if (entity != null) {
            azanPlayer.tryPlayPrayer(this, entity);
            log("play by reminder");
        } else {
            log("just start service");
        }
    }

    /**
     * Handles the two actions registered in onCreate; the action strings here must match those in
     * the filter.
     */
    private BroadcastReceiver muteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AzhanService.this.log("receive broadcast: " + action);
            if ("com.galvinex.soloat.mute".equals(action)) {
                AzhanService.this.muteAzan();
            } else if ("com.galvinex.soloat.noti.remove".equals(action)) {
                Analytics.endSession(AzhanService.this.getBaseContext());
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        log("bind service");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log("onCreate");
        Analytics.reportWithValue(this, "Service", "onCreate");

        // Assigned before the receiver is registered and before the first check, because both
        // paths call into the player.
        azanPlayer = AzanPlayer.getInstance(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galvinex.soloat.mute");
        filter.addAction("com.galvinex.soloat.noti.remove");
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws.
        registerReceiver(muteReceiver, filter);

        // Checks prayers right away with type 0, the same call the polling loop repeats each
        // minute.
        playAzanOfType(0);

        reportUsageAndNotify();

        // Polling runs only below API 26; nothing in this class starts it on newer versions.
        if (Build.VERSION.SDK_INT < 26) {
            startPulling();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Analytics.reportWithValue(this, "Service", "onDestroy");
        stopPulling();

        unregisterReceiver(muteReceiver);
        log("onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("onStartCommand");
        // Defaults to "start" only for a null intent. An intent without an action reports null.
        String action = "start";
        if (intent != null) {
            action = intent.getAction();
        }
        Analytics.reportWithValue(this, "Service", "onStart");
        Analytics.reportWithValue(this, "ServiceStart", action);

        handleIntent(intent);

        // Asks Android to recreate the service after it is killed, which delivers a null intent to
        // onStartCommand.
        return START_STICKY;
    }

    public String getAzanName() {
        return azanPlayer.getCurrentPrayerKey();
    }

    public boolean isPlaying() {
        return azanPlayer.isPlaying();
    }

    public void muteAzan() {
        azanPlayer.mute();
    }

    public void playAzanByName(String name) {
        // Forwards the prayer key to the player's updateVolume.
        azanPlayer.updateVolume(this, name);
    }

    /**
     * Loops while pulling is true: it checks prayers, may post a report flush, then sleeps a
     * minute.
     */
    private class PullingThread extends Thread {
        @Override
        public void run() {
            while (pulling) {
                playAzanOfType(0);
                int hour = 12 + new Random().nextInt(4); // 12..15
                int minutes = 10 + new Random().nextInt(49);
                String target = hour + ":" + minutes;
                log("target: " + target);
                Calendar calendar = Calendar.getInstance();
                // Minutes since midnight: at 13:47 this is 13 × 60 + 47 = 827.
                int mins_now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

                int timeSeed = 20;

                log("min&seed: " + mins_now + ", " + timeSeed);

                // Outside debug builds, a flush is posted when the minute's remainder matches a
                // random draw in 0..19. At 827, 827 % 20 = 7, so the flush happens only if the
                // draw is 7. That is about one chance in 20 per loop.
                if (AppInfo.isDebug() || mins_now % timeSeed == new Random().nextInt(timeSeed)) {
                    // The flush is posted to the main-thread handler instead of running on this
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            flushPendingOneTime();
                        }
                    });
                }

                // An interrupt during the sleep is caught and the loop checks pulling again, so it
                // ends only once pulling is false.
                try {
                    sleep(60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            log("pulling ends");
        }
    }

    /**
     * Reports the days since last use and since the last reminder notification,
     * and shows a reminder notification when both are at least 3 days.
     */
    private void reportUsageAndNotify() {
        GeneralStorage storage = new GeneralStorage(this);

        long current = System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<>();
        // On the first run nothing is reported and no notification is shown.
        if (!storage.isFirstTime()) {
            // in day
            int usedDay = (int) ((current - new ApiClient().getSessionId()) / (1000 * 60 * 60 * 24));
            // A missing lastNotifyNotificationMs reads as 0, which gives days since the epoch, and
            // the cap brings that down to 200. Integer division rounds down, so 71 hours counts as
            // 2 days.
            int notifyDay = (int) ((current - storage.getLong("lastNotifyNotificationMs", 0L)) / (1000 * 60 * 60 * 24));
            if (notifyDay > 200) {
                notifyDay = 200;
            }
            map.put("LastUsed", "" + usedDay);
            map.put("LastNotified", "" + notifyDay);
            Analytics.reportWithMap(this, "NotifyUsers", map);
            log("beatId: " + usedDay + ", " + notifyDay);

            // The time is stored before the notification is shown, so the next reminder needs at
            // least another 3 days to pass.
            if (usedDay >= 3 && notifyDay >= 3) {
                storage.putLong("lastNotifyNotificationMs", current);
                showNotifyNotification(this);
            }
        }
    }

    private void showNotifyNotification(Context context) {
        NotificationCompat.Builder builder = NotificationHelper.Companion.createNotificationBuilder(context);
        builder.setAutoCancel(true).setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(context.getString(R.string.notity_notification_title));
        builder.setContentText(context.getString(R.string.notity_notification_content));
        builder.setDefaults(NotificationCompat.DEFAULT_ALL).setPriority(NotificationCompat.PRIORITY_HIGH);
        // The one-shot PendingIntent opens the splash screen with the "azan.notification" source
        // and can be sent only once.
        builder.setContentIntent(PendingIntent.getActivity(
                context,
                0,
                SplashIntents.buildSplashIntent(context, "azan.notification", null, 0),
                PendingIntent.FLAG_ONE_SHOT));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Uses notification id 1, so a new reminder replaces an earlier one that is still
            // showing.
            manager.notify(1, builder.build());
        }
    }
}
