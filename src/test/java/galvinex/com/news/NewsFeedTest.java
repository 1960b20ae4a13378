package galvinex.com.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.Host;
import galvinex.com.mplus.R;
import galvinex.com.mplus.news.NewsHomeFragment;
import galvinex.com.mplus.tabs.home.HomeFragment;
import galvinex.com.news.entity.v2.NewsItem;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The news feed under the Home tab: first page, pull to refresh, load more, the highlights card, suggested authors. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {
    static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static NewsHomeFragment feed(HomepageActivity home) throws Exception {
        HomeFragment tab = (HomeFragment) home.getSupportFragmentManager().getFragments().get(0);
        NewsHomeFragment feed = (NewsHomeFragment) tab.getChildFragmentManager().findFragmentById(R.id.news);
        Host.waitUntil(() -> !feed.adapter.getData().isEmpty());
        return feed;
    }

    static List<String> ids(List<NewsItem> items) {
        List<String> out = new ArrayList<>();
        for (NewsItem item : items) out.add(item.type == 61 ? "highlights" + ids(item.getHighlights()) : item.id);
        return out;
    }

    @Test
    public void homeTabShowsTheFeedAndPagesThroughIt() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(printed, true));
        HomepageActivity home;
        NewsHomeFragment feed;
        try {
            home = Host.home();
            feed = feed(home);
            // the first page: the highlights card on top holds three posts, the rest follow; when its end shows the
            // next page is loaded, with the suggested authors' card as the page's second row
            Host.waitUntil(() -> feed.adapter.getData().size() == 7);
        } finally {
            System.setErr(err);
        }
        // each page asks for the news list's ad agent, which AppInfo names: it is built, nothing fails
        assertFalse(printed.toString(), printed.toString().contains("createAgent"));
        assertEquals("[highlights[p101, p102, p103], p104, p105, , p106, p107, p108]", ids(feed.adapter.getData()).toString());
        assertEquals(1, server.received("content/author/suggested").size());
        NewsItem authors = feed.adapter.getData().get(3);
        assertEquals(5, authors.authors.size());
        assertEquals("Ustaz Ali", authors.authors.get(0).getName());
        assertTrue(feed.recyclerView.getChildCount() > 0);

        // pull to refresh: the next page goes on top
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(feed.swipeRefreshLayout, "mListener")).onRefresh();
        Host.waitUntil(() -> feed.adapter.getData().size() >= 11);
        assertEquals("[p109, p110, p111, p112]", ids(feed.adapter.getData().subList(0, 4)).toString());

        // tapping the Home tab again refreshes
        int asked = server.received("content/post").size();
        ((android.view.ViewGroup) home.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container))
                .getChildAt(0).performClick();
        Host.waitUntil(() -> server.received("content/post").size() > asked);
    }
}
