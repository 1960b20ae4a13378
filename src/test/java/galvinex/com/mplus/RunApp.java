package galvinex.com.mplus;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import java.util.concurrent.TimeUnit;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way Android's launcher does: the Application from the manifest, then the activity that the
 * manifest marks MAIN/LAUNCHER; follows each activity that the shown one starts, idling the main looper, prints which
 * activity and fragments show and saves a screenshot of each screen under target/screenshots. A screen that starts
 * nothing by itself gets a tap on the view whose id "app.tap" names (by default btn_skip: the login's Skip).
 * Not matched by surefire's default includes; run it with  mvn -q test-compile exec:exec@run-app
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    private static LocalServer server;

    /** The app's servers are the local stand-in; NTP goes to this machine too. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.startServer();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Host.bindServices();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) System.out.println("No MAIN/LAUNCHER activity in the manifest (not in the build yet)");
        for (int screen = 1; intent != null && screen <= Integer.getInteger("app.screens", 5); screen++) {
            if (intent.getComponent() == null) {
                System.out.println("Started outside the app: " + intent);
                break;
            }
            String name = intent.getComponent().getClassName();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            ShadowLooper.idleMainLooper(Long.getLong("app.idleMillis", 3000L), TimeUnit.MILLISECONDS);
            System.out.println("Activity " + screen + ": " + name);
            if (activity instanceof FragmentActivity) {
                for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    System.out.println("  fragment: " + f.getClass().getName() + (f.isVisible() ? " (shown)" : ""));
                }
            }
            String png = String.format("app-%d-%s.png", screen, cls.getSimpleName());
            System.out.println("  screenshot: " + Screenshots.save(activity.getWindow().getDecorView(), png));
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
            int tap = app.getResources().getIdentifier(System.getProperty("app.tap", "btn_skip"), "id", app.getPackageName());
            View tapped = intent == null && tap != 0 ? activity.findViewById(tap) : null;
            if (tapped != null && tapped.isShown()) {
                System.out.println("  tap: " + app.getResources().getResourceEntryName(tap));
                tapped.performClick();
                ShadowLooper.idleMainLooper(Long.getLong("app.idleMillis", 3000L), TimeUnit.MILLISECONDS);
                intent = Shadows.shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    @AfterClass
    public static void printRequests() {
        for (LocalServer.Received r : server.received()) System.out.println("server: " + r.method + " /" + r.path);
        server.stop();
    }

    /** Entry point for a plain JVM (exec:exec): runs the test above through JUnit. */
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(RunApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println(r.getRunCount() + " run, " + r.getFailureCount() + " failed");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
