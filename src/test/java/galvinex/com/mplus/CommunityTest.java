package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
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

/** Community: reporting a post, as a community feed row's Report button opens it. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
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
        HomepageActivity home = Host.home();
        AccountTest.signIn(home, Host.meTab(home), "g-nur", "Nur");
        ReportPostFragment.start(home, "dp-1"); // what the row's Report button does
        TerminalActivity terminal = Host.open(Host.nextActivity(home, TerminalActivity.class));
        ReportPostFragment report = null;
        for (Fragment f : terminal.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReportPostFragment) report = (ReportPostFragment) f;
        }
        RecyclerView options = report.getView().findViewById(galvinex.com.news.R.id.recyclerView);
        Host.layOut(options);
        report.getView().findViewById(galvinex.com.news.R.id.btn_submit).performClick(); // nothing chosen: nothing sent
        ShadowLooper.idleMainLooper();
        assertTrue(server.received("content/post/offence").isEmpty());

        Host.tap(options, 1);
        report.getView().findViewById(galvinex.com.news.R.id.btn_submit).performClick();
        CommunityHandler community = server.handler(CommunityHandler.class);
        Host.waitUntil(() -> !community.reports("dp-1").isEmpty());
        assertEquals(Collections.singletonList(home.getResources().getStringArray(galvinex.com.news.R.array.array_report_title)[1]),
                community.reports("dp-1"));
    }
}
