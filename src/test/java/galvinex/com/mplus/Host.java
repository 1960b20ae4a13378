package galvinex.com.mplus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;
import com.galvinex.solat.common.service.BasePrayTimeService;
import com.galvinex.solat.storage.GeneralStorage;
import android.support.v4.app.Fragment;
import android.view.View;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import galvinex.com.mplus.tabs.me.MeFragment;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * What Android does for the app and Robolectric doesn't by itself (a bound service answers with its own binder), and
 * the steps a user takes from the app's start to a screen.
 */
public final class Host {
    private Host() {
    }

    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BasePrayTimeService.class);
        BasePrayTimeService service = Robolectric.buildService(BasePrayTimeService.class, intent).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BasePrayTimeService.class), service.onBind(intent));
    }

    /** Runs the main looper until cond holds; the server's answers arrive on OkHttp's threads. */
    public static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(cond.getAsBoolean());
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

    /** Taps the home screen's round button, then the features grid's item n (counted from 1); opens its screen. */
    public static <T extends Activity> T openGridItem(HomepageActivity home, int n) throws Exception {
        home.findViewById(R.id.fAb).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = home.findViewById(R.id.all_feature_list);
        grid.performItemClick(grid.getChildCount() > n - 1 ? grid.getChildAt(n - 1) : null, n - 1, n - 1);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull("grid item " + n + " starts nothing", started);
        return open(started);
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
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        JSONObject claims = new JSONObject().put("sub", subject).put("name", name).put("picture", "");
        String token = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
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

    /** Starts the local server stand-in and points the app at it, its NTP host too (as AppStartTest does). */
    public static localserver.LocalServer startServer() throws java.io.IOException {
        localserver.LocalServer server = localserver.LocalServer.start();
        System.setProperty("truetime.ntp.host", "127.0.0.1");
        return server;
    }
}
