package galvinex.com.mplus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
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
}
