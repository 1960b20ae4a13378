package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import com.galvinex.play.player.PlaybackService;
import com.galvinex.solat.common.service.BasePrayTimeService;
import com.galvinex.solat.storage.GeneralStorage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import android.support.v4.app.Fragment;
import android.view.View;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import galvinex.com.mplus.tabs.me.MeFragment;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import android.content.ServiceConnection;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import java.lang.reflect.Field;
import androidx.work.Configuration;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import androidx.work.impl.WorkManagerImpl;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What Android does for the app and Robolectric doesn't by itself (a bound service answers with its own binder), and
 * the steps a user takes from the app's start to a screen.
 */
public final class Host {
    // Robolectric keeps AsyncTask's pool, the Facebook SDK's executor, for the whole run, and every app start leaves
    // one of its threads there for good: the SDK waits for Google's advertising-id service, which Robolectric binds
    // and never connects (a device without it refuses the binding). From the first test that uses Host on, the SDK's
    // requests get threads of their own, so the app's own AsyncTasks keep theirs.
    static {
        com.facebook.FacebookSdk.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    }

    private Host() {
    }

    /** The prayer-time service that bindServices made, the one the bound activity gets. */
    public static BasePrayTimeService prayTimeService;

    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        // a connection that FileDownloader asked for in an earlier test may still wait on the main looper; this app
        // has no binder for it, so it fails when it runs: it is passed over before anything else runs
        for (int i = 0; i < 3; i++) {
            try {
                ShadowLooper.idleMainLooper();
                break;
            } catch (NullPointerException stale) {
                // the earlier test's connection
            }
        }
        Intent intent = new Intent(app, BasePrayTimeService.class);
        BasePrayTimeService service = Robolectric.buildService(BasePrayTimeService.class, intent).create().get();
        prayTimeService = service;
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BasePrayTimeService.class), service.onBind(intent));
        Intent download = new Intent(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService downloader = Robolectric.buildService(FileDownloadService.SeparateProcessService.class,
                download).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(download,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloader.onBind(download));
        // FileDownloader's download service, which its library binds on the first download; the library's state
        // outlives a test's app, so it lets go of the service of an earlier test's app, once this app's binder is set
        // (the library binds again at once for tasks still waiting)
        try {
            Field proxy = FileDownloadServiceProxy.class.getDeclaredField("handler");
            proxy.setAccessible(true);
            ((ServiceConnection) proxy.get(FileDownloadServiceProxy.getImpl())).onServiceDisconnected(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // the service, in its own process on a device, takes that process's message flow; here the app's process
        // shares it, so the flow goes back to the app's side, which a download's messages reach
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // and its batches of messages to the main thread would be lost with the main looper's queue, which each
        // test empties: each message goes at once
        FileDownloader.disableAvoidDropFrame();
    }

    /**
     * Creates and starts, as Android does, the services that the app asked to start since the last call: each
     * class once, later starts of it reach the same service's onStartCommand. Returns them by class.
     */
    @SuppressWarnings("unchecked")
    public static Map<Class<?>, Service> startServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Map<Class<?>, Service> started = new LinkedHashMap<>();
        ShadowLooper.idleMainLooper();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) continue; // none of the app's own
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = started.get(cls);
            if (service == null) {
                service = Robolectric.buildService(cls, intent).create().get();
                started.put(cls, service);
            }
            service.onStartCommand(intent, 0, started.size());
        }
        ShadowLooper.idleMainLooper();
        return started;
    }

    /**
     * What SolatApplication does in its process named "...azan": WorkManager is set up there by hand. The tests
     * run every process in one, so a test of the azan process sets it up (on an in-memory database, running its
     * work at once, as WorkManager's own test helper does).
     */
    public static void azanProcess() {
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    /** PlaybackService as Android hands it to a fragment that binds it (its own binder); the service is returned. */
    public static PlaybackService bindPlayback() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PlaybackService.class);
        PlaybackService service = Robolectric.buildService(PlaybackService.class, intent).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), service.onBind(intent));
        return service;
    }

    /** A fix of the device's place, handed to the service's listener as the fused provider does (no Play services here). */
    public static void locate(double latitude, double longitude) {
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        prayTimeService.onLocationChanged(fix);
    }

    /** Runs the main looper until cond holds; the server's answers arrive on OkHttp's threads. */
    public static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(cond.getAsBoolean());
    }

    /** The next of the app's own screens that `from` starts (waiting for it); system screens it starts are passed over. */
    public static Intent nextScreen(Activity from) throws InterruptedException {
        Intent next = nextActivity(from);
        while (next.getComponent() == null) next = nextActivity(from);
        return next;
    }

    /** The activity that `from` starts next (waiting for it), taken off the started list. */
    public static Intent nextActivity(Activity from) throws InterruptedException {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Builds, shows and idles the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The home screen as a returning user reaches it from the launcher (the first launch's sign-in is behind). */
    public static HomepageActivity home() {
        new GeneralStorage(RuntimeEnvironment.getApplication()).setNotFirstTime();
        bindServices();
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Like openGridItem, but hands back the screen's controller (to pause and resume it). */
    public static ActivityController<? extends Activity> gridItem(HomepageActivity home, int n) throws Exception {
        Intent started = gridItemIntent(home, n);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, started).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Taps the home screen's round button, then the features grid's item n (counted from 1); opens its screen. */
    public static <T extends Activity> T openGridItem(HomepageActivity home, int n) throws Exception {
        return open(gridItemIntent(home, n));
    }

    /** The intent that the features grid's item n (counted from 1) starts, for a test that drives its lifecycle. */
    public static Intent gridItemIntent(HomepageActivity home, int n) {
        home.findViewById(R.id.fAb).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = home.findViewById(R.id.all_feature_list);
        grid.performItemClick(grid.getChildCount() > n - 1 ? grid.getChildAt(n - 1) : null, n - 1, n - 1);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull("grid item " + n + " starts nothing", started);
        return started;
    }

    /**
     * What a device's media player learns by reading a file: Robolectric's MediaPlayer plays only what it is told the
     * length of. Reads the file the local server serves at url (WAV or MP3) and tells its length.
     */
    public static void playable(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(lengthMs(in), 10));
        }
    }

    /** The same for a raw resource, as MediaPlayer.create(context, resId) opens it. */
    public static void playableRaw(int resId) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream in = app.getResources().openRawResource(resId)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + resId),
                    new ShadowMediaPlayer.MediaInfo(lengthMs(in), 0));
        }
    }

    private static int lengthMs(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        byte[] b = out.toByteArray();
        if (b.length > 44 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F') {
            int byteRate = (b[28] & 0xff) | (b[29] & 0xff) << 8 | (b[30] & 0xff) << 16 | (b[31] & 0xff) << 24;
            return (int) ((b.length - 44) * 1000L / byteRate);
        }
        int i = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
        }
        while (i + 2 < b.length && !((b[i] & 0xff) == 0xff && (b[i + 1] & 0xe0) == 0xe0)) i++;
        if (i + 2 >= b.length) throw new IOException("neither WAV nor MP3");
        int[] mpeg1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int[] mpeg2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int kbps = (((b[i + 1] >> 3) & 3) == 3 ? mpeg1 : mpeg2)[(b[i + 2] >> 4) & 0xf];
        return (int) ((b.length - i) * 8L / kbps);
    }

    /** The Me tab (bar item 5) of the home screen. */
    public static MeFragment meTab(HomepageActivity home) {
        ((BottomNavigationBar) home.findViewById(R.id.home_navigation)).selectTab(4);
        ShadowLooper.idleMainLooper();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment && f.isVisible()) return (MeFragment) f;
        }
        throw new AssertionError("the Me tab does not show");
    }

    /**
     * What Google's sign-in service hands back for an account: the account, whose id token is a JWT naming it
     * (subject, name, picture), as the server reads it.
     */
    public static Intent googleSignInResult(String subject, String name) throws Exception {
        String token = signInToken(new JSONObject().put("sub", subject).put("name", name).put("picture", ""));
        JSONObject json = new JSONObject().put("id", subject).put("tokenId", token).put("email", subject + "@mail.example")
                .put("displayName", name).put("expirationTime", "4102444800").put("obfuscatedIdentifier", subject)
                .put("grantedScopes", new JSONArray());
        return new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.zaa(json.toString()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /** On a sign-in screen: taps Google, the sign-in service answers with the account, waits until the screen closes. */
    public static void signInWithGoogle(Activity login, String subject, String name) throws Exception {
        View google = login.getWindow().getDecorView().findViewWithTag(login.getString(galvinex.com.common.R.string.google));
        google.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull("the Google button starts no sign-in", signIn);
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, googleSignInResult(subject, name));
        waitUntil(login::isFinishing);
    }

    /**
     * What Facebook's login hands back to the app for an account, as its FacebookActivity sets the result of the
     * login request it was started with: the account's access token, granting what was asked, whose token is a JWT
     * naming the account (subject, name, email), as the Graph and the server read it.
     */
    public static Intent facebookSignInResult(Intent started, String subject, String name) throws Exception {
        String token = signInToken(new JSONObject().put("sub", subject).put("name", name)
                .put("email", subject + "@mail.example").put("picture", ""));
        Object request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        java.util.List<String> granted = java.util.Arrays.asList("public_profile", "email");
        com.facebook.AccessToken accessToken = new com.facebook.AccessToken(token, com.facebook.FacebookSdk.getApplicationId(),
                subject, granted, null, com.facebook.AccessTokenSource.WEB_VIEW,
                new java.util.Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)), new java.util.Date(), null);
        java.lang.reflect.Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), com.facebook.AccessToken.class);
        tokenResult.setAccessible(true);
        return new Intent().putExtra("com.facebook.LoginFragment:Result",
                (android.os.Parcelable) tokenResult.invoke(null, request, accessToken));
    }

    /** A sign-in service's token for an account: an unsigned JWT holding its claims. */
    private static String signInToken(JSONObject claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /** On a sign-in screen: taps Facebook, Facebook's login answers with the account, waits until the screen closes. */
    public static void signInWithFacebook(Activity login, String subject, String name) throws Exception {
        login.getWindow().getDecorView().findViewWithTag(login.getString(galvinex.com.common.R.string.facebook)).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull("the Facebook button starts no sign-in", signIn);
        assertEquals(com.facebook.FacebookActivity.class.getName(), signIn.intent.getComponent().getClassName());
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, facebookSignInResult(signIn.intent, subject, name));
        waitUntil(login::isFinishing);
    }

    /** A finger's tap on the list's row n (counted from 0 among the rows shown). */
    public static void tap(android.support.v7.widget.RecyclerView list, int n) {
        View row = list.getChildAt(n);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The activity of the given class that `from` starts next, passing over others it starts first (permission requests...). */
    public static Intent nextActivity(Activity from, Class<?> type) throws InterruptedException {
        java.util.List<Intent> passed = new java.util.ArrayList<>();
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next == null) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            } else if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            } else {
                passed.add(next);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started; started: " + passed);
    }

    /** Lays a view out at the screen's size, as a frame would (for lists whose rows are looked at). */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 470);
    }

    /** Scrolls a RecyclerView to a position and lays it out; the row's view. */
    public static View showRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " is not laid out", row);
        return row;
    }

    /** Taps a RecyclerView's row the way a finger does (down, then up), scrolling to it first. */
    public static void tapRow(RecyclerView list, int position) {
        View row = showRow(list, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + 10; // near its top edge: a row's own buttons lie lower

        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The fragment a terminal (TerminalActivity, NewsDetailActivity) shows. */
    public static Fragment shownFragment(FragmentActivity terminal) {
        return terminal.getSupportFragmentManager().findFragmentById(galvinex.com.common.R.id.terminal_place_holder);
    }

    /** Starts the local server stand-in and points the app at it, its NTP host too. */
    public static localserver.LocalServer startServer() throws java.io.IOException {
        localserver.LocalServer server = localserver.LocalServer.start();
        System.setProperty("truetime.ntp.host", "127.0.0.1");
        return server;
    }
}
