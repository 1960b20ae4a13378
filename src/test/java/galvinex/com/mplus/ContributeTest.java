/*
 * Robolectric tests of tipping an author in gold. Each test signs in on a device that has an id,
 * opens the first feed post, then its author's page, then the contribute screen. The server's
 * WalletHandler keeps balances by device id and records paid items and contributors; the tests set
 * and read it through device(). One test pays 5 from a balance of 10. It then checks the success
 * dialog, the author's tipper count and the balance shown on the next contribute screen. The other
 * starts at 0, so contributing opens a top-up dialog, and marking the billing store as paid lets
 * the top-up and then the tip complete.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.billingclient.api.BillingClient;
import com.galvinex.news.NewsDetailActivity;
import com.galvinex.terminal.TerminalActivity;
import common.network.ApiClient;
import galvinex.com.mplus.splash.SplashActivity;
import galvinex.com.mplus.tabs.home.HomeFragment;
import galvinex.com.mplus.news.NewsHomeFragment;
import galvinex.com.news.author.AuthorPageFragment;
import galvinex.com.wallet.fragments.ContributeFragment;
import galvinex.com.wallet.fragments.TopupDialogFragment;
import localserver.LocalServer;
import localserver.WalletHandler;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Tipping an author in gold from the author's page (reached from a post of the feed): paid from the balance, or after a top-up. */
@RunWith(RobolectricTestRunner.class)
public class ContributeTest {
    private static final String AUTHOR = "a1"; // Ustaz Hakim, who takes tips (stubs/server-data/content/posts.json)
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Host.startServer also points the NTP host property at 127.0.0.1.
        server = Host.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void storeBackToUnpaid() {
        // The top-up test marks the store as paid, so it is reset after every test and no later
        // test starts out paid.
        BillingClient.resetStore();
    }

    /** A signed-in user on a device with its id, on the home screen. */
    private static HomepageActivity signedInHome(String who) throws Exception {
        Host.bindServices();
        // The splash screen runs first so that ApiClient obtains a device id; the wallet calls
        // below are keyed by that id, so the test waits for it.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Host.waitUntil(() -> new ApiClient().hasDeviceId());
        HomepageActivity home = Host.home();
        AccountTest.signIn(home, Host.meTab(home), who, who);
        return home;
    }

    private static String device() {
        return new ApiClient().getDeviceStorage().getString("deviceId", "");
    }

    /** The feed's first highlight (p101) opened, then its author's name: the author's page. */
    private static TerminalActivity openAuthorPage(HomepageActivity home) throws Exception {
        // The home manager's first fragment is taken to be the Home tab, and its child fragment at
        // R.id.news holds the feed.
        HomeFragment tab = (HomeFragment) home.getSupportFragmentManager().getFragments().get(0);
        NewsHomeFragment feed = (NewsHomeFragment) tab.getChildFragmentManager().findFragmentById(R.id.news);
        Host.waitUntil(() -> !feed.adapter.getData().isEmpty());
        // showRow scrolls to row 0 and lays it out; the first child of the card's container is
        // what opens the post.
        ViewGroup card = Host.showRow(feed.recyclerView, 0).findViewById(R.id.container);
        card.getChildAt(0).performClick();
        NewsDetailActivity detail = Host.open(Host.nextScreen(home));
        // The test waits until the post's own request reaches the server before tapping the
        // author's name.
        Host.waitUntil(() -> server.received("content/post/p101").size() > 0);
        Host.shownFragment(detail).getView().findViewById(galvinex.com.news.R.id.news_detail_author_name).performClick();
        return Host.open(Host.nextActivity(detail, TerminalActivity.class));
    }

    /** The author page's contribute button: the contribute screen. */
    private static ContributeFragment contribute(TerminalActivity page) throws Exception {
        Host.shownFragment(page).getView().findViewById(galvinex.com.news.R.id.btn_contribute).performClick();
        TerminalActivity terminal = Host.open(Host.nextActivity(page, TerminalActivity.class));
        return (ContributeFragment) Host.shownFragment(terminal);
    }

