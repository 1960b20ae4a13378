/*
 * Checks under Robolectric that opening a feature screen from the home grid puts the ad fragment
 * in the banner holder and hands out an interstitial, and that neither happens while a premium
 * subscription is owned. BillingClient and PlainAd keep state between tests, so each test ends by
 * resetting the store and clearing the ads handed out. The premium test clears PlainAd again after
 * the home screen restores the purchase, so only ads asked for by the feature screen count.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ads.PlainAd;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import com.android.billingclient.api.BillingClient;
import galvinex.com.mplus.ads.MPlusAdFragment;
import localserver.LocalServer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.AdPlacements;
import unnamed.PremiumPrefs;

/** Ads: a feature screen's banner (the ad fragment AppInfo names) and the interstitial, none while premium. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Grid position, passed to Host.openGridItem, of the feature screen both tests open.
     */
    private static final int ZAKAT = 10;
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
        BillingClient.resetStore();
        PlainAd.clear();
    }

    /**
     * True if any ad handed out so far was for the interstitial placement; placements are compared
     * by identity, not equals.
     */
    private static boolean interstitialHandedOut() {
        return PlainAd.handedOut().stream().anyMatch(a -> a.placement() == AdPlacements.Placement.interstitial());
    }

    @Test
    public void aFeatureScreenShowsTheBannerAndGetsAnInterstitial() throws Exception {
        // Cleared first so that only ads from this screen are counted.
        PlainAd.clear();
        Activity screen = Host.openGridItem(Host.home(), ZAKAT);
        Fragment banner = ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentById(R.id.ad_banner_place_holder);
        assertTrue(String.valueOf(banner), banner instanceof MPlusAdFragment);
        // The holder is visible and holds the ad fragment, and the message shows what it held if
        // it was anything else.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ad_banner_place_holder).getVisibility());
        assertTrue(interstitialHandedOut());
    }

    @Test
    public void premiumShowsNoAds() throws Exception {
        BillingClient.own(BillingClient.SkuType.SUBS, "mg_premium_sub_yearly"); // bought earlier, on the store
        Host.home(); // the home screen restores the purchase
        // Waits until PremiumPrefs reports locked before the feature screen is opened.
        Host.waitUntil(() -> new PremiumPrefs(RuntimeEnvironment.getApplication()).isLocked());
        PlainAd.clear();

        Activity screen = Host.openGridItem(Host.home(), ZAKAT);
        // With premium, no fragment takes the holder, the holder is gone, and no ad of any
        // placement was handed out; the message lists any that were.
        assertNull(((AppCompatActivity) screen).getSupportFragmentManager().findFragmentById(R.id.ad_banner_place_holder));
        assertEquals(View.GONE, screen.findViewById(R.id.ad_banner_place_holder).getVisibility());
        assertTrue(PlainAd.handedOut().toString(), PlainAd.handedOut().isEmpty());
    }
}
