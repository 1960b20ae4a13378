/*
 * Follows links out of a post detail. The author name on p101 opens the author page, whose child
 * fragment lists that author's posts and description. Highlight 2 opens a YouTube detail whose
 * child list holds the tapped post followed by the related videos from the server. Services are
 * bound before each test, and both tests reuse NewsActionsTest's helpers to open the posts.
 */
package galvinex.com.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;
import com.galvinex.news.AuthorNewsFragment;
import com.galvinex.news.NewsDetailActivity;
import com.galvinex.terminal.TerminalActivity;
import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.Host;
import galvinex.com.mplus.news.videos.VideoNewsAdapter;
import galvinex.com.mplus.news.videos.VideoNewsHomeFragment;
import galvinex.com.news.author.AuthorPageFragment;
import galvinex.com.news.detail.video.YoutubeNewsDetailFragment;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One author's posts from the author page; the YouTube detail's video list. */
@RunWith(RobolectricTestRunner.class)
public class NewsAuthorVideoTest {
    /**
     * Started once for the class; request counts such as content/post/author/a1 add up over both
     * tests.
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

    @Before
    public void bindServices() {
        Host.bindServices();
    }

    @Test
    public void authorPageListsTheAuthorsPosts() throws Exception {
        HomepageActivity home = Host.home();
        NewsDetailActivity detail = NewsActionsTest.openFirstHighlight(home, server);
        // Tapping the author name starts the author page screen.
        Host.shownFragment(detail).getView().findViewById(R.id.news_detail_author_name).performClick();
        TerminalActivity page = Host.open(Host.nextScreen(detail));
        Fragment author = Host.shownFragment(page);
        assertTrue(author instanceof AuthorPageFragment);
        // The author's posts sit in a child fragment at author_news_place_holder inside the author
        // page.
        AuthorNewsFragment posts = (AuthorNewsFragment) author.getChildFragmentManager().findFragmentById(R.id.author_news_place_holder);
        // Author a1 has four posts: p101, p103, p107 and p108, in that order, fetched with one
        // request.
        Host.waitUntil(() -> posts.adapter.getData().size() == 4);
        assertEquals("[p101, p103, p107, p108]", NewsFeedTest.ids(posts.adapter.getData()).toString());
        assertEquals(1, server.received("content/post/author/a1").size());
        // The description is filled in separately, so it is polled rather than read once.
        Host.waitUntil(() -> "Short talks on daily worship.".equals(
                ((TextView) author.getView().findViewById(R.id.author_description)).getText().toString()));
    }

    @Test
    public void youtubeDetailListsTheVideos() throws Exception {
        Fragment shown = Host.shownFragment(NewsActionsTest.openHighlight(Host.home(), 2)); // p103
        assertTrue(shown instanceof YoutubeNewsDetailFragment);
        // The video list is a child fragment at fragment_place_holder.
        VideoNewsHomeFragment list = (VideoNewsHomeFragment) shown.getChildFragmentManager().findFragmentById(R.id.fragment_place_holder);
        // the post tapped first, then the related YouTube posts the server names
        Host.waitUntil(() -> server.received("content/post/p103").size() > 0);
        // One second of main-looper time lets the list take in the server's related posts before
        // it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("[p103, p111]", NewsFeedTest.ids(list.adapter.getData()).toString());
        VideoNewsAdapter adapter = (VideoNewsAdapter) list.adapter;
        // The adapter reports a ready player once the video in the list has been set up.
        Host.waitUntil(() -> adapter.getPlayerReady());
    }
}
