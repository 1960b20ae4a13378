/*
 * Exercises buying and restoring premium under Robolectric, with a local server shared by the
 * class. BillingClient's store state is set by the test through setPaid and cleared by resetStore
 * after each test. goPremium walks the Me tab, sign-in and profile to the premium screen, and is
 * also usable from other tests in the package. premiumScreenShows reports whether a
 * PremiumFragment is among the terminal's fragments. Tests read PremiumPrefs after a home resume
 * or splash start, and drive the paid post's paywall and the feed's go-premium card.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import com.galvinex.solat.storage.GeneralStorage;
import galvinex.com.mplus.billing.GoPremiumDialog;
import galvinex.com.mplus.news.GoPremiumItem;
import galvinex.com.mplus.news.NewsHomeFragment;
import galvinex.com.mplus.tabs.home.HomeFragment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import com.android.billingclient.api.BillingClient;
import com.galvinex.terminal.TerminalActivity;
import galvinex.com.mplus.tabs.me.MeFragment;
import galvinex.com.mplus.tabs.me.PremiumFragment;
import java.util.concurrent.TimeUnit;
import localserver.LocalServer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import unnamed.PremiumPrefs;

/** Buying premium from the profile's premium row on the billing stand-in, the feed's go-premium card, and the restore on each home resume. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * Started once for the class; its request log grows across tests.
     */
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void storeBackToUnpaid() {
        // Clearing the store after each test keeps a paid state from reaching the next test.
        BillingClient.resetStore();
    }

    /** Me tab, sign in, portrait, the profile's premium row: the go-premium screen. */
    static TerminalActivity goPremium(HomepageActivity home, String who) throws Exception {
        MeFragment me = Host.meTab(home);
        // Signs in using the given name for both arguments.
        AccountTest.signIn(home, me, who, who);
        me.getView().findViewById(R.id.me_user_portrait).performClick();
        // The portrait opens the profile, and the profile's premium row opens the premium screen,
        // which is returned.
        TerminalActivity profile = Host.open(Host.nextActivity(home));
        profile.findViewById(R.id.profile_premium_btn).performClick();
        return Host.open(Host.nextActivity(profile));
    }

    private static boolean premiumScreenShows(TerminalActivity terminal) {
        // Scans every fragment in the manager and returns false if none is a PremiumFragment.
        for (Fragment f : terminal.getSupportFragmentManager().getFragments()) {
            if (f instanceof PremiumFragment) return true;
        }
        return false;
    }

    @Test
    public void buyingMonthlyTurnsPremiumOnAndEachHomeResumeRestoresIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TerminalActivity screen = goPremium(Host.home(), "g-buyer");
        // The monthly option is chosen before the store is marked paid.
        screen.findViewById(R.id.premium_selection_monthly).performClick();
        BillingClient.setPaid(true); // the test pays in the store's sheet
        screen.findViewById(R.id.premium_go_premium).performClick();
        // The PremiumFragment appearing marks a completed purchase.
        Host.waitUntil(() -> premiumScreenShows(screen));

        Host.home(); // the home screen resumes: purchases are restored
        Host.waitUntil(() -> new PremiumPrefs(app).isPremium());
        // Premium also sets the locked flag.
        assertTrue(new PremiumPrefs(app).isLocked());

        BillingClient.resetStore(); // the subscription is gone from the store
        Host.home();
        // The next resume's restore finds nothing, so premium turns off.
        Host.waitUntil(() -> !new PremiumPrefs(app).isPremium());
    }

    @Test
    public void theUnpaidStoreSellsNothingAndRestoresNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TerminalActivity screen = goPremium(Host.home(), "g-looker");
        assertNotNull(screen.findViewById(R.id.premium_go_premium));
        screen.findViewById(R.id.premium_go_premium).performClick();
        // Half a second of looper time gives the unpaid purchase attempt a chance to run; no
        // premium screen must follow.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(premiumScreenShows(screen));

        Host.home();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(new PremiumPrefs(app).isPremium());
        assertFalse(new PremiumPrefs(app).isLocked());
    }

    @Test
    public void freePremiumTheServerKeepsForTheDeviceUnlocksAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.bindServices();
        new com.galvinex.solat.storage.GeneralStorage(app).setNotFirstTime();
        // Counted first because the shared log may already hold config requests from earlier
        // starts.
        int asked = server.received("system/device/config").size();
        org.robolectric.Robolectric.buildActivity(galvinex.com.mplus.splash.SplashActivity.class).setup();
        Host.waitUntil(() -> new common.network.ApiClient().hasDeviceId());
        // A new config request shows this splash start asked the server.
        Host.waitUntil(() -> server.received("system/device/config").size() > asked);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(new PremiumPrefs(app).isFreePremium()); // a new device has none

        String device = new common.network.ApiClient().getDeviceStorage().getString("deviceId", "");
        // Grants free premium until now plus 3 × 86,400,000 ms, that is 259,200,000 ms or three
        // days.
        server.handler(localserver.DeviceHandler.class).grantFreePremium(device, System.currentTimeMillis() + 3 * 86400000L);
        // A second splash start fetches the config again and picks up the grant.
        org.robolectric.Robolectric.buildActivity(galvinex.com.mplus.splash.SplashActivity.class).setup();
        Host.waitUntil(() -> new PremiumPrefs(app).isFreePremium());
        assertTrue(new PremiumPrefs(app).isLocked());
    }

    @Test
    public void goingPremiumFromAPaidPostsPaywallOpensThePost() throws Exception {
        com.galvinex.news.NewsDetailActivity detail = WalletTest.openPaidPost("g-upgrader");
        detail.findViewById(R.id.btn_go_premium).performClick();
        // Waits until a dialog exists and is showing, since it appears after the click is handled.
        Host.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        BillingClient.setPaid(true); // the test pays in the store's sheet
        dialog.findViewById(R.id.premium_go_premium).performClick();
        // The pay-per-view layout hides once premium is bought, opening the post.
        Host.waitUntil(() -> detail.findViewById(R.id.layout_pay_per_view).getVisibility() == android.view.View.GONE);
    }

    @Test
    public void theFeedOffersPremiumOnceTheGapHasPassedAndTheCardOpensTheOffer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long hour = 3600_000L;
        GeneralStorage storage = new GeneralStorage(app);
        storage.putLong("last_display_go_premium_post", System.currentTimeMillis() - 2 * hour); // shown two hours ago
        HomepageActivity home = Host.home();
        HomeFragment tab = (HomeFragment) home.getSupportFragmentManager().getFragments().get(0);
        NewsHomeFragment feed = (NewsHomeFragment) tab.getChildFragmentManager().findFragmentById(R.id.news);
        Host.waitUntil(() -> !feed.adapter.getData().isEmpty());
        // The refresh listener is read by reflection from the SwipeRefreshLayout's mListener field
        // and called directly.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(feed.swipeRefreshLayout, "mListener");
        // The current row count lets the wait below detect the refreshed data.
        int shown = feed.adapter.getData().size();
        refresh.onRefresh();
        Host.waitUntil(() -> feed.adapter.getData().size() > shown);
        assertFalse("not within the 72 hours' gap", feed.adapter.getData().get(0) instanceof GoPremiumItem);

        // 73 hours ago is past the 72-hour gap, so the next refresh adds the card.
        storage.putLong("last_display_go_premium_post", System.currentTimeMillis() - 73 * hour);
        refresh.onRefresh();
        Host.waitUntil(() -> feed.adapter.getData().get(0) instanceof GoPremiumItem);
        // Row 0 is the card; its button with id feed_account_follow_btn opens the go-premium
        // dialog.
        Host.showRow(feed.recyclerView, 0).findViewById(R.id.feed_account_follow_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GoPremiumDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
