/*
 * Robolectric tests of the azan feature, run against a local server started once for the class and
 * stopped after the last test. Before each test, setUp drops the AzanPlayer singleton and sets a
 * default time zone in which the wall clock reads 12:00. restoreZone puts the device zone back
 * after each test. storeTimes writes today's PrayTimeEntity rows relative to that clock, so the
 * app finds a prayer due in the current minute or a set number of minutes away. The tests drive
 * screens, broadcasts and services through Host, then check the results through shadows: the
 * MediaPlayer held inside AzanPlayer (read by reflection), posted notifications, scheduled alarms
 * and WorkManager work.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import com.activeandroid.query.Select;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.parytime.AzanPlayer;
import com.galvinex.solat.parytime.AzanSound;
import com.galvinex.solat.parytime.AzanWorker;
import com.galvinex.solat.parytime.PraySoundActivity;
import com.galvinex.solat.parytime.PrayTimeSettingFragment;
import com.galvinex.solat.parytime.SoundPreferences;
import com.galvinex.solat.parytime.alarm.AzanAlarmReceiver;
import com.galvinex.solat.storage.GeneralStorage;
import com.galvinex.terminal.TerminalActivity;
import common.network.ApiClient;
import galvinex.com.mplus.receiver.BootReceiver;
import galvinex.com.mplus.splash.SplashActivity;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import localserver.LocalServer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The azan: choosing its sound, playing it at prayer time, the sound catalogue, the away reminder, the boot. */
@RunWith(RobolectricTestRunner.class)
public class AzanTest {
    private static LocalServer server;
    private Application app;
    /**
     * The default zone as it was before setUp replaced it. Without restoring it, the noon zone
     * would stay the JVM default for whatever runs next.
     */
    private TimeZone deviceZone;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.bindServices();
        // the device's decoder: every sound the player is handed plays for three minutes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Nulling the static field drops the player a previous test created. The tests that read
        // AzanPlayer.getInstance then do not see another test's player.
        Field instance = AzanPlayer.class.getDeclaredField("instance"); // one player a process
        instance.setAccessible(true);
        instance.set(null, null);
        // The device zone is saved before the default is replaced, so restoreZone can put it back.
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(noonZone());
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    /**
     * The device's zone, whole minutes from UTC, in which it is now 12:00: the app reads the day and the minute
     * from the wall clock (Date, Calendar), so its day never turns while a test runs, at whatever hour CI runs it.
     */
    private static TimeZone noonZone() {
        // This is the minute of the UTC day, kept in 0..1439 by floorMod. At 09:30 UTC it is 570,
        // so the offset is 720 - 570 = 150 and the zone is "GMT+02:30". At 20:15 UTC it is 1215,
        // the offset is -495, and the zone is "GMT-08:15".
        long minuteOfDayUtc = Math.floorMod(System.currentTimeMillis() / 60000, 24 * 60);
        long offset = 12 * 60 - minuteOfDayUtc;
        // The sign is written on its own and the hours and minutes come from the absolute value,
        // so a negative offset is never formatted as "-8:-15". Locale.ENGLISH keeps the digits
        // ASCII in the zone ID.
        return TimeZone.getTimeZone(String.format(Locale.ENGLISH, "GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60));
    }

    /**
     * Today's prayer times, as the prayer-time service stores them, the first minutesFromNow[i] from now; returns
     * the minute they were stored in. The app matches the minute, so they are stored in one with a few seconds
     * left (waiting for the next one if needed).
     */
    private static Calendar storeTimes(String[] keys, int[] minutesFromNow) throws InterruptedException {
        // These are the milliseconds left in the current minute. With under 5 s left, the test
        // sleeps into the next minute, so the minute stored and the minute the app later reads are
        // the same. At xx:59.000, for example, left is 1000 and the test sleeps 1 s.
        long left = 60000 - System.currentTimeMillis() % 60000;
        if (left < 5000) Thread.sleep(left);
        Calendar now = Calendar.getInstance();
        // Zeroing seconds and milliseconds makes the returned Calendar an exact minute. The alarm
        // trigger check at 251 can then compare milliseconds for equality.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(now.getTime());
        for (int i = 0; i < keys.length; i++) {
            // One entity is saved per key, dated today in the "yyyyMMdd" form the timetable test
            // also uses. keys and minutesFromNow are read pairwise by index.
            new PrayTimeEntity(today, keys[i], at(now, minutesFromNow[i])).save();
        }
        return now;
    }

    private static String at(Calendar now, int minutesFromNow) {
        // The Calendar is cloned so the caller's now is not moved by add.
        Calendar c = (Calendar) now.clone();
        c.add(Calendar.MINUTE, minutesFromNow);
        // The result is formatted as a 24-hour "HH:mm" time. With now at 12:00 and -10 it gives
        // "11:50"; with 20 it gives "12:20".
        return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(c.getTime());
    }

    private static int resId(ImageView view) {
        // The resource id the drawable was inflated from, so the tests can compare icons by their
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private Notification notification(int id) {
        // Returns the notification posted under this id, or null when none is (the away-reminder
        // test relies on the null).
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void timetableRowChoosesTheSoundAndTheReminder() throws Exception {
        // Five prayers are stored for today in timetable order, so asar is the third row, index 2.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        String[][] times = {{"subuh", "05:40"}, {"zohor", "13:05"}, {"asar", "16:30"}, {"maghrib", "19:10"}, {"isyak", "20:25"}};
        for (String[] t : times) new PrayTimeEntity(today, t[0], t[1]).save();
        // The local server serves this file from its data directory. The download at 184 is
        // compared byte for byte with that same file.
        String makkah = server.url() + "resource/adzan/makkah.wav";
        new AzanSound("Adzan Makkah", makkah, AzanSound.getTypeAzan()).save();

        Activity timetable = Host.openGridItem(Host.home(), 1);
        ListView rows = timetable.findViewById(R.id.single_listView);
        // The row label is asserted first, so a change in row order fails here and not in a later
        // icon check.
        int asar = 2;
        assertEquals("Asar", ((TextView) rows.getChildAt(asar).findViewById(R.id.pray_time_name_tv)).getText().toString());
        // Before any sound is chosen, the row shows the sound-off icon.
        assertEquals(R.drawable.ic_sound_off_gray, resId(rows.getChildAt(asar).findViewById(R.id.pray_time_sound_ic)));
        rows.performItemClick(rows.getChildAt(asar), asar, asar);
        TerminalActivity setting = Host.open(Host.nextActivity(timetable));
        PrayTimeSettingFragment fragment = (PrayTimeSettingFragment) setting.getSupportFragmentManager()
                .findFragmentById(galvinex.com.common.R.id.terminal_place_holder);

        // rows: none, silence, then the stored azan sounds
        RecyclerView sounds = setting.findViewById(R.id.reminder_list);
        assertEquals(3, sounds.getAdapter().getItemCount());
        View row = sounds.getLayoutManager().findViewByPosition(2);
        assertEquals("Adhan (Makkah)", ((TextView) row.findViewById(R.id.adhan_sound_title)).getText().toString());

        // the preview plays the remote sound (through the cache, which hands back the source the first time)
        row.findViewById(R.id.adhan_play).performClick();
        ShadowLooper.idleMainLooper();
        MediaPlayer preview = fragment.getMediaPlayer();
        assertEquals(DataSource.toDataSource(makkah), shadowOf(preview).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(preview).getState());

        // choosing it downloads it; then the prayer's sound is the local file, shown ticked
        sounds.getLayoutManager().findViewByPosition(2).performClick();
        SoundPreferences prefs = new SoundPreferences(app);
        File local = new File(app.getApplicationInfo().dataDir, "azan/makkah.wav");
        // The choice is complete only when the prayer's reminder key holds the downloaded file's
        // path under dataDir/azan.
        Host.waitUntil(() -> local.getPath().equals(prefs.getReminderKey("asar")));
        assertArrayEquals(Files.readAllBytes(new File(server.dataDir(), "resource/adzan/makkah.wav").toPath()),
                Files.readAllBytes(local.toPath()));
        // Choosing a sound also turns the prayer's locker on.
        assertTrue(prefs.isLockerOn("asar"));
        assertEquals(local.getPath(), new Select().from(AzanSound.class).where("name = ?", "Adhan (Makkah)")
                .<AzanSound>executeSingle().getPlayUrl());
        // The RecyclerView is measured and laid out again so its rows rebind after the choice.
        // findViewByPosition only returns rows that are laid out.
        sounds.measure(0, 0);
        sounds.layout(0, 0, 480, 800);
        assertEquals(View.VISIBLE, sounds.getLayoutManager().findViewByPosition(2).findViewById(R.id.adhan_sound_tick).getVisibility());
        assertEquals(View.GONE, sounds.getLayoutManager().findViewByPosition(0).findViewById(R.id.adhan_sound_tick).getVisibility());

        // the reminder: 15 minutes before
        setting.findViewById(R.id.btn_reminder_time).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the choice dialog is the 15-minute entry, which both the preference and the
        // label check.
        choice.getListView().performItemClick(choice.getListView().getChildAt(1), 1, 1);
        assertEquals(15, prefs.getReminder("asar"));
        assertEquals("15 minutes before", ((TextView) setting.findViewById(R.id.text_reminder_time)).getText().toString());

        // the timetable's row shows the sound on
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals(R.drawable.ic_sound_on, resId(rows.getChildAt(asar).findViewById(R.id.pray_time_sound_ic)));

        // "none" turns the prayer's azan off: no reminder time to choose, the row shows it disabled
        sounds.getLayoutManager().findViewByPosition(0).performClick();
        assertFalse(prefs.isLockerEnabled("asar"));
        assertFalse(setting.findViewById(R.id.text_reminder_time).isEnabled());
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals(R.drawable.ic_disable_dark, resId(rows.getChildAt(asar).findViewById(R.id.pray_time_sound_ic)));

        // opened again, the downloaded sound keeps its name
        rows.performItemClick(rows.getChildAt(asar), asar, asar);
        RecyclerView reopened = Host.open(Host.nextActivity(timetable)).findViewById(R.id.reminder_list);
        assertEquals("Adhan (Makkah)", ((TextView) reopened.getLayoutManager().findViewByPosition(2)
                .findViewById(R.id.adhan_sound_title)).getText().toString());
    }

    @Test
    public void azanPlaysAtPrayerTimeWithItsNotificationMuteAndPopupAndSetsTheNextAlarm() throws Exception {
        Host.azanProcess();
        // Asar is 10 minutes past and maghrib is due this minute. Isyak, 20 minutes on, is the
        // next prayer, whose alarm is checked at 248.
        Calendar now = storeTimes(new String[]{"asar", "maghrib", "isyak"}, new int[]{-10, 0, 20});
        SoundPreferences prefs = new SoundPreferences(app);
        // Only maghrib gets a sound, and the player's data source must be this path parsed as a
        // Uri.
        prefs.setReminderKey("maghrib", "/data/azan/a_adhan.wav");
        new GeneralStorage(app).setNotFirstTime();

        // the splash starts the azan service
        Robolectric.buildActivity(SplashActivity.class).setup();
        Map<Class<?>, Service> services = Host.startServices();
        assertTrue(services.containsKey(MplusService.class));

        // The MediaPlayer is private to AzanPlayer, so playerOf reads it by reflection.
        MediaPlayer player = playerOf(AzanPlayer.getInstance(app));
        assertEquals(DataSource.toDataSource(app, android.net.Uri.parse("/data/azan/a_adhan.wav")), shadowOf(player).getDataSource());
        assertTrue(AzanPlayer.getInstance(app).isPlaying());
        Notification azan = notification(1);
        // The title pairs the prayer name with its stored minute, for example "Maghrib 12:00" when
        // the stored minute is noon.
        assertEquals("Maghrib " + at(now, 0), azan.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Mute", azan.actions[0].title.toString());
        Intent popup = shadowOf(app).getNextStartedActivity();
        // Other activities may have started first, such as the splash's next screen. The loop
        // skips them until it reaches the PraySoundActivity intent, and ends with null when none
        // is left.
        while (popup != null && !PraySoundActivity.class.getName().equals(popup.getComponent().getClassName())) {
            popup = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no popup", popup);

        // the next prayer's alarm and work
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        Calendar isyak = (Calendar) now.clone();
        isyak.add(Calendar.MINUTE, 20);
        // An exact millisecond match holds only because storeTimes zeroed seconds and
        // milliseconds.
        assertEquals(isyak.getTimeInMillis(), next.getTriggerAtMs());
        assertEquals(AzanAlarmReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        // getWorkInfosByTag returns a future; get() blocks until the list is ready.
        List<WorkInfo> work = WorkManager.getInstance().getWorkInfosByTag(AzanWorker.class.getName()).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        // when its delay is over (the job scheduler starts it), the work checks the prayers again and hands over
        // to the next work it enqueues
        WorkManagerImpl.getInstance().startWork(work.get(0).getId().toString());
        ShadowLooper.idleMainLooper();
        work = WorkManager.getInstance().getWorkInfosByTag(AzanWorker.class.getName()).get();
        // The finished work and the one it enqueued both carry the tag, so there are two, and
        // exactly one is still waiting.
        assertEquals(2, work.size());
        assertEquals(1, work.stream().filter(w -> w.getState() == WorkInfo.State.ENQUEUED).count());

        // the notification's Mute, through the splash, silences it
        Intent mute = shadowOf(azan.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildActivity(SplashActivity.class, mute).setup();
        Host.waitUntil(() -> !AzanPlayer.getInstance(app).isPlaying());
        // Muting sets the player's left volume to zero.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);

        // the popup shows the prayer and offers Mute
        PraySoundActivity dialog = Robolectric.buildActivity(PraySoundActivity.class, popup).setup().get();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Maghrib " + at(now, 0), ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals("Mute", shown.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The positive button, Mute, finishes the popup activity.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void alarmAtTheReminderOfASilencedPrayerShowsItsNotificationWithoutSound() throws Exception {
        Host.azanProcess();
        // Isyak is 15 minutes away and its reminder is 15 minutes, so the current minute is its
        // reminder minute.
        Calendar now = storeTimes(new String[]{"isyak"}, new int[]{15});
        SoundPreferences prefs = new SoundPreferences(app);
        prefs.setReminder("isyak", 15);
        prefs.setReminderKey("isyak", "/data/azan/a_adhan.wav");
        prefs.updateLockerState("isyak", false); // the "silence" row

        // An explicit intent to the receiver with its action, which is what the scheduled alarm
        // delivers.
        app.sendBroadcast(new Intent(app, AzanAlarmReceiver.class).setAction("com.galvinex.solat.azan"));
        ShadowLooper.idleMainLooper();

        Notification shown = notification(1);
        assertEquals("Isyak " + at(now, 15), shown.extras.getString(Notification.EXTRA_TITLE));
        // A silenced prayer's notification carries no actions, so there is no Mute button.
        assertNull(shown.actions);
        // The player is started, yet AzanPlayer reports it as not playing and its volume is zero.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playerOf(AzanPlayer.getInstance(app))).getState());
        assertFalse(AzanPlayer.getInstance(app).isPlaying());
        assertEquals(0f, shadowOf(playerOf(AzanPlayer.getInstance(app))).getLeftVolume(), 0f);
        // No popup activity is started for a silenced prayer.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(prefs.wasNotified("isyak"));
    }

    @Test
    public void splashSyncsTheSoundCatalogueAndDownloadsTheDefaultSounds() throws Exception {
        new GeneralStorage(app).setNotFirstTime();
        Robolectric.buildActivity(SplashActivity.class).setup();
        SoundPreferences prefs = new SoundPreferences(app);
        // Default sounds are downloaded under dataDir/azan/.
        String dir = app.getApplicationInfo().dataDir + "/azan/";
        // The wait lasts until both default paths are stored, the general azan and the one for
        // subuh.
        Host.waitUntil(() -> (dir + "a_adhan.wav").equals(prefs.getAzanPath())
                && (dir + "s_adhan_subuh.wav").equals(prefs.getSubuhPath()));
        assertTrue(new File(dir + "a_adhan.wav").length() > 0);
        List<AzanSound> sounds = new Select().from(AzanSound.class).execute();
        assertEquals(3, sounds.size());
        assertEquals(dir + "a_adhan.wav", new Select().from(AzanSound.class)
                .where("name = ? and type = ?", "Adhan", AzanSound.getTypeAzan()).<AzanSound>executeSingle().getPlayUrl());
        // The last-modified value from the first sync is stored for the next request.
        assertEquals("20261201", new GeneralStorage(app).getLastModifiedDateAzan());

        // the next start asks with the date it has and keeps its sounds
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The second start must send the stored value as lastModifiedDate. The count at 321
        // staying at 3 shows the sounds were neither duplicated nor dropped.
        Host.waitUntil(() -> server.received("resource/adzan").stream().anyMatch(r -> "20261201".equals(r.param("lastModifiedDate"))));
        ShadowLooper.idleMainLooper();
        assertEquals(3, new Select().from(AzanSound.class).execute().size());
    }

    @Test
    public void awayReminderAfterThreeDaysWithoutTheApp() throws Exception {
        Host.azanProcess();
        GeneralStorage storage = new GeneralStorage(app);
        storage.setNotFirstTime();
        // The session time is two days plus one minute ago. The 1000L makes the product a long.
        new ApiClient().setSessionId(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L - 60000);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // The service the first boot started is destroyed before the second boot.
        Host.startServices().get(MplusService.class).onDestroy();
        // Two days away is not enough for the reminder.
        assertNull(notification(1));

        // At three days plus a minute away, the boot posts the reminder under id 1 with its title
        // string.
        new ApiClient().setSessionId(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 60000);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        Host.startServices();
        assertEquals(app.getString(R.string.notity_notification_title), notification(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void bootStartsTheServiceWithItsOngoingPrayerTimeNotification() throws Exception {
        Host.azanProcess();
        // Asar is due this minute and maghrib 30 minutes later.
        Calendar now = storeTimes(new String[]{"asar", "maghrib"}, new int[]{0, 30});
        new SoundPreferences(app).setReminderKey("asar", "/data/azan/a_adhan.wav");
        // Notifications are enabled so the service runs in the foreground with its ongoing
        // notification.
        new GeneralStorage(app).setNotificationEnabled(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        Service service = Host.startServices().get(MplusService.class);
        assertNotNull(service);
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        // The ongoing flag is what keeps the foreground notification from being swiped away.
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Asar " + at(now, 0), ongoing.extras.getString(Notification.EXTRA_TEXT)); // the prayer of this minute
        // the azan of the prayer due now keeps its own notification beside it
        assertEquals("Asar " + at(now, 0), notification(1).extras.getString(Notification.EXTRA_TITLE));
    }

    private static MediaPlayer playerOf(AzanPlayer player) throws Exception {
        // getDeclaredField reaches the private field, and setAccessible allows reading it.
        Field f = AzanPlayer.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(player);
    }
}
