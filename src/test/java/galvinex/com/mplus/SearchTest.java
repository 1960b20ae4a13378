/*
 * Drives search through the real screens against a local server. A tap on the home search bar
 * starts a TerminalActivity that holds a SearchFragment; a typed keyword and the search button
 * start a second TerminalActivity with a SearchResultFragment, whose child
 * SearchResultContentFragment lists the posts found. The tests wait on adapters and on the
 * server's received requests, and they check the keyword saved through ActiveAndroid and that a
 * post appears once across pages. One server serves both tests and is stopped after them.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import com.activeandroid.query.Select;
import com.galvinex.terminal.TerminalActivity;
import galvinex.com.mplus.search.Keyword;
import galvinex.com.mplus.search.SearchFragment;
import galvinex.com.mplus.search.SearchResultContentFragment;
import galvinex.com.mplus.search.SearchResultFragment;
import galvinex.com.news.entity.v2.NewsItem;
import java.util.List;
import localserver.LocalServer;
import localserver.SearchHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Search from the home screen's search bar: trending keywords, a search kept in the history, posts found and the matching features. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Searches the given fragments, then one level of child fragments of each attached one, for
     * the first instance of type. A miss fails the test with an AssertionError instead of
     * returning null.
     */
    private static <T extends Fragment> T shown(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            // Only fragments that are added have their child manager read; deeper nesting is not
            // searched, because shownOrNull does not recurse.
            T inner = f.isAdded() ? shownOrNull(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) return inner;
        }
        throw new AssertionError(type.getSimpleName() + " does not show");
    }

    /**
     * Checks a single level and returns null on a miss, so that shown can go on to the next
     * top-level fragment.
     */
    private static <T extends Fragment> T shownOrNull(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    @Test
    public void aSearchFromTheHomeSearchBarIsKeptAndFindsPostsAndFeatures() throws Exception {
        // The trending list fills asynchronously from the server, so the test waits on the
        // adapter's item count before it reads the first keyword.
        HomepageActivity home = Host.home();
        home.findViewById(R.id.search_bar).performClick();
        TerminalActivity searching = Host.open(Host.nextActivity(home, TerminalActivity.class));
        SearchFragment search = shown(searching.getSupportFragmentManager().getFragments(), SearchFragment.class);
        RecyclerView trending = search.getView().findViewById(R.id.trending_results_rv);
        Host.waitUntil(() -> trending.getAdapter().getItemCount() > 0);
        // The first trending keyword must be ramadan and must be flagged popular, which comes from
        // the server's trending data.
        Keyword top = (Keyword) SearchFragment.getTrendingAdapter(search).getData().get(0);
        assertEquals("ramadan", top.getKeyword());
        assertTrue(top.getPopular());

        ((EditText) search.getView().findViewById(R.id.search_input)).setText("zakat");
        search.getView().findViewById(R.id.btn_search).performClick();
        ShadowLooper.idleMainLooper();
        // The search is expected to be stored in the Keyword table, read back through
        // ActiveAndroid; the first row must be the keyword just searched.
        List<Keyword> kept = new Select().from(Keyword.class).execute();
        assertEquals("zakat", kept.get(0).getKeyword());

        // The results open in a second TerminalActivity that the search screen starts, not the one
        // already open.
        TerminalActivity results = Host.open(Host.nextActivity(searching, TerminalActivity.class));
        SearchResultFragment page = shown(results.getSupportFragmentManager().getFragments(), SearchResultFragment.class);
        RecyclerView features = page.getView().findViewById(R.id.recyclerView);
        assertEquals(1, features.getAdapter().getItemCount()); // the zakat feature
        SearchResultContentFragment found = shown(page.getChildFragmentManager().getFragments(), SearchResultContentFragment.class);
        // the post found (an in-feed ad slot may stand among the results)
        Host.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getData().stream()
                .anyMatch(item -> item instanceof NewsItem && "sp-3".equals(((NewsItem) item).id)));
        assertTrue(server.handler(SearchHandler.class).searches("zakat") > 25); // the search counts towards trending
    }

    @Test
    public void aSearchListsEachPostFoundOnce() throws Exception {
        HomepageActivity home = Host.home();
        // a search screen left at once: its keyboard call comes half a second later
        home.findViewById(R.id.search_bar).performClick();
        Robolectric.buildActivity(TerminalActivity.class, Host.nextActivity(home, TerminalActivity.class)).setup().pause().stop().destroy();
        // One second of idling runs the half-second-delayed keyboard call after the first screen
        // is destroyed and before the second search begins.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        home.findViewById(R.id.search_bar).performClick();
        TerminalActivity searching = Host.open(Host.nextActivity(home, TerminalActivity.class));
        SearchFragment search = shown(searching.getSupportFragmentManager().getFragments(), SearchFragment.class);
        ((EditText) search.getView().findViewById(R.id.search_input)).setText("thursday");
        search.getView().findViewById(R.id.btn_search).performClick();
        TerminalActivity results = Host.open(Host.nextActivity(searching, TerminalActivity.class));
        SearchResultFragment page = shown(results.getSupportFragmentManager().getFragments(), SearchResultFragment.class);
        SearchResultContentFragment found = shown(page.getChildFragmentManager().getFragments(), SearchResultContentFragment.class);
        // the list asks for more until a page comes back empty: its end
        Host.waitUntil(() -> server.received("content/post/search").stream().filter(r -> "thursday".equals(r.param("keyword"))).count() >= 2);
        // This extra idling lets the responses for the later pages reach the adapter before it is
        // counted.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // With at least two pages fetched for thursday, sp-2 must still appear exactly once in the
        // adapter's data.
        assertEquals(1, found.getAdapter().getData().stream()
                .filter(item -> item instanceof NewsItem && "sp-2".equals(((NewsItem) item).id)).count());
    }
}
