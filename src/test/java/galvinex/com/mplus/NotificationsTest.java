/*
 * Robolectric tests of reply notifications against a LocalServer. In the first test a second
 * client posts a reply to the signed-in user's comment over HTTP. A fresh home screen then shows
 * the Me tab badge, opening the Me tab hides it, and the notifications row lists the reply.
 * Tapping that entry opens the post's detail with the comment id. The second test has no replies:
 * it checks that the badge stays hidden and that the empty list shows the no-notification text.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.galvinex.news.NewsDetailActivity;
import com.galvinex.terminal.TerminalActivity;
import galvinex.com.mplus.tabs.me.MeFragment;
import galvinex.com.news.detail.comments.BaseCommentNewsDetailFragment;
import galvinex.com.news.notification.NotificationFragment;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import localserver.LocalServer;
import localserver.NotificationHandler;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** My notifications (replies to my comments) from the Me tab's row, and the Me tab's badge when there are new ones. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Another user's device replies to a comment of the user uid on post 7. */
    private static void replyFromAnotherDevice(String uid, String name, String content) throws Exception {
        // reply.id names the user being notified, and rci "c-1" is the comment id the detail
        // screen must later receive.
        JSONObject body = new JSONObject()
                .put("content", content)
                .put("owner", new JSONObject().put("id", "u-other").put("name", name).put("picture", ""))
                .put("target", new JSONObject().put("id", "7").put("type", 1).put("subType", 1))
                .put("rci", "c-1")
                .put("reply", new JSONObject().put("id", uid).put("name", "").put("picture", ""));
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "comment/api/reply/top").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
        c.disconnect();
    }

    @Test
    public void aReplyBadgesTheMeTabAndShowsInMyNotificationsWhichOpenThePost() throws Exception {
        HomepageActivity first = Host.home();
        String uid = AccountTest.signIn(first, Host.meTab(first), "g-zara", "Zara").id;
        replyFromAnotherDevice(uid, "Bilal", "Ameen");
        assertEquals(1, server.handler(NotificationHandler.class).count(uid));

        HomepageActivity home = Host.home();
        Host.waitUntil(() -> !home.notificationBadge.isHidden());
        MeFragment me = Host.meTab(home);
        // Opening the Me tab hides the badge that was just shown.
        assertTrue(home.notificationBadge.isHidden());

        RecyclerView rows = me.getView().findViewById(R.id.recyclerView);
        rows.getChildAt(0).performClick();
        TerminalActivity terminal = Host.open(Host.nextActivity(home));
        NotificationFragment list = null;
        for (Fragment f : terminal.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationFragment) list = (NotificationFragment) f;
        }
        RecyclerView items = list.getView().findViewById(galvinex.com.news.R.id.recyclerView);
        Host.waitUntil(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0);
        // Items are laid out first so that getChildAt(0) returns a view rather than null.
        Host.layOut(items);
        String title = ((TextView) items.getChildAt(0).findViewById(galvinex.com.news.R.id.notification_title_tv)).getText().toString();
        assertTrue(title, title.startsWith("Bilal") && title.endsWith("Ameen"));

        Host.tap(items, 0);
        Intent detail = Host.nextActivity(terminal, NewsDetailActivity.class);
        assertEquals("c-1", detail.getStringExtra(BaseCommentNewsDetailFragment.EXTRA_COMMENT_ID));
    }

    @Test
    public void nothingNewLeavesTheBadgeHiddenAndTheEmptyListSaysSo() throws Exception {
        HomepageActivity first = Host.home();
        AccountTest.signIn(first, Host.meTab(first), "g-quiet", "Quiet");
        HomepageActivity home = Host.home();
        // The server log is shared across tests, so this waits for at least two fetches, then runs
        // the looper for 500 ms so that any late answer reaches the badge before it is checked.
        Host.waitUntil(() -> server.received("system/notification/post/fetch").size() >= 2);
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(home.notificationBadge.isHidden());

        ((RecyclerView) Host.meTab(home).getView().findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        TerminalActivity terminal = Host.open(Host.nextActivity(home));
        View list = Host.shownFragment(terminal).getView();
        // The empty label appears only after the fetch returns, so poll until it is in the view
        // tree.
        Host.waitUntil(() -> list.findViewById(galvinex.com.news.R.id.nothing_text_label) != null);
        TextView nothing = list.findViewById(galvinex.com.news.R.id.nothing_text_label);
        assertEquals(home.getString(R.string.no_notification), nothing.getText().toString());
    }
}
