/*
 * Tests the version check against a local server whose VersionHandler publishes what each test
 * sets. A SplashActivity or HomepageActivity is started, and the test waits for the version
 * dialog, an UpdatePreference value or a scheduled alarm. It then checks the store intent, the
 * reminder notification, or the downloaded or patched apk handed to the installer. One server is
 * started for the whole class; before each test the application is fetched, GeneralStorage is
 * written and services are bound through Host. Request counts read before and after a step show
 * whether the app asked the server again.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import galvinex.com.common.version.UpdateActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import com.galvinex.solat.storage.GeneralStorage;
import galvinex.com.common.version.UpdatePreference;
import galvinex.com.common.version.UpdateReminder;
import galvinex.com.common.version.VersionDialog;
import galvinex.com.mplus.splash.SplashActivity;
import localserver.LocalServer;
import localserver.VersionHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The update check: at the splash (store version) and on the home screen (the server's build), and the reminder. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Published as the update's address and expected back as the data of the store intent and of
     * the reminder's intent.
     */
    private static final String STORE = "market://details?id=galvinex.com.mplus";
    private static LocalServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new GeneralStorage(app).setNotFirstTime();
        Host.bindServices();
    }

    /**
     * True only when the most recent dialog is a VersionDialog that is still showing; any later
     * dialog of another type makes it false.
     */
    private static boolean versionDialogShows() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof VersionDialog && d.isShowing();
    }

    /** The next alarm set, left in place. */
    private ShadowAlarmManager.ScheduledAlarm reminder() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    @Test
    public void aNewerVersionPromptsAtTheSplashAndOpensTheStore() throws Exception {
        server.handler(VersionHandler.class).publish("1.1", 2, STORE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitUntil(UpdateTest::versionDialogShows);
        assertTrue(new UpdatePreference(app).getNeedUpdate());
        ShadowAlarmManager.ScheduledAlarm alarm = reminder();
        assertNotNull(alarm);
        // Two days in milliseconds: 2 × 24 × 60 × 60 × 1000 = 172800000.
        long twoDays = 172800000L;
        // The reminder must fire within one minute of now plus two days.
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - twoDays) < 60000);

        ShadowDialog.getLatestDialog().findViewById(R.id.update_btn).performClick();
        Intent store;
        // Activities started before the store intent are skipped; only an ACTION_VIEW intent ends
        // the loop early.
        do {
            store = shadowOf(splash).getNextStartedActivity();
        } while (store != null && !Intent.ACTION_VIEW.equals(store.getAction()));
        assertEquals(STORE, store.getDataString());
    }

    @Test
    public void theReminderComesBackEveryTwoDaysUntilTheAppIsUpdated() throws Exception {
        server.handler(VersionHandler.class).publish("1.1", 2, STORE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.waitUntil(() -> reminder() != null);
        HomepageActivity home = Host.home();
        // Waits until the home screen has stored the server's version 2.
        Host.waitUntil(() -> new UpdatePreference(app).getServerVersion() == 2);

        // getNextScheduledAlarm removes the alarm it returns, so the assertNull below proves no
        // other alarm is pending. The later non-null check then proves the receiver scheduled a
        // new one.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNull(reminder());
        new UpdateReminder().onReceive(app, shadowOf(alarm.operation).getSavedIntent()); // the alarm goes off
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is expected under notification id 1.
        Notification shown = shadowOf(manager).getNotification(1);
        assertNotNull(shown);
        assertEquals(STORE, shadowOf(shown.contentIntent).getSavedIntent().getDataString());
        assertNotNull("reminded again", reminder());
    }

    @Test
    public void theSameVersionPromptsNothing() throws Exception {
        server.handler(VersionHandler.class).publish("1.0", 1, null);
        // Counting before and waiting for exactly one more request makes sure the splash's check
        // was answered before home opens.
        int asked = server.received("system/version/online").size();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.waitUntil(() -> server.received("system/version/online").size() == asked + 1);
        int upgrades = server.received("version/upgrade").size();
        HomepageActivity home = Host.open(Host.nextActivity(splash, HomepageActivity.class));
        Host.waitUntil(() -> server.received("version/upgrade").size() == upgrades + 1);
        // Idling runs the handling of the upgrade response, so the absence of a dialog is checked
        // after it and not before.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(versionDialogShows());
        assertFalse(new UpdatePreference(app).getNeedUpdate());
        assertNull(reminder());
    }

    private Notification installNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The install notification is id 10, and it counts only once it carries a content intent.
        Notification shown = shadowOf(manager).getNotification(10);
        return shown != null && shown.contentIntent != null ? shown : null;
    }

    /** The installer's intent that UpdateActivity, started by `intent`, hands the apk to. */
    private static Intent installerOf(Intent intent) {
        // UpdateActivity must finish during setup; the activity it starts is taken as the
        // installer intent.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        assertTrue(update.isFinishing());
        return shadowOf(update).getNextStartedActivity();
    }

    @Test
    public void aNewerBuildOnMobileDataDownloadsWhenAskedAndItsInstallStarts() throws Exception {
        server.handler(VersionHandler.class).publish("1.0", 2, "apk/mplus-2.apk");
        Host.home();
        Host.waitUntil(UpdateTest::versionDialogShows);
        ShadowDialog.getLatestDialog().findViewById(R.id.update_btn).performClick();
        Host.waitUntil(() -> installNotification() != null);
        assertEquals(2, new UpdatePreference(app).getVersion());

        Intent installer = installerOf(shadowOf(installNotification().contentIntent).getSavedIntent());
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The file handed to the installer must match the apk the server serves, byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server-data/apk/mplus-2.apk")),
                Files.readAllBytes(Paths.get(installer.getData().getPath())));
    }

    @Test
    public void aPatchDownloadsOnWifiIsAppliedToTheInstalledApkAndTheNextStartOffersItsInstall() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made active, in contrast with the mobile-data case in which
        // the download waits for a tap.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A version 1 apk is copied to a temporary file and set as the app's sourceDir, so the
        // patch is applied to that file.
        Path installed = Files.createTempFile("mplus-1", ".apk"); // the installed version 1
        Files.copy(getClass().getResourceAsStream("/mplus-1.apk"), installed, StandardCopyOption.REPLACE_EXISTING);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.sourceDir = installed.toString();
        server.handler(VersionHandler.class).publish("1.0", 2, "apk/mplus-1-2.patch");
        // the patch is applied in an AsyncTask; AsyncTask's one serial thread may still hold an earlier test's task
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(task).start());

        Host.home();
        // Waits until the stored update file is the apk built from the patch.
        Host.waitUntil(() -> new UpdatePreference(app).getFile().endsWith("mplus-1-2.apk"));
        assertFalse("downloaded silently", versionDialogShows());
        byte[] patched = Files.readAllBytes(Paths.get(new UpdatePreference(app).getFile()));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server-data/apk/mplus-2.apk")), patched);
        Host.waitUntil(() -> installNotification() != null); // the patched build is offered at once

        // The second home start must reuse the patched build without another upgrade request,
        // while still showing the dialog.
        int upgrades = server.received("version/upgrade").size();
        HomepageActivity next = Host.home();
        assertTrue(versionDialogShows());
        assertEquals("not asked again", upgrades, server.received("version/upgrade").size());
        ShadowDialog.getLatestDialog().findViewById(R.id.update_btn).performClick();
        Intent installer = installerOf(Host.nextActivity(next, UpdateActivity.class));
        assertArrayEquals(patched, Files.readAllBytes(Paths.get(installer.getData().getPath())));
    }
}
