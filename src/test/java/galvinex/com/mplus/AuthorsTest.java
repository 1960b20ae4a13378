/*
 * Exercises following authors under Robolectric against a local server, signing in through
 * AccountTest.signIn first because follows belong to a user. Lists are RecyclerViews that Host
 * lays out before any item view is read or clicked. Each item's more button opens a support
 * PopupMenu, and choose finds it through the latest popup window and taps an item by its menu id.
 * AuthorHandler on the server holds each user's follows and notified authors, which the tests
 * compare with what the screens show. Told listens on the default EventBus for
 * CommentAuthorPosition events to count how often the post and author screens tell each other of a
 * follow.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.galvinex.terminal.TerminalActivity;
import galvinex.com.news.author.AuthorPageFragment;
import galvinex.com.news.author.FollowerFragment;
import java.util.Collections;
import localserver.AuthorHandler;
import localserver.LocalServer;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import unnamed.CommentAuthorPosition;

/** Authors: my follows and suggested authors from the Me tab's following button, follow/unfollow, notifications, the author page, a follow from a post's author page. */
@RunWith(RobolectricTestRunner.class)
public class AuthorsTest {
    /**
     * Shared by every test in the class; AuthorHandler on it keeps follows per user id.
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

    /**
     * Returns the first fragment of the given type in the terminal's fragment manager, or fails
     * the test with the type's name.
     */
    private static <T extends Fragment> T shown(TerminalActivity terminal, Class<T> type) {
        for (Fragment f : terminal.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " does not show");
    }

    /**
     * Name label of the item at position n; findViewByPosition gives null for an item that is not
     * laid out, hence the layout pass first.
     */
    private static String name(RecyclerView list, int n) {
        Host.layOut(list);
        return ((TextView) list.getLayoutManager().findViewByPosition(n).findViewById(galvinex.com.news.R.id.feed_account_name)).getText().toString();
    }

