/*
 * Runs the wallet flows in Robolectric against a local server that is started once for the class.
 * openPaidPost signs a user in, opens the paid post from a share link and waits for its paywall.
 * topUp picks a pack and marks the store stub as paid before it presses the top-up button. Each
 * test checks the server's WalletHandler records for the device id, then the screens. After each
 * test the billing store is reset, so a paid purchase does not carry over into the next test.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.android.billingclient.api.BillingClient;
import com.galvinex.news.NewsDetailActivity;
import com.galvinex.solat.storage.GeneralStorage;
import com.galvinex.terminal.TerminalActivity;
import common.network.ApiClient;
import galvinex.com.mplus.splash.SplashActivity;
import galvinex.com.wallet.fragments.TopupDialogFragment;
import galvinex.com.wallet.fragments.TransactionHistoryFragment;
import galvinex.com.wallet.fragments.WalletFragment;
import localserver.LocalServer;
import localserver.WalletHandler;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/** The wallet: paying for a paid post from its paywall (a top-up first when the gold is short), the balance and history. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private static final String PAID_POST = "70"; // priced at 5 gold in stubs/server-data/content/posts.json
    /**
     * Shared by both tests: the device's balance and paid items live in this server's
     * WalletHandler between start and stop.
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
        // topUp sets the store to paid; without this reset the next test would start with a
        // purchase already completed.
        BillingClient.resetStore();
    }

    /**
     * Returns the first fragment of the given type in the activity's support fragment manager, or
     * null if none is there yet. It is used inside waitUntil because the dialog may be added after
     * the activity opens.
     */
    private static <T extends Fragment> T shown(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** A signed-in user on a device with its id opens the paid post from its share link: the detail with its paywall. */
    static NewsDetailActivity openPaidPost(String who) throws Exception {
        // Services are bound before the first splash runs.
        Host.bindServices();
        // The first splash run registers the device, and the wait below blocks until a device id
        // is stored; wallet records are keyed by that id.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.waitUntil(() -> new ApiClient().hasDeviceId());
        HomepageActivity home = Host.home();
        AccountTest.signIn(home, Host.meTab(home), who, who);
        new GeneralStorage(RuntimeEnvironment.getApplication()).setNotFirstTime();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.share.example/post?pid=" + PAID_POST + "&ty=1&st=1"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // The link splash must start NewsDetailActivity next.
        NewsDetailActivity detail = Host.open(Host.nextActivity(splash, NewsDetailActivity.class));
        // The pay-per-view layout becoming visible shows the detail has loaded the post as paid
        // and unpaid.
        Host.waitUntil(() -> detail.findViewById(R.id.layout_pay_per_view).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** On a top-up screen: the pack at position n (0: 3 gold, 1: 33 gold...), paid in the store. */
    private static void topUp(Fragment screen, int n) {
        // Rows exist only after layout, so the pack list is laid out before the tap picks position
        // n.
        RecyclerView packs = screen.getView().findViewById(R.id.recyclerView);
        Host.layOut(packs);
        Host.tap(packs, n);
        // Marked paid before the click, so the purchase started by btn_top_up completes.
        BillingClient.setPaid(true); // the test pays in the store's sheet
        screen.getView().findViewById(R.id.btn_top_up).performClick();
    }

    @Test
    public void payingWithTooLittleGoldTopsUpFirstThenOpensThePost() throws Exception {
        NewsDetailActivity detail = openPaidPost("g-reader");
        String device = new ApiClient().getDeviceStorage().getString("deviceId", "");
        // A new device starts at 0 gold, below the post's price of 5, so paying has to go through
        // a top-up first.
        assertEquals(0, server.handler(WalletHandler.class).balanceOf(device));

        detail.findViewById(R.id.btn_pay).performClick();
        TerminalActivity pay = Host.open(Host.nextActivity(detail, TerminalActivity.class));
        Host.waitUntil(() -> shown(pay, TopupDialogFragment.class) != null);
        // Pack 1 adds 33 gold.
        topUp(shown(pay, TopupDialogFragment.class), 1);

        // The server records the post as paid only after the top-up has landed and the price has
        // been taken.
        Host.waitUntil(() -> server.handler(WalletHandler.class).paidItems(device).contains(PAID_POST));
        // 0 + 33 from the pack - 5 for the post = 28 left.
        assertEquals(33 - 5, server.handler(WalletHandler.class).balanceOf(device));
        Host.waitUntil(() -> detail.findViewById(R.id.layout_pay_per_view).getVisibility() == View.GONE);

        // opened again from its link: the server has it as paid, so the whole post shows and no paywall
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.share.example/post?pid=" + PAID_POST + "&ty=1&st=1"));
        // A second splash opens the same link in a new detail, which reads the paid state from the
        // server again.
        NewsDetailActivity again = Host.open(Host.nextActivity(Robolectric.buildActivity(SplashActivity.class, link).setup().get(), NewsDetailActivity.class));
        Host.waitUntil(() -> {
            ViewGroup web = again.findViewById(R.id.content_web);
            // The WebView is the first child of content_web; the null and empty checks cover the
            // time before it is added or has loaded anything.
            ShadowWebView.LoadDataWithBaseURL page = web == null || web.getChildCount() == 0 ? null
                    : Shadows.shadowOf((WebView) web.getChildAt(0)).getLastLoadDataWithBaseURL();
            // Text from the body past the paywall proves the whole post was loaded.
            return page != null && page.data.contains("The third habit");
        });
        assertEquals(View.GONE, again.findViewById(R.id.layout_pay_per_view).getVisibility());
    }

    @Test
    public void theWalletTopsUpAndShowsItsHistory() throws Exception {
        NewsDetailActivity detail = openPaidPost("g-saver");
        String device = new ApiClient().getDeviceStorage().getString("deviceId", "");
        // The credit balance label opens the wallet screen.
        detail.findViewById(R.id.label_credit_balance).performClick();
        TerminalActivity wallet = Host.open(Host.nextActivity(detail, TerminalActivity.class));
        WalletFragment walletScreen = shown(wallet, WalletFragment.class);
        // Pack 0 is 3 gold, so the balance goes from 0 to 3.
        topUp(walletScreen, 0);
        Host.waitUntil(() -> server.handler(WalletHandler.class).balanceOf(device) == 3);
        TextView balance = walletScreen.getView().findViewById(R.id.balanceTv);
        // The label is polled because the balance is fetched after the top-up completes.
        Host.waitUntil(() -> balance.getText().toString().contains("3"));

        walletScreen.getView().findViewById(R.id.btn_transaction_history).performClick();
        TerminalActivity history = Host.open(Host.nextActivity(wallet, TerminalActivity.class));
        TransactionHistoryFragment list = shown(history, TransactionHistoryFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.recyclerView);
        Host.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        Host.layOut(rows);
        // The first history row is the only transaction, the 3 gold top-up.
        String amount = ((TextView) rows.getChildAt(0).findViewById(R.id.transaction_value_tv)).getText().toString();
        // The message shows the actual row value if it differs.
        assertTrue(amount, amount.equals("3"));
    }
}