    /** The dialog the app shows once it has the payment's answer (its progress dialog shows first: no title). */
    private static Dialog successDialog() throws Exception {
        // The progress dialog shows first and has no dialog_title view, so the wait holds out for
        // the dialog that has one.
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(galvinex.com.common.R.id.dialog_title) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aTipIsPaidFromTheBalanceAndTheTipperIsListed() throws Exception {
        HomepageActivity home = signedInHome("g-tipper");
        WalletHandler wallet = server.handler(WalletHandler.class);
        wallet.setBalance(device(), 10);
        TerminalActivity page = openAuthorPage(home);
        ContributeFragment screen = contribute(page);
        assertEquals("Ustaz Hakim", text(screen.getView(), galvinex.com.common.R.id.top_up_name));

        RecyclerView presets = screen.getView().findViewById(galvinex.com.common.R.id.recyclerView);
        Host.layOut(presets);
        Host.tap(presets, 2); // 5 gold
        screen.getView().findViewById(galvinex.com.common.R.id.btn_contribute).performClick();
        // Payment is confirmed once the author's id appears among the device's paid items; 10
        // minus the 5 tipped leaves 5.
        Host.waitUntil(() -> wallet.paidItems(device()).contains(AUTHOR));
        assertEquals(5, wallet.balanceOf(device()));

        Dialog done = successDialog();
        assertEquals(screen.getString(galvinex.com.common.R.string.title_contribute_succeed, 5),
                ((TextView) done.findViewById(galvinex.com.common.R.id.dialog_title)).getText().toString());
        done.findViewById(galvinex.com.common.R.id.dialog_button).performClick();
        // The looper is idled so that the finish triggered by the dialog button takes effect
        // before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.getActivity().isFinishing());
        View author = Host.shownFragment(page).getView();
        // The author page left open underneath now shows one tipper.
        assertEquals(page.getString(galvinex.com.news.R.string.xx_people_like, 1), text(author, galvinex.com.news.R.id.contribute_summary));

        // the next tip starts from the balance the server answered
        assertEquals("5", text(contribute(page).getView(), galvinex.com.common.R.id.balanceTv));
        // the author's page, opened again, lists the tippers the server kept
        int tippers = wallet.contributors(AUTHOR).size();
        // The count is read from the server before the page is reopened. The reopened page loads
        // asynchronously, so the test polls until its summary shows that count.
        assertTrue(wallet.contributors(AUTHOR).toString().contains(device()));
        View again = Host.shownFragment(openAuthorPage(home)).getView();
        Host.waitUntil(() -> page.getString(galvinex.com.news.R.string.xx_people_like, tippers).equals(text(again, galvinex.com.news.R.id.contribute_summary)));
    }

    @Test
    public void aTipLargerThanTheBalanceGoesToTopUpFirst() throws Exception {
        HomepageActivity home = signedInHome("g-short");
        WalletHandler wallet = server.handler(WalletHandler.class);
        assertEquals(0, wallet.balanceOf(device()));
        ContributeFragment screen = contribute(openAuthorPage(home));
        screen.getView().findViewById(galvinex.com.common.R.id.btn_contribute).performClick(); // the first preset: 1 gold

        TerminalActivity terminal = (TerminalActivity) screen.getActivity();
        // The top-up dialog is a fragment added to the contribute screen's activity, so the test
        // polls that activity's fragments for it.
        Host.waitUntil(() -> terminal.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TopupDialogFragment));
        TopupDialogFragment topUp = (TopupDialogFragment) terminal.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TopupDialogFragment).findFirst().get();
        RecyclerView packs = topUp.getView().findViewById(galvinex.com.common.R.id.recyclerView);
        Host.layOut(packs);
        Host.tap(packs, 0); // 3 gold
        BillingClient.setPaid(true); // the test pays in the store's sheet
        topUp.getView().findViewById(galvinex.com.common.R.id.btn_top_up).performClick();

        Host.waitUntil(() -> wallet.paidItems(device()).contains(AUTHOR));
        // Topping up 3 and then paying 1 leaves the server with 2.
        assertEquals(3 - 1, wallet.balanceOf(device()));
        // The screen still shows 3 while the server holds 2.
        assertEquals("3", text(screen.getView(), galvinex.com.common.R.id.balanceTv));
        successDialog(); // the app has the answer before the test ends
    }
}
