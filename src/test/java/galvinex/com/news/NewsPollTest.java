/*
 * Votes in a poll directly from its feed row. Each tap is checked against the vote count stored by
 * the server's PostsHandler and against the row's check mark, percentage and total. Tapping the
 * chosen option again opens a confirm dialog that takes the vote back. A poll that has ended shows
 * an ended label, gives a toast when an option is tapped, and sends no vote request.
 */
package galvinex.com.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.Host;
import galvinex.com.mplus.news.NewsHomeFragment;
import localserver.LocalServer;
import localserver.PostsHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Voting in a poll from its feed row: the vote is sent and the counts show; the chosen option again undoes it; an ended poll says so. */
@RunWith(RobolectricTestRunner.class)
public class NewsPollTest {
    /**
     * Started once for the class; its PostsHandler keeps each poll's vote counts.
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

    /**
     * The poll's option views are the children of the first child of feed_item_container, in the
     * same order as the post's polls array.
     */
    static ViewGroup options(View row) {
        return (ViewGroup) ((ViewGroup) row.findViewById(R.id.feed_item_container)).getChildAt(0);
    }

    @Test
    public void voteUndoAndEndedPoll() throws Exception {
        HomepageActivity home = Host.home();
        NewsHomeFragment feed = NewsFeedTest.feed(home);
        // Seven rows means the first page is complete, so rows 2 and 4 are the polls p105 and
        // p106.
        Host.waitUntil(() -> feed.adapter.getData().size() == 7);
        PostsHandler posts = server.handler(PostsHandler.class);

        View row = Host.showRow(feed.recyclerView, 2); // p105: 3, 5 and 1 votes
        // Option 1 starts with 5 votes.
        View weekends = options(row).getChildAt(1);
        weekends.performClick();
        // One vote takes option 1 from 5 to 6 on the server.
        Host.waitUntil(() -> posts.post("p105").getAsJsonArray("polls").get(1).getAsJsonObject().get("vote").getAsInt() == 6);
        Host.waitUntil(() -> weekends.findViewById(R.id.poll_check).getVisibility() == View.VISIBLE);
        // Two seconds of main-looper time let the row finish updating before the percentage is
        // read.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // 6 of 3 + 6 + 1 = 10 votes is 60%.
        assertEquals("60%", ((TextView) weekends.findViewById(R.id.poll_vote_tv)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.poll_total)).getText().toString().contains("10"));

        // the chosen option again: undo the vote
        weekends.performClick();
        // Tapping the chosen option asks for confirmation; the positive button takes the vote
        // back, returning the count to 5 and hiding the check.
        AlertDialog undo = (AlertDialog) ShadowDialog.getLatestDialog();
        undo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil(() -> posts.post("p105").getAsJsonArray("polls").get(1).getAsJsonObject().get("vote").getAsInt() == 5);
        Host.waitUntil(() -> weekends.findViewById(R.id.poll_check).getVisibility() == View.GONE);

        // an ended poll says so and sends nothing
        View ended = Host.showRow(feed.recyclerView, 4); // p106
        assertEquals(home.getString(R.string.poll_has_ended), ((TextView) ended.findViewById(R.id.poll_end_at)).getText().toString());
        // Tapping option 0 of the ended poll shows the ended text as a toast, and the server
        // receives no vote for it.
        options(ended).getChildAt(0).performClick();
        assertEquals(home.getString(R.string.poll_has_ended), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.received("stats/post/p106/vote/0").size());
    }
}