    /**
     * Clicks a child view of the item at position n, then runs the main looper so that work queued
     * by the click, such as a popup, is done before the caller goes on.
     */
    private static void press(RecyclerView list, int n, int viewId) {
        Host.layOut(list);
        list.getLayoutManager().findViewByPosition(n).findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the item of the menu that shows (a support PopupMenu: a list in a popup window). */
    private static void choose(int itemId) {
        // Robolectric's application shadow keeps the most recent popup window; a missing or closed
        // one fails the test.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no menu shows", popup != null && popup.isShowing());
        android.widget.ListView items = listIn(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                // Clicks by position without a view, passing the position as the id as well.
                items.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("the menu has no such item");
    }

    /**
     * Depth-first search for the first ListView under the popup's content view; returns null if
     * there is none.
     */
    private static android.widget.ListView listIn(View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void followingASuggestedAuthorListsItWithNotificationsOnThenOffThenUnfollowed() throws Exception {
        HomepageActivity home = Host.home();
        String uid = AccountTest.signIn(home, Host.meTab(home), "g-hafsa", "Hafsa").id;
        Host.meTab(home).getView().findViewById(R.id.me_following_btn).performClick();
        FollowerFragment page = shown(Host.open(Host.nextActivity(home)), FollowerFragment.class);
        RecyclerView followed = page.getView().findViewById(galvinex.com.news.R.id.followed_authors);
        RecyclerView suggested = page.getView().findViewById(galvinex.com.news.R.id.suggesting_authors);
        // A new user is offered five suggested authors and follows none.
        Host.waitUntil(() -> page.suggestAdapter.getData().size() == 5);
        assertEquals(0, page.followedAdapter.getData().size());
        assertEquals("Ustaz Ali", name(suggested, 0));

        AuthorHandler authors = server.handler(AuthorHandler.class);
        press(suggested, 0, galvinex.com.news.R.id.feed_account_follow_btn);
        Host.waitUntil(() -> authors.notified(uid).contains("a-1")); // a follow turns the author's notifications on
        // The server holds exactly one follow for this user, a-1.
        assertEquals(Collections.singleton("a-1"), authors.follows(uid));
        Host.waitUntil(() -> page.followedAdapter.getData().size() == 1);
        assertEquals("Ustaz Ali", name(followed, 0));

        // The more menu's notification item toggles, so an author followed with notifications on
        // now has them off.
        press(followed, 0, galvinex.com.news.R.id.feed_account_more_btn);
        choose(galvinex.com.news.R.id.set_notification);
        Host.waitUntil(() -> authors.notified(uid).isEmpty());

        press(followed, 0, galvinex.com.news.R.id.feed_account_more_btn);
        choose(galvinex.com.news.R.id.unfollow);
        // Unfollowing empties the server's follows, but the item stays in the followed list,
        // marked as not followed.
        Host.waitUntil(() -> authors.follows(uid).isEmpty());
        Host.waitUntil(() -> !page.followedAdapter.getData().get(0).getFollowed());
    }

    @Test
    public void theAuthorPageShowsTheAuthorAndFollowsFromIt() throws Exception {
        HomepageActivity home = Host.home();
        String uid = AccountTest.signIn(home, Host.meTab(home), "g-ilyas", "Ilyas").id;
        Host.meTab(home).getView().findViewById(R.id.me_following_btn).performClick();
        TerminalActivity list = Host.open(Host.nextActivity(home));
        FollowerFragment page = shown(list, FollowerFragment.class);
        RecyclerView suggested = page.getView().findViewById(galvinex.com.news.R.id.suggesting_authors);
        Host.waitUntil(() -> page.suggestAdapter.getData().size() == 5);
        Host.layOut(suggested);
        // Tapping the third suggestion opens its author page in another terminal activity.
        Host.tap(suggested, 2);

        AuthorPageFragment author = shown(Host.open(Host.nextActivity(list, TerminalActivity.class)), AuthorPageFragment.class);
        View view = author.getView();
        assertEquals("Seerah Daily", ((TextView) view.findViewById(galvinex.com.news.R.id.author_name)).getText().toString());
        TextView followers = view.findViewById(galvinex.com.news.R.id.account_followers);
        // The follower count comes from the server, and a follow raises it by one, from 300 to
        // 301.
        Host.waitUntil(() -> "300".contentEquals(followers.getText()));

        view.findViewById(galvinex.com.news.R.id.account_follow_btn).performClick();
        AuthorHandler authors = server.handler(AuthorHandler.class);
        Host.waitUntil(() -> authors.follows(uid).contains("a-3"));
        Host.waitUntil(() -> "301".contentEquals(followers.getText()));
        assertTrue(author.getAuthor().getFollowed());

        // another author's page, left before its follow is answered
        Host.tap(suggested, 3);
        AuthorPageFragment left = shown(Host.open(Host.nextActivity(list, TerminalActivity.class)), AuthorPageFragment.class);
        left.getView().findViewById(galvinex.com.news.R.id.account_follow_btn).performClick();
        // The page is removed straight after the tap, so the answer to the follow arrives after
        // the fragment is gone; its author must still end up followed.
        left.getFragmentManager().beginTransaction().remove(left).commitNow();
        Host.waitUntil(() -> left.getAuthor().getFollowed());
    }

    @Test
    public void followingFromAPostsAuthorPageShowsOnBothScreens() throws Exception {
        HomepageActivity home = Host.home();
        AccountTest.signIn(home, Host.meTab(home), "g-yusuf", "Yusuf");
        // Opens the first highlighted post through the news tests' helper, on the same server.
        com.galvinex.news.NewsDetailActivity detail = galvinex.com.news.NewsActionsTest.openFirstHighlight(home, server);
        Fragment post = Host.shownFragment(detail);
        post.getView().findViewById(galvinex.com.news.R.id.news_detail_author_name).performClick();
        AuthorPageFragment author = (AuthorPageFragment) Host.shownFragment(Host.open(Host.nextScreen(detail)));
        // Registered before the follow, so every CommentAuthorPosition event posted from here on
        // is counted.
        Told told = new Told(post, author);
        EventBus.getDefault().register(told);
        author.getView().findViewById(galvinex.com.news.R.id.account_follow_btn).performClick();
        Host.waitUntil(() -> told.count > 0);
        EventBus.getDefault().unregister(told);
        assertEquals(1, told.count); // the author page tells of its follow once; the post page, told, tells no one
        assertTrue(author.getAuthor().getFollowed());
        // Told of the follow, the post page hides its follow button and shows the more button in
        // its place.
        assertEquals(View.GONE, post.getView().findViewById(galvinex.com.news.R.id.account_follow_btn).getVisibility());
        assertEquals(View.VISIBLE, post.getView().findViewById(galvinex.com.news.R.id.account_follow_more).getVisibility());

        // the post's more menu turns the author's notifications on or off; the progress shown meanwhile goes
        java.util.function.IntSupplier asked = () -> (int) server.received().stream()
                .filter(r -> r.path.matches("stats/author/.+/notification/(un)?subscribe")).count();
        // Counts server requests to an author's notification subscribe or unsubscribe path; only
        // the change from this value counts, because the server is shared by all tests in the
        // class.
        int before = asked.getAsInt();
        post.getView().findViewById(galvinex.com.news.R.id.account_follow_more).performClick();
        choose(galvinex.com.news.R.id.set_notification);
        // Exactly one such request follows the menu choice, and the progress bar is hidden again
        // once it is answered.
        Host.waitUntil(() -> asked.getAsInt() == before + 1);
        View progress = post.getView().findViewById(galvinex.com.news.R.id.news_detail_progressBar);
        Host.waitUntil(() -> progress.getVisibility() == View.GONE);
    }

    /** Counts the follows the screens tell each other; at ten it stops the screens hearing, so an endless round ends. */
    public static class Told {
        /**
         * Number of events heard so far.
         */
        int count;
        /**
         * Subscribers to take off the default bus once the count reaches ten.
         */
        private final Object[] screens;

        Told(Object... screens) {
            this.screens = screens;
        }

        @Subscribe
        public void heard(CommentAuthorPosition event) {
            // Only the tenth event unregisters them; count keeps rising after that, but the
            // screens no longer receive events from the bus.
            if (++count == 10) for (Object s : screens) EventBus.getDefault().unregister(s);
        }
    }
}
