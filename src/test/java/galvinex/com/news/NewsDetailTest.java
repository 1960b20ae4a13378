/*
 * Opens post detail screens in two ways: by tapping a feed row and through share links handled by
 * SplashActivity. openLink builds a link from a post id, type and subtype, follows the splash to
 * NewsDetailActivity and returns the fragment that detail shows. The tests check which detail
 * fragment class each subtype maps to, that the post is fetched from the local server, and that an
 * image post's visible pager page is attached.
 */
package galvinex.com.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.TextView;
import com.galvinex.news.NewsDetailActivity;
import com.galvinex.solat.storage.GeneralStorage;
import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.Host;
import galvinex.com.mplus.news.NewsHomeFragment;
import galvinex.com.mplus.splash.SplashActivity;
import galvinex.com.news.detail.authorbar.SimpleRickNewsDetailFragment;
import galvinex.com.news.detail.authorbar.UniversalNewsDetailFragment;
import galvinex.com.news.detail.impl.WebNewsDetailFragment;
import galvinex.com.news.detail.impl.community.DoaNewsDetailFragment;
import galvinex.com.news.detail.impl.community.ImagesPostsFragment;
import galvinex.com.news.detail.impl.community.UGCPostNewsDetailFragment;
import galvinex.com.news.detail.impl.polls.PollNewsDetailFragment;
import galvinex.com.news.detail.video.YoutubeNewsDetailFragment;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading a post: from a feed row, from a share link; each type opens its own detail screen with its content. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {
    /**
     * One server for the class, so fetches of the same post add up across tests; later checks use
     * "> 0" for this reason.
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

    @Test
    public void tappingAFeedRowOpensItsDetail() throws Exception {
        HomepageActivity home = Host.home();
        NewsHomeFragment feed = NewsFeedTest.feed(home);
        // Seven rows means the first page and the suggested authors' card are in, so row 2 is
        // p105.
        Host.waitUntil(() -> feed.adapter.getData().size() == 7);
        Host.tapRow(feed.recyclerView, 2); // p105, a poll
        NewsDetailActivity detail = Host.open(Host.nextScreen(home));
        Fragment shown = Host.shownFragment(detail);
        assertTrue(shown instanceof PollNewsDetailFragment);
        // One fetch shows the poll detail loaded its post; the title is polled after it because it
        // is set from that response.
        Host.waitUntil(() -> server.received("content/post/p105").size() == 1);
        Host.waitUntil(() -> "Which night do you pray Tarawih at home?".equals(
                ((TextView) shown.getView().findViewById(galvinex.com.news.R.id.news_detail_title)).getText().toString()));
    }

    /**
     * Runs before each test, so services are bound before any splash or home screen starts.
     */
    @org.junit.Before
    public void bindServices() {
        Host.bindServices();
    }

    static Fragment openLink(String id, int type, int subType) throws Exception {
        // Set before the splash is built, so the splash handles the link on a run that is not the
        // first.
        new GeneralStorage(RuntimeEnvironment.getApplication()).setNotFirstTime();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.share.example/post?pid=" + id + "&ty=" + type + "&st=" + subType));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Intent next = Host.nextScreen(splash);
        // The splash may start a different screen first; in that case the next screen it starts is
        // taken as the detail.
        if (!next.getComponent().getClassName().equals(NewsDetailActivity.class.getName())) next = Host.nextScreen(splash);
        NewsDetailActivity detail = Host.open(next);
        return Host.shownFragment(detail);
    }

    /** An image post's page shows its picture in a media page that is on the screen, however often the pages were built. */
    @Test
    public void anImagePostsMediaPageIsTheOneShown() throws Exception {
        Fragment post = openLink("p110", 1, 1);
        Host.waitUntil(() -> server.received("content/post/p110").size() > 0);
        android.support.v4.view.ViewPager pager = post.getView().findViewById(galvinex.com.news.R.id.imageViewPager);
        // The p110 image post has one page.
        Host.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        // Laying out and idling the main looper let the pager add its current page before the
        // check.
        Host.layOut(post.getView());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The adapter's item at the current index must be added to the fragment manager, so the
        // page shown is the attached one.
        Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertTrue(page.isAdded());
    }

    @Test
    public void eachTypeOpensItsOwnDetailScreen() throws Exception {
        // Subtype to fragment: 0 universal, 1 SimpleRick, 5 poll, 3 doa, 11 UGC, 10 images.
        assertTrue(openLink("p101", 1, 0) instanceof UniversalNewsDetailFragment);
        assertTrue(openLink("p110", 1, 1) instanceof SimpleRickNewsDetailFragment);
        assertTrue(openLink("p105", 1, 5) instanceof PollNewsDetailFragment);
        assertTrue(openLink("p107", 1, 3) instanceof DoaNewsDetailFragment);
        assertTrue(openLink("p108", 1, 11) instanceof UGCPostNewsDetailFragment);
        assertTrue(openLink("p109", 1, 10) instanceof ImagesPostsFragment);
        // Waits until each of these four posts has been fetched at least once.
        for (String id : new String[] {"p101", "p110", "p105", "p108"}) {
            Host.waitUntil(() -> server.received("content/post/" + id).size() > 0);
        }
    }
}
