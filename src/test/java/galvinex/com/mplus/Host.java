package galvinex.com.mplus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;
import com.galvinex.solat.common.service.BasePrayTimeService;
import com.galvinex.solat.storage.GeneralStorage;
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
        // FileDownloader's download service, which its library binds on the first download; the library's state
        // outlives a test's app, so it lets go of the service of an earlier test's app first
        try {
            Field proxy = FileDownloadServiceProxy.class.getDeclaredField("handler");
            proxy.setAccessible(true);
            ((ServiceConnection) proxy.get(FileDownloadServiceProxy.getImpl())).onServiceDisconnected(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Intent download = new Intent(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService downloader = Robolectric.buildService(FileDownloadService.SeparateProcessService.class,
                download).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(download,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloader.onBind(download));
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
