/*
 * Drives app start under Robolectric. The package's launch intent must resolve to SplashActivity,
 * which goes on to LoginActivity on a first launch, straight to HomepageActivity on later
 * launches, and to a news detail over the home screen when started from a share link.
 * GeneralStorage's first-time flag picks the path, so tests that skip login set it before the
 * splash is built. Services are bound before each test, and one local server serves the whole
 * class and records requests such as the login call.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import com.galvinex.news.NewsDetailActivity;
import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.news.detail.authorbar.SimpleRickNewsDetailFragment;
import android.view.View;
import com.galvinex.account.LoginActivity;
import com.galvinex.solat.storage.GeneralStorage;
import common.network.ApiClient;
import galvinex.com.common.AppInfo;
import galvinex.com.mplus.splash.SplashActivity;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The start: SolatApplication, the launcher's SplashActivity, then login on a first launch, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.startServer();
    }

    @Before
    public void bindServices() {
        Host.bindServices();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Builds SplashActivity from the launch intent that the package manager resolves, as the
     * launcher would; package-private so AccountTest can start from a first launch too.
     */
    static SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    @Test
    public void firstLaunchSignsInThenShowsHome() throws Exception {
        SplashActivity splash = launch();
        // Waits until ApiClient reports a device id before looking at where the splash went.
        Host.waitUntil(() -> new ApiClient().hasDeviceId());
        Intent toLogin = Host.nextActivity(splash);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // The Google button is found by its tag, which is the google string, not by an id.
        View google = login.getWindow().getDecorView().findViewWithTag(login.getString(galvinex.com.common.R.string.google));
        google.performClick();
        // The click must start an activity for a result, and the queue of started activities must
        // show that same intent.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull(signIn);
        assertEquals(signIn.intent, shadowOf(login).getNextStartedActivity());
        // the sign-in service answers with an account
        Intent answer = Host.googleSignInResult("g-1", "Aminah");
        // Delivers an OK result carrying the account as the sign-in answer, which lets
        // LoginActivity go on to log in with the server.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, answer);

        Intent toHome = Host.nextActivity(login);
        assertEquals(HomepageActivity.class.getName(), toHome.getComponent().getClassName());
        // One login call reached the server and the first-time flag is cleared, so the next launch
        // skips the login screen.
        assertEquals(1, server.received("user/api/login").size());
        assertFalse(new GeneralStorage(login).isFirstTime());
        // Setting up the home screen from that intent checks that it starts.
        Robolectric.buildActivity(HomepageActivity.class, toHome).setup();
    }

    @Test
    public void shareLinkOpensTheNewsDetail() throws Exception {
        // Marked as not a first launch so the link goes to the detail rather than to login.
        new GeneralStorage(RuntimeEnvironment.getApplication()).setNotFirstTime();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.share.example/post?pid=7&ty=1&st=1"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Intent detail = Host.nextActivity(splash); // the most recent first: the detail, over the home screen
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Called again, nextActivity gives the home screen that was started before the detail.
        assertEquals(HomepageActivity.class.getName(), Host.nextActivity(splash).getComponent().getClassName());

        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
        // Once the main looper is idle, the detail's placeholder holds the news fragment, and its
        // news item id is the link's pid, 7.
        ShadowLooper.idleMainLooper();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(galvinex.com.common.R.id.terminal_place_holder);
        assertTrue(shown instanceof SimpleRickNewsDetailFragment);
        assertEquals("7", ((NewsItem) shown.getArguments().getSerializable("news_item")).id);
    }

    @Test
    public void laterLaunchGoesStraightHome() throws Exception {
        GeneralStorage storage = new GeneralStorage(RuntimeEnvironment.getApplication());
        // With the flag set, the splash skips login and goes straight to the home screen.
        storage.setNotFirstTime();
        SplashActivity splash = launch();
        Intent next = Host.nextActivity(splash);
        assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
        // the version topic is kept under the key it is read back with, so the next version unsubscribes it
        Host.waitUntil(() -> ("V-Android-" + AppInfo.getVersionName()).equals(storage.getCurrentTopic("version")));
    }
}
