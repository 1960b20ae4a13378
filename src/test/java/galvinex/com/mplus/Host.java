package galvinex.com.mplus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.widget.GridView;
import com.galvinex.solat.common.service.BasePrayTimeService;
import com.galvinex.solat.storage.GeneralStorage;
import java.util.concurrent.TimeUnit;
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

    /** The prayer-time service that bindServices made, the one the bound activity gets. */
    public static BasePrayTimeService prayTimeService;

    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BasePrayTimeService.class);
        BasePrayTimeService service = Robolectric.buildService(BasePrayTimeService.class, intent).create().get();
        prayTimeService = service;
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BasePrayTimeService.class), service.onBind(intent));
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
}
