/*
 * Drives the app's prayer-time features end to end under Robolectric, against a local HTTP server
 * that is started once for the whole class. A device fix or a hand-picked place leads to a
 * "solat/info" request. Its reply is stored as PrayTimeEntity rows keyed by day and announced on
 * the EventBus. Each test then checks a screen that reads those rows: the home board and azan hub,
 * the round-button grid, the timetable pages, the place search, the two ongoing-notification
 * switches, the sound modes and the home-screen widget. The instance collects PrayTimeEvent and
 * AddressLoadedEvent posts while each test runs. Afterwards it waits out pending OkHttp calls and
 * drains the main looper.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.widget.Switch;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.galvinex.solat.parytime.PersistentNotificationFragment;
import org.robolectric.Robolectric;
import android.appwidget.AppWidgetManager;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import com.galvinex.solat.appwidget.AzanWidgetProvider;
import com.galvinex.solat.appwidget.WidgetService;
import android.widget.GridView;
import android.widget.ImageView;
import com.galvinex.solat.parytime.SoundPreferences;
import com.galvinex.solat.place.PlaceFragment;
import org.robolectric.shadows.ShadowDialog;
import android.widget.ListView;
import com.galvinex.solat.calendar.HijriDates;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import android.widget.TextView;
import com.galvinex.terminal.TerminalActivity;
import com.galvinex.solat.home.PrayTimeDisplayFragment;
import com.galvinex.solat.home.AzanHubFragment;
import com.galvinex.solat.parytime.PrayTime4Fragment;
import com.galvinex.solat.parytime.PrayTimeRepository;
import galvinex.com.mplus.tabs.home.HomeFragment;
import galvinex.com.mplus.tabs.home.HomeItem;
import galvinex.com.mplus.tabs.home.HomeItemProvider;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;
import unnamed.PrayerNames;
import com.activeandroid.query.Select;
import com.galvinex.solat.common.entity.AddressLoadedEvent;
import com.galvinex.solat.common.entity.PrayTimeEvent;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.storage.GeneralStorage;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import localserver.LocalServer;
import localserver.PrayTimeHandler;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.TimeUtil;

/** Prayer times: the place, the times from the server, the home board, the timetable, sound modes, the widget. */
// in name order: the board's test runs before the place-picking tests, whose place could reach the next test's app
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class PrayerTimesTest {
    /**
     * Shared by every test in the class, so its log of received requests grows across tests. Tests
     * therefore count requests before acting, read the last entry, or search the whole log rather
     * than expecting a fresh one.
     */
    private static LocalServer server;
    /**
     * JUnit 4 builds a new instance for each test, so this list starts empty in every test and
     * holds only that test's events.
     */
    private final List<Object> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void listen() {
        // Registers before the test body starts any activity, so events posted during the first
        // fetch are caught. EventBus accepts the registration because the class declares
        // @Subscribe methods.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() throws InterruptedException {
        // Unregistering first keeps events that arrive while waiting below out of this instance's
        // list.
        EventBus.getDefault().unregister(this);
        // A reply still on its way is handled here, not in the next test's setup.
        okhttp3.Dispatcher calls = csu.org.dependency.volley.OkHttpClientHolder.getClient().dispatcher();
        // Polls every 20 ms for at most 500 rounds, about 10 seconds, and stops as soon as no call
        // is running. If calls are still running after that, the test ends without failing.
        for (int i = 0; i < 500 && calls.runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
        // Runs the main-thread callbacks that finished replies have posted. Those callbacks are
        // stored and posted here rather than during the next test's setup.
        ShadowLooper.idleMainLooper();
    }

    @Subscribe
    public void onPrayTime(PrayTimeEvent event) {
        // Only collected here; the first test checks that at least one event of each subscribed
        // type arrived.
        events.add(event);
    }

    @Subscribe
    public void onAddress(AddressLoadedEvent event) {
        events.add(event);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static List<PrayTimeEntity> stored(String day) {
        // ActiveAndroid query for the rows whose cDate equals the given day key, sorted by cValue
        // as text in ascending order. The tests rely on this order, for example index 0 being
        // imsak.
        return new Select().from(PrayTimeEntity.class).where("cDate = ?", day).orderBy("cValue ASC").execute();
    }

    @Test
    public void homeFetchesTheTimesOfTheDevicesPlace() throws Exception {
        // With the permission granted, the location path can run without a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The server log is shared, so the count taken now lets the assertion below demand exactly
        // one new request.
        int before = server.received("solat/info").size();
        // the service the home screen starts gets the device's first fix
        timesAt(3.1390, 101.6869);

        List<LocalServer.Received> asked = server.received("solat/info");
        // Exactly one request means one fix led to one fetch, not several.
        assertEquals(before + 1, asked.size());
        JsonObject body = asked.get(asked.size() - 1).json();
        // The double 3.1390 is sent as "3.139"; the trailing zero is dropped in the JSON text.
        assertEquals("3.139", body.getAsJsonObject("coordinate").get("lat").getAsString());
        // The request carries today's date key, the same key the stored rows are filed under.
        assertEquals(TimeUtil.todayDateKey(), body.get("date").getAsString());
        // a week of days, each with the seven Malaysian times, in order through the day
        assertEquals(7 * 7, new Select().from(PrayTimeEntity.class).execute().size());
        List<PrayTimeEntity> today = stored(TimeUtil.todayDateKey());
        String[] order = {"imsak", "subuh", "syuruk", "zohor", "asar", "maghrib", "isyak"};
        // Compares each stored row's key at position i with order[i]. This checks both the names
        // and the cValue ordering from stored().
        for (int i = 0; i < order.length; i++) assertEquals(order[i], today.get(i).key);
        assertTrue(events.stream().anyMatch(e -> e instanceof PrayTimeEvent));
        assertTrue(events.stream().anyMatch(e -> e instanceof AddressLoadedEvent));
        // The zone and country below come from the address the server returned for these
        // coordinates, persisted in GeneralStorage.
        GeneralStorage storage = new GeneralStorage(app());
        assertEquals("Kuala Lumpur", storage.getLastKnownZone());
        assertEquals("Malaysia", storage.getCountry());
    }

    /** The device is at (lat, lng): the prayer-time service gets the fix and stores the place's times. */
    private static void timesAt(double lat, double lng) throws InterruptedException {
        // The services are bound before the fix is given so there is a receiver for it.
        Host.bindServices();
        Host.locate(lat, lng);
        // Today's rows appearing is the signal that the reply was parsed and stored.
        Host.waitUntil(() -> !stored(TimeUtil.todayDateKey()).isEmpty());
    }

    private static PrayTimeDisplayFragment board(HomepageActivity home) {
        // Takes the first fragment of the home activity as the HomeFragment. If another fragment
        // came first, the cast would throw ClassCastException.
        HomeFragment homeTab = (HomeFragment) home.getSupportFragmentManager().getFragments().get(0);
        // The board is a child fragment of the home tab, found by its container id.
        return (PrayTimeDisplayFragment) homeTab.getChildFragmentManager().findFragmentById(R.id.home_pray_time_board);
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is absent from root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeBoardCountsDownToTheNextPrayer() throws Exception {
        // the place was picked by hand before: the times come by its state and zone
        GeneralStorage storage = new GeneralStorage(app());
        // Turning automatic off makes the app use the stored place, not a location fix.
        storage.setAutomatic(false);
        storage.setCountry("Singapore");
        // Both arguments are "Singapore"; the request check below looks for zone "Singapore".
        storage.setAddressInfo("Singapore", "Singapore");
        HomepageActivity home = Host.home();
        View board = board(home).getView();
        // A non-empty label means the board has found a current prayer and drawn it.
        Host.waitUntil(() -> text(board, com.galvinex.solat.R.id.text_time).length() > 0);
        // asked by the zone (another test's service may still ask for its own place meanwhile)
        assertTrue(server.received("solat/info").stream().map(LocalServer.Received::json)
                .anyMatch(asked -> asked.has("locName") && asked.getAsJsonObject("locName").has("zone")
                        && "Singapore".equals(asked.getAsJsonObject("locName").get("zone").getAsString())));

        // getCurrent gives the next prayer. The label is expected as the left_until string, a
        // space, then that prayer's localized name.
        PrayTimeEntity next = PrayTimeRepository.Companion.getCurrent();
        String name = new PrayerNames().localizedPrayerName(home, next.key);
        assertEquals(home.getString(com.galvinex.solat.R.string.left_until) + " " + name,
                text(board, com.galvinex.solat.R.id.text_time));
        String left = text(board, com.galvinex.solat.R.id.text_pray_time);
        // The countdown is only checked when the current minute differs from the prayer's own
        // minute.
        if (!TimeUtil.currentHourMinute().equals(next.value)) {
            // Two digits each for hours, minutes and seconds, for example "01:05:09".
            assertTrue(left, left.matches("\\d\\d:\\d\\d:\\d\\d"));
            // Sleeps a second of wall time and then advances the looper one second, so the ticker
            // redraws. For example "01:05:09" must no longer be shown.
            Thread.sleep(1100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertNotEquals(left, text(board, com.galvinex.solat.R.id.text_pray_time));
        }
        // today's list, and the next prayer in the home bar's strip
        assertEquals(PrayTimeRepository.Companion.getTodayTimes().size(),
                ((ViewGroup) board.findViewById(com.galvinex.solat.R.id.pray_time_bottom)).getChildCount());
        // The home bar, outside the board, shows the next_pray_time string, a space and the raw
        // time value.
        assertEquals(home.getString(R.string.next_pray_time) + " " + next.value,
                text(home.getWindow().getDecorView(), R.id.home_bar_pray_time_label));
        assertEquals("Singapore", text(board, com.galvinex.solat.R.id.text_location));

        // a tap on the board opens the timetable
        board.findViewById(com.galvinex.solat.R.id.pray_time_area).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue. The timetable is
        // opened by naming its fragment class in the "fragment" extra.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PrayTime4Fragment.class.getName(), started.getStringExtra("fragment"));
    }

    @Test
    public void azanHubShowsTheNextTimeAndSharesTodaysTimes() throws Exception {
        HomepageActivity home = Host.home();
        // The place is given after the home screen starts, so the hub fills only after the reply
        // arrives.
        Host.locate(3.1390, 101.6869);
        HomeFragment homeTab = (HomeFragment) home.getSupportFragmentManager().getFragments().get(0);
        AzanHubFragment hub = (AzanHubFragment) homeTab.getChildFragmentManager().findFragmentById(R.id.home_azan_hub);
        // The hub has no current prayer until the times are loaded; waiting avoids reading an
        // empty view.
        Host.waitUntil(() -> hub.getCurrentPrayTime() != null);
        PrayTimeEntity next = PrayTimeRepository.Companion.getCurrent();
        assertEquals(next.key, hub.getCurrentPrayTime().key);
        // The hub shows the time in 12-hour form, unlike the raw value on the board.
        assertEquals(TimeUtil.to12Hour(next.value), text(hub.getView(), com.galvinex.solat.R.id.text_pray_time));
        // Icons are compared by resource id, through imageOf.
        assertEquals(new SoundPreferences(home).getStateIcon(next.key), imageOf(hub.getView(), com.galvinex.solat.R.id.icon_sound));
        // the hours and minutes left under it
        int left = TimeUtil.minutesUntil(next.value);
        // Example: 45 minutes left gives "Main mins to 45"; 135 minutes gives "Main hour to 2 15",
        // from 135 / 60 = 2 and 135 % 60 = 15.
        assertEquals(left < 60 ? "Main mins to " + left : "Main hour to " + left / 60 + " " + left % 60,
                text(hub.getView(), com.galvinex.solat.R.id.text_later));

        // share: the popup's "more" opens the chooser with today's times
        hub.getView().findViewById(com.galvinex.solat.R.id.btn_share).performClick();
        // The share button opens a popup, which Robolectric records as the latest popup window.
        View shareMenu = shadowOf(app()).getLatestPopupWindow().getContentView();
        // Without a layout pass every view reports height 0, so the height check below needs it.
        Host.layOut(shareMenu);
        assertTrue(shareMenu.findViewById(galvinex.com.common.R.id.share_more).getHeight() > 0); // its targets show
        shareMenu.findViewById(galvinex.com.common.R.id.share_more).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is today's list under a "Waktu Shalat" heading.
        assertTrue(shared, shared.startsWith("Waktu Shalat"));
        for (PrayTimeEntity time : stored(TimeUtil.todayDateKey())) {
            // Each stored row must appear as "key, value" followed by a newline, for example
            // "subuh, " then the time and "\n".
            assertTrue(shared, shared.contains(time.key + ", " + time.value + "\n"));
        }
    }

    @Test
    public void roundButtonGridStartsEachFeature() throws Exception {
        HomepageActivity home = Host.home();
        // The round button shows the all-feature grid; idling the looper lets the show finish.
        home.findViewById(R.id.fAb).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = home.findViewById(R.id.all_feature_list);
        assertEquals(View.VISIBLE, home.findViewById(R.id.all_feature_lyt).getVisibility());
        List<HomeItem> items = HomeItemProvider.getHomeItems(home);
        // The grid has exactly 12 cells. The loop below clicks each one, paired with
        // HomeItemProvider's item at the same position.
        assertEquals(12, grid.getAdapter().getCount());
        for (int n = 0; n < 12; n++) {
            // Position and id are both n; the grid's click listener is expected to pick the item
            // by position.
            grid.performItemClick(grid.getChildAt(n), n, n);
            Intent started = shadowOf(home).getNextStartedActivity();
            Class<?> target = items.get(n).target;
            // Activity targets are started directly. Any other target class is hosted in
            // TerminalActivity and named in its "fragment" extra.
            if (Activity.class.isAssignableFrom(target)) {
                assertEquals(target.getName(), started.getComponent().getClassName());
            } else {
                assertEquals(TerminalActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(target.getName(), started.getStringExtra("fragment"));
            }
        }
    }

    private static PrayTime4Fragment timetable(Activity terminal) {
        // The timetable fragment sits in TerminalActivity's placeholder container.
        return (PrayTime4Fragment) ((FragmentActivity) terminal).getSupportFragmentManager()
                .findFragmentById(galvinex.com.common.R.id.terminal_place_holder);
    }

    @Test
    public void timetableShowsEachStoredDayWithItsDates() throws Exception {
        HomepageActivity home = Host.home();
        // Jakarta's reply has eight times a day, where Kuala Lumpur's has seven.
        Host.locate(-6.1865, 106.8341);
        Host.waitUntil(() -> !stored(TimeUtil.todayDateKey()).isEmpty());
        // Grid item 1 opens the timetable.
        PrayTime4Fragment table = timetable(Host.openGridItem(home, 1));
        View root = table.getView();
        ViewPager pages = root.findViewById(com.galvinex.solat.R.id.pray_time_vp);
        // One page for each stored day, seven in all.
        assertEquals(7, pages.getAdapter().getCount());
        SimpleDateFormat day = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault());
        // The header is the Hijri date, using the stored adjustment, a newline, then today's
        // Gregorian date in the device locale.
        String hijri = HijriDates.format(Calendar.getInstance(), new GeneralStorage(app()).getHijriAdjustValue(), true);
        assertEquals(hijri + "\n" + day.format(new Date()), text(root, com.galvinex.solat.R.id.date_tv));
        // today's page: Jakarta's eight times, in the day's order
        ListView list = table.getFragments().get(0).getView().findViewById(com.galvinex.solat.R.id.single_listView);
        // Eight rows; imsak at index 0 and isyak at index 7 confirm the day's order.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("imsak", ((PrayTimeEntity) list.getAdapter().getItem(0)).key);
        assertEquals("isyak", ((PrayTimeEntity) list.getAdapter().getItem(7)).key);

        Host.layOut(root);
        // The day buttons must be laid out and visible before a click means anything.
        assertTrue(root.findViewById(com.galvinex.solat.R.id.next_day).getHeight() > 0); // the day buttons show
        root.findViewById(com.galvinex.solat.R.id.next_day).performClick();
        ShadowLooper.idleMainLooper();
        // next_day moves the pager from page 0 to page 1, and the header's Gregorian part becomes
        // tomorrow's date.
        assertEquals(1, pages.getCurrentItem());
        assertTrue(text(root, com.galvinex.solat.R.id.date_tv).endsWith(day.format(TimeUtil.dateAfterDays(1))));

        // times fetched again replace the pages rather than adding to them
        EventBus.getDefault().post(new PrayTimeEvent(PrayTimeRepository.Companion.getTodayTimes()));
        ShadowLooper.idleMainLooper();
        assertEquals(7, pages.getAdapter().getCount());
    }

    @Test
    public void placePickedByHandGetsItsTimes() throws Exception {
        // The permission is granted but no fix is given, so the fallback offer appears.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomepageActivity home = Host.home();
        // no fix came in time: the board offers to pick the place by hand
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the place screen, hosted in TerminalActivity with
        // PlaceFragment.
        Activity screen = Host.open(Host.nextActivity(home));
        assertTrue(((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(galvinex.com.common.R.id.terminal_place_holder) instanceof PlaceFragment);
        AutoCompleteTextView input = screen.findViewById(com.galvinex.solat.R.id.autoPlaceTv);

        input.setText("Ba");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Two letters bring no suggestions even after a second of looper time.
        assertEquals(0, input.getAdapter().getCount());
        input.setText("Band");
        // the search waits for half a second without typing (by the wall clock and the looper's)
        Thread.sleep(600);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Host.waitUntil(() -> input.getAdapter().getCount() > 0);
        // Exactly one suggestion matches "Band".
        assertEquals(1, input.getAdapter().getCount());
        assertEquals("Kota Bandung, Jawa Barat, Indonesia", input.getAdapter().getItem(0));
        // Calls the listener directly with position 0 to pick the first suggestion. Opened from
        // the board, the screen finishes at once.
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertTrue(screen.isFinishing());

        Host.waitUntil(() -> !stored(TimeUtil.todayDateKey()).isEmpty());
        GeneralStorage storage = new GeneralStorage(app());
        // A place picked by hand turns automatic mode off and stores state, zone and country
        // separately.
        assertFalse(storage.getAutomatic());
        assertEquals("Jawa Barat", storage.getLastKnownState());
        assertEquals("Kota Bandung", storage.getLastKnownZone());
        assertEquals("Indonesia", storage.getCountry());
        List<LocalServer.Received> asked = server.received("solat/info");
        // The last request asks by the picked place's coordinates, -6.9175, not by the device's.
        assertEquals("-6.9175", asked.get(asked.size() - 1).json().getAsJsonObject("coordinate").get("lat").getAsString());
    }

    /** The Me tab's Settings row opens the settings screen. */
    private static Activity settings(HomepageActivity home) throws Exception {
        ((android.support.v7.widget.RecyclerView) Host.meTab(home).getView().findViewById(R.id.recyclerView))
                .getChildAt(1).performClick();
        // Opens the activity the row's click started and returns it.
        return Host.open(Host.nextActivity(home));
    }

    @Test
    public void placeFromSettingsWaitsForItsTimesThenCloses() throws Exception {
        GeneralStorage storage = new GeneralStorage(app());
        storage.setAutomatic(false);
        storage.setCountry("Singapore");
        storage.setAddressInfo("Singapore", "Singapore");
        HomepageActivity home = Host.home();
        Activity settings = settings(home);
        // The place row in settings opens the same place screen.
        settings.findViewById(R.id.setting_method_view).performClick();
        Activity screen = Host.open(Host.nextActivity(settings));
        assertTrue(((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(galvinex.com.common.R.id.terminal_place_holder) instanceof PlaceFragment);
        AutoCompleteTextView input = screen.findViewById(com.galvinex.solat.R.id.autoPlaceTv);
        // the typed letters' search (its wait for a pause in typing is tested above)
        ((android.widget.Filterable) input.getAdapter()).getFilter().filter("Band");
        Host.waitUntil(() -> input.getAdapter().getCount() > 0);
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // from Settings the screen waits, with a loading dialog, for the place's times
        assertFalse(screen.isFinishing());
        // Unlike the home path, the screen stays open and shows a dialog until the times arrive.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Host.waitUntil(screen::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The settings row shows zone then state, separated by a comma.
        assertEquals("Kota Bandung, Jawa Barat", text(settings.getWindow().getDecorView(), R.id.setting_zone_value));
        assertEquals("Kota Bandung", storage.getLastKnownZone());
    }

    @Test
    public void settingsSwitchTurnsTheOngoingNotificationOnAndOff() throws Exception {
        Activity settings = settings(Host.home());
        Host.azanProcess(); // the service runs in the azan process, which sets WorkManager up
        Intent azan = new Intent(app(), MplusService.class);
        MplusService service = Robolectric.buildService(MplusService.class, azan).create().get();
        // bindService calls for MplusService get this instance's binder, so the switch drives the
        // service the test inspects.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MplusService.class), service.onBind(azan));
        GeneralStorage storage = new GeneralStorage(app());
        Switch ongoing = settings.findViewById(R.id.setting_notification_switch);
        // The switch starts off because the ongoing notification is not enabled yet.
        assertFalse(ongoing.isChecked());

        ongoing.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(storage.isNotificationEnabled());
        // The first click enables it, and the service goes to the foreground with an
        // ongoing-flagged notification.
        assertTrue((shadowOf(service).getLastForegroundNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        ongoing.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(storage.isNotificationEnabled());
        // The second click clears the setting and takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    private static int imageOf(View root, int id) {
        // Reads the resource id the drawable was created from, so icons can be compared as ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void soundModeTapsChangeTheIconAndTheStoredMode() throws Exception {
        HomepageActivity home = Host.home();
        Host.locate(5.4141, 100.3288);
        // Waiting for a current entity ensures the board's sound icon belongs to a known prayer.
        Host.waitUntil(() -> board(home).getCurrentEntity() != null);
        SoundPreferences sounds = new SoundPreferences(home);

        // one prayer: the board's sound icon
        View board = board(home).getView();
        String key = board(home).getCurrentEntity().key;
        int icon = imageOf(board, com.galvinex.solat.R.id.icon_sound);
        boolean wasOn = sounds.isLockerOn(key);
        board.findViewById(com.galvinex.solat.R.id.icon_sound).performClick();
        ShadowLooper.idleMainLooper();
        // After the tap, the locker is on only if it was off and is enabled for this prayer. If it
        // was on, it goes off; if it is not enabled, it stays off.
        assertEquals(!wasOn && sounds.isLockerEnabled(key), sounds.isLockerOn(key));
        assertEquals(sounds.getStateIcon(key), imageOf(board, com.galvinex.solat.R.id.icon_sound));
        // The icon must change, and it must match the state the preferences now report.
        assertNotEquals(icon, imageOf(board, com.galvinex.solat.R.id.icon_sound));

        // all prayers: the timetable's button cycles sound on, silent, disabled
        View table = timetable(Host.openGridItem(home, 1)).getView();
        // Icons indexed by global state: 0 sound on, 1 silent, 2 disabled.
        int[] icons = {com.galvinex.solat.R.drawable.btn_sound_on_theme, com.galvinex.solat.R.drawable.btn_sound_off_theme,
                com.galvinex.solat.R.drawable.ic_disable_dark};
        for (int i = 0; i < 3; i++) {
            int state = sounds.getGlobalState();
            table.findViewById(com.galvinex.solat.R.id.all_status_button).performClick();
            ShadowLooper.idleMainLooper();
            // Each tap moves the state from s to (s + 1) % 3, so from 2 it wraps to 0. Three taps
            // return to the starting state.
            assertEquals((state + 1) % 3, sounds.getGlobalState());
            assertEquals(icons[(state + 1) % 3], imageOf(table, com.galvinex.solat.R.id.all_status_icon));
        }
        // After the full cycle, the prayer's locker is checked as not enabled.
        assertFalse(sounds.isLockerEnabled(key));
    }

    @Test
    public void ongoingNotificationFollowsTheTimetableSwitch() throws Exception {
        HomepageActivity home = Host.home();
        Host.azanProcess(); // the service runs in the azan process, which sets WorkManager up
        // the azan service answers the binding with its own binder, as Android would
        Intent azan = new Intent(app(), MplusService.class);
        MplusService service = Robolectric.buildService(MplusService.class, azan).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MplusService.class), service.onBind(azan));
        ((BottomNavigationBar) home.findViewById(R.id.home_navigation)).selectTab(2);
        ShadowLooper.idleMainLooper();
        GeneralStorage storage = new GeneralStorage(app());
        Switch ongoing = home.findViewById(com.galvinex.solat.R.id.switch_foreground_notification);
        assertFalse(ongoing.isChecked());

        ongoing.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(storage.isNotificationEnabled());
        // the service's own foreground notification
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        ongoing.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(storage.isNotificationEnabled());
        assertTrue(shadowOf(service).isForegroundStopped());

        // its help page
        home.findViewById(com.galvinex.solat.R.id.btn_question).performClick();
        // The help button opens PersistentNotificationFragment in TerminalActivity.
        Activity help = Host.open(Host.nextActivity(home));
        assertTrue(((FragmentActivity) help).getSupportFragmentManager()
                .findFragmentById(galvinex.com.common.R.id.terminal_place_holder) instanceof PersistentNotificationFragment);
    }

    @Test
    public void widgetListsTodaysTimesAndRedrawsOnItsBroadcast() throws Exception {
        // Kuala Lumpur gives seven times for today.
        timesAt(3.1390, 101.6869);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app());
        // Robolectric creates a widget instance of this provider with this layout and returns its
        // id.
        int id = shadowOf(widgets).createWidget(AzanWidgetProvider.class, com.galvinex.solat.R.layout.widget_azan);
        // the launcher's host asks the widget's service for the list's rows
        Intent adapter = new Intent(app(), WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class, adapter).create().get()
                .onGetViewFactory(adapter);
        // The factory loads its rows in onCreate, so the count is read only after it.
        rows.onCreate();
        List<PrayTimeEntity> today = stored(TimeUtil.todayDateKey());
        assertEquals(7, rows.getCount());
        View first = rows.getViewAt(0).apply(app(), new FrameLayout(app()));
        // The row shows the prayer name in capitals, while the time is shown as stored.
        assertEquals("IMSAK", text(first, com.galvinex.solat.R.id.pray_time_name_tv));
        assertEquals(today.get(0).value, text(first, com.galvinex.solat.R.id.pray_time_time_tv));
        // Imsak starts with sound on.
        assertEquals(com.galvinex.solat.R.drawable.ic_sound_on, imageOf(first, com.galvinex.solat.R.id.pray_time_sound_ic));

        // the device moved to Jakarta: new times, a silenced prayer, then the update broadcast
        Host.locate(-6.1865, 106.8341);
        // Eight rows today means Jakarta's times are stored.
        Host.waitUntil(() -> stored(TimeUtil.todayDateKey()).size() == 8);
        // Toggling imsak's locker silences it, which the refreshed row shows.
        new SoundPreferences(app()).toggleLocker("imsak");
        AzanWidgetProvider.sendUpdateBroadcast(app());
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())));
        // The host would call onDataSetChanged after the update broadcast; the test calls it
        // itself to reload the rows.
        rows.onDataSetChanged();
        assertEquals(8, rows.getCount());
        first = rows.getViewAt(0).apply(app(), new FrameLayout(app()));
        // The first row now carries the silent icon.
        assertEquals(com.galvinex.solat.R.drawable.ic_sound_off, imageOf(first, com.galvinex.solat.R.id.pray_time_sound_ic));
    }
}
