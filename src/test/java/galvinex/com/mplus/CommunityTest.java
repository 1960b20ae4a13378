/*
 * Robolectric tests of the community screens, run against one local server that the class starts
 * before its tests and stops after them. The report test opens the report screen for a post
 * directly. It submits once with nothing chosen and once with the second option chosen, and checks
 * what the server's community handler recorded each time. The prayer-request test opens a post
 * through a share link and finds the full and personal request lists among the detail fragment's
 * children. It waits for both lists to load, then sends a new request from the comment sheet and
 * checks the posted JSON and the reloaded list.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.galvinex.terminal.TerminalActivity;
import galvinex.com.news.detail.impl.community.ReportPostFragment;
import java.util.Collections;
import localserver.CommunityHandler;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import com.galvinex.news.NewsDetailActivity;
import com.galvinex.solat.storage.GeneralStorage;
import com.google.gson.JsonObject;
import galvinex.com.mplus.news.community.DoaListFragment;
import galvinex.com.mplus.news.community.MyDoaListFragment;
import galvinex.com.mplus.splash.SplashActivity;
import galvinex.com.news.detail.impl.community.DoaNewsDetailFragment;
import galvinex.com.news.entity.v2.NewsItem;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Community: prayer requests (list, mine, create); reporting a post, as a community feed row's Report button opens it. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * The tests reach the server through received(path), for the requests it got, and
     * handler(type), for the state its handlers keep.
     */
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aChosenOffenceIsReportedOnThePost() throws Exception {
        // Host.home marks the app as already launched, binds its services and builds the home
        // screen; the sign-in then goes through the Me tab.
        HomepageActivity home = Host.home();
        AccountTest.signIn(home, Host.meTab(home), "g-nur", "Nur");
        ReportPostFragment.start(home, "dp-1"); // what the row's Report button does
        // nextActivity(home, TerminalActivity.class) passes over any other activities started
        // first and fails after 200 polls.
        TerminalActivity terminal = Host.open(Host.nextActivity(home, TerminalActivity.class));
        ReportPostFragment report = null;
        // The report fragment is matched by type. If none is found, report stays null and the
        // first getView() throws.
        for (Fragment f : terminal.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReportPostFragment) report = (ReportPostFragment) f;
        }
        RecyclerView options = report.getView().findViewById(galvinex.com.news.R.id.recyclerView);
        // Without a layout the list has no child views, and Host.tap reads its row with
        // getChildAt.
        Host.layOut(options);
        report.getView().findViewById(galvinex.com.news.R.id.btn_submit).performClick(); // nothing chosen: nothing sent
        // The looper is idled so that any request the click queued is sent before the empty check.
        ShadowLooper.idleMainLooper();
        assertTrue(server.received("content/post/offence").isEmpty());

        // The second shown row is tapped, and the expected report text is the report-title array's
        // entry at index 1, so the rows must follow the array's order.
        Host.tap(options, 1);
        report.getView().findViewById(galvinex.com.news.R.id.btn_submit).performClick();
        CommunityHandler community = server.handler(CommunityHandler.class);
        // Answers arrive off the main thread, so this polls until the handler holds a report for
        // dp-1.
        Host.waitUntil(() -> !community.reports("dp-1").isEmpty());
        assertEquals(Collections.singletonList(home.getResources().getStringArray(galvinex.com.news.R.array.array_report_title)[1]),
                community.reports("dp-1"));
    }

    /** Opens a post's share link from the app's start, as the feed's rows and links do; its detail fragment. */
    static Fragment openLink(String id, int type, int subType) throws Exception {
        // openLink sets the not-first-time flag so the splash screen routes past the first
        // launch's flow.
        new GeneralStorage(home().getApplication()).setNotFirstTime();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.share.example/post?pid=" + id + "&ty=" + type + "&st=" + subType));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Intent next = Host.nextScreen(splash);
        // The splash screen may start another app screen first; that one is skipped, but only one
        // is allowed before the detail screen.
        if (!next.getComponent().getClassName().equals(NewsDetailActivity.class.getName())) next = Host.nextScreen(splash);
        return Host.shownFragment(Host.open(next));
    }

    private static HomepageActivity home() {
        return Host.home();
    }

    /**
     * briefs returns an empty list while the adapter or its data is still null, so polling
     * conditions can call it before loading ends.
     */
    private static List<String> briefs(galvinex.com.mplus.news.community.BaseDoaListFragment list) {
        List<String> out = new ArrayList<>();
        if (list.getAdapter() == null || list.getAdapter().getData() == null) return out;
        for (Object item : list.getAdapter().getData()) out.add(((NewsItem) item).brief);
        return out;
    }

    @Test
    public void prayerRequestsListMineAndANewOneSent() throws Exception {
        HomepageActivity home = Host.home();
        AccountTest.signIn(home, Host.meTab(home), "g-aminah", "Aminah");
        DoaNewsDetailFragment detail = (DoaNewsDetailFragment) openLink("p107", 1, 3);
        DoaListFragment all = null;
        MyDoaListFragment mine = null;
        for (Fragment f : detail.getChildFragmentManager().getFragments()) {
            if (f instanceof DoaListFragment) all = (DoaListFragment) f;
            if (f instanceof MyDoaListFragment) mine = (MyDoaListFragment) f;
        }
        // These copies are effectively final, so the lambdas below can capture them.
        DoaListFragment allList = all;
        MyDoaListFragment mineList = mine;
        String authorId = home.getString(galvinex.com.news.R.string.authorId_doa);
        Host.waitUntil(() -> !server.received("content/post/author/" + authorId + "/all").isEmpty());
        Host.waitUntil(() -> briefs(allList).size() == 2);
        assertEquals("Pray for the travellers on their way home.", briefs(allList).get(0));
        String userId = new unnamed.UserPreferences(home).getUser().id;
        // The check also needs the adapter to be set, because briefs is empty before loading too
        // and would otherwise pass too early.
        Host.waitUntil(() -> !server.received("content/post/author/" + authorId + "/" + userId).isEmpty()
                && mineList.getAdapter() != null && briefs(mineList).isEmpty()); // Aminah has asked nothing yet

        detail.getView().findViewById(galvinex.com.news.R.id.comment_label).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(galvinex.com.news.R.id.dialog_comment_et)).setText("Pray for rain in our town.");
        // The sheet shows one of two post buttons; whichever is visible is clicked.
        View post = sheet.findViewById(galvinex.com.news.R.id.comment_post_round_btn).isShown()
                ? sheet.findViewById(galvinex.com.news.R.id.comment_post_round_btn)
                : sheet.findViewById(galvinex.com.news.R.id.comment_post_btn);
        post.performClick();
        CommunityHandler community = server.handler(CommunityHandler.class);
        Host.waitUntil(() -> community.posts().size() == 5);
        // The new request is read from index 0 of the handler's posts.
        JsonObject sent = community.posts().get(0);
        assertEquals("Pray for rain in our town.", sent.get("brief").getAsString());
        assertEquals("Aminah", sent.get("ugc").getAsString());
        assertEquals(3, sent.get("subType").getAsInt());
        Host.waitUntil(() -> briefs(allList).size() == 3); // the list reloads with the new request first
        assertEquals("Pray for rain in our town.", briefs(allList).get(0));
    }
}
