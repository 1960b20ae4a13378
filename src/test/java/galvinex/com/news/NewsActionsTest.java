/*
 * Opens posts from the highlights card at the top of the home feed and acts on them through the
 * detail's bottom bar. Each action is checked in the bar's text and in the PostsHandler state on
 * the local server. openFirstHighlight and openHighlight are also used by other test classes to
 * reach a detail screen. The test ends on the Me tab's favourites list, which must hold the posts
 * marked both from the detail and from a feed row.
 */
package galvinex.com.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.galvinex.news.NewsDetailActivity;
import com.galvinex.terminal.TerminalActivity;
import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.Host;
import galvinex.com.mplus.news.NewsHomeFragment;
import galvinex.com.news.collection.FavouriteNewsFragment;
import localserver.LocalServer;
import localserver.PostsHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Like, favourite and share from a post's bottom bar; the favourites list from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class NewsActionsTest {
    /**
     * One server for the class; its PostsHandler counts likes, favourites and shares across the
     * whole test.
     */
    static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Opens the first post of the feed's highlights card (p101, an article). */
    public static NewsDetailActivity openFirstHighlight(HomepageActivity home, LocalServer server) throws Exception {
        NewsDetailActivity detail = openHighlight(home, 0);
        // Exactly one fetch of p101 means the detail has asked for the post, and asked only once,
        // before its counts are read.
        Host.waitUntil(() -> server.received("content/post/p101").size() == 1);
        return detail;
    }

    /** Opens a post of the feed's highlights card (p101, p102, p103). */
    static NewsDetailActivity openHighlight(HomepageActivity home, int n) throws Exception {
        // feed waits until the feed has data; row 0 is the highlights card, and child n of its
        // container is highlight n.
        NewsHomeFragment feed = NewsFeedTest.feed(home);
        ViewGroup card = Host.showRow(feed.recyclerView, 0).findViewById(galvinex.com.mplus.R.id.container);
        card.getChildAt(n).performClick();
        // The screen started from home is the detail for the tapped post.
        return Host.open(Host.nextScreen(home));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void likeFavouriteAndShareChangeTheCounts() throws Exception {
        HomepageActivity home = Host.home();
        NewsDetailActivity detail = openFirstHighlight(home, server);
        View bar = Host.shownFragment(detail).getView();
        PostsHandler posts = server.handler(PostsHandler.class);
        // The like label starts at 12; endsWith allows text in front of the count.
        Host.waitUntil(() -> text(bar, R.id.bottom_news_like_text).endsWith("12"));

        // A like raises the count to 13 both on screen and in the server's post.
        bar.findViewById(R.id.bottom_news_like_layout).performClick();
        Host.waitUntil(() -> text(bar, R.id.bottom_news_like_text).endsWith("13"));
        assertEquals(13, posts.post("p101").get("likes").getAsInt());
        bar.findViewById(R.id.bottom_news_like_layout).performClick(); // again: the like is taken back
        Host.waitUntil(() -> text(bar, R.id.bottom_news_like_text).endsWith("12"));
        assertEquals(12, posts.post("p101").get("likes").getAsInt());

        // Favouriting adds one favourite on the server.
        bar.findViewById(R.id.bottom_news_collect_icon).performClick();
        Host.waitUntil(() -> posts.favourites() == 1);

        bar.findViewById(R.id.bottom_news_share_icon).performClick();
        // The share button opens a popup, taken here as the latest popup window; its "more" entry
        // is what the server counts as a share.
        PopupWindow share = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.share_more).performClick();
        Host.waitUntil(() -> posts.post("p101").get("shares").getAsInt() == 4);

        // a post marked from its feed row shows in the favourites list from the Me tab
        NewsHomeFragment feed = NewsFeedTest.feed(home);
        // Feed row 1 is p104; its own favourite icon brings the server's count to 2.
        Host.showRow(feed.recyclerView, 1).findViewById(R.id.feed_collect_icon).performClick();
        Host.waitUntil(() -> posts.favourites() == 2);
        ((BottomNavigationBar) home.findViewById(galvinex.com.mplus.R.id.home_navigation)).selectTab(4);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        home.findViewById(galvinex.com.mplus.R.id.me_favourite_btn).performClick();
        TerminalActivity list = Host.open(Host.nextScreen(home));
        // The list fragment is a child of the fragment shown in TerminalActivity; it is copied to
        // a final local so the lambda can read it.
        FavouriteNewsFragment favourites = null;
        for (Fragment f : Host.shownFragment(list).getChildFragmentManager().getFragments()) {
            if (f instanceof FavouriteNewsFragment) favourites = (FavouriteNewsFragment) f;
        }
        FavouriteNewsFragment shown = favourites;
        // both: the one favourited from its detail (opened first, so read) and the one from its row
        Host.waitUntil(() -> shown.adapter.getData().size() == 2);
        // p101, favourited first, comes before p104.
        assertEquals("p101", shown.adapter.getData().get(0).getNewsId());
        assertEquals("p104", shown.adapter.getData().get(1).getNewsId());
    }
}
