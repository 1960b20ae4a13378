/*
 * Robolectric tests of the comments on a news post, run against a local server whose
 * CommentHandler serves each post's thread and records what the app sends. openComments launches
 * the comments the way a feed row's button does, then finds CommentNewsDetailFragment among the
 * detail activity's fragments. rows waits for the list to fill and lays it out. shown and indexOf
 * read the adapter's data, so checks find a comment by its text, not by a fixed position. tapChild
 * and write act like a user: one touches a view inside a row, the other types into the comment
 * sheet and taps its post button.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import com.galvinex.news.NewsDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import galvinex.com.news.detail.comments.Comment;
import galvinex.com.news.detail.impl.CommentNewsDetailFragment;
import galvinex.com.news.entity.v2.NewsItem;
import java.util.List;
import localserver.CommentHandler;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Comments on a post, from a feed row's comment button (CommentNewsDetailFragment): list, post, reply, like, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * One server is shared by every test in the class, so comments posted in one test stay on the
     * server for the next.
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
     * Gson builds a NewsItem holding only these fields. Only the id changes, which chooses the
     * post whose thread the server returns.
     */
    private static NewsItem post(String id) {
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"title\":\"Jumuah\",\"type\":1,\"subType\":1,"
                + "\"authorId\":\"a-1\",\"author\":\"Ustaz Ali\"}", NewsItem.class);
    }

    /** What a feed row's comment button does: opens the post's comments. */
    private static CommentNewsDetailFragment openComments(HomepageActivity home, String postId) throws Exception {
        // After launch, the started activity is taken from the home screen and brought up through
        // Host.
        CommentNewsDetailFragment.Companion.launch(home, post(postId));
        NewsDetailActivity detail = Host.open(Host.nextActivity(home, NewsDetailActivity.class));
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommentNewsDetailFragment) return (CommentNewsDetailFragment) f;
        }
        // The test fails here if the detail screen holds no comments fragment.
        throw new AssertionError("the comments do not show");
    }

    private static RecyclerView rows(CommentNewsDetailFragment page) throws Exception {
        RecyclerView rows = page.getView().findViewById(galvinex.com.news.R.id.commentView);
        // The wait runs until the adapter has data. Laying out an empty list would leave no row to
        // find or tap.
        Host.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        Host.layOut(rows);
        return rows;
    }

    private static List<Comment> shown(CommentNewsDetailFragment page) {
        // These are the top-level comments only. Replies sit inside each comment, under
        // getReplies().getList().
        return page.adapter.getData();
    }

    private static int indexOf(CommentNewsDetailFragment page, String content) {
        List<Comment> all = shown(page);
        for (int i = 0; i < all.size(); i++) if (content.equals(all.get(i).getContent())) return i;
        // The result is -1 when no top-level comment has this text. Callers wait for >= 0 after
        // posting and for < 0 after deleting.
        return -1;
    }

    /** A finger's tap on a view inside row n of the list. */
    private static void tapChild(RecyclerView list, int n, int viewId) {
        Host.layOut(list);
        // The list is laid out first because findViewByPosition only returns rows that are laid
        // out.
        View row = list.getLayoutManager().findViewByPosition(n);
        View child = row.findViewById(viewId);
        int[] at = new int[2];
        int[] listAt = new int[2];
        child.getLocationOnScreen(at);
        list.getLocationOnScreen(listAt);
        // The tap point is the child's centre in the list's coordinates: its screen position minus
        // the list's, plus half its size. A 40x40 child at (300, 540) in a list at (0, 100) gives
        // x = 320, y = 460.
        float x = at[0] - listAt[0] + child.getWidth() / 2f;
        float y = at[1] - listAt[1] + child.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up at one point, 50 ms apart, form a tap, not a drag or a long press.
        // Sending them through the RecyclerView lets it route the touch to the row's child as a
        // real finger would.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click handlers that the touch posted.
        ShadowLooper.idleMainLooper();
    }

    /** Types into the comment sheet that shows and taps its post button. */
    private static void write(String text) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue("the comment sheet does not show", sheet != null && sheet.isShowing());
        ((EditText) sheet.findViewById(galvinex.com.news.R.id.dialog_comment_et)).setText(text);
        // The sheet has two post buttons. The round one is used when it is shown, otherwise the
        // other.
        View post = sheet.findViewById(galvinex.com.news.R.id.comment_post_round_btn).isShown()
                ? sheet.findViewById(galvinex.com.news.R.id.comment_post_round_btn)
                : sheet.findViewById(galvinex.com.news.R.id.comment_post_btn);
        post.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void signedOutTheSignInComesFirstThenTheCommentIsSentAndListed() throws Exception {
        HomepageActivity home = Host.home();
        CommentNewsDetailFragment page = openComments(home, "cp-1");
        // rows waits for the first page before the thread is read.
        rows(page);
        // two comments, newest first, the first holding its newest two replies and a row to load the older one
        assertEquals(2, shown(page).size());
        assertEquals("May Allah reward the writer", shown(page).get(0).getContent());
        assertEquals("A good reminder before Jumuah", shown(page).get(1).getContent());
        List<Comment> replies = shown(page).get(0).getReplies().getList();
        assertEquals("Ameen", replies.get(0).getContent());
        assertEquals("Ameen ya rabb", replies.get(1).getContent());
        // The third entry is a TYPE_MORE placeholder, the row that loads the older reply.
        assertEquals(Comment.TYPE_MORE, replies.get(2).getType());

        // The label opens the comment sheet while signed out.
        page.getView().findViewById(galvinex.com.news.R.id.comment_label).performClick();
        write("Jazakallah khair");
        // Posting while signed out opens the sign-in screen. Signing in there sends the comment
        // that was written.
        Host.signInWithGoogle(Host.open(Host.nextActivity(page.getActivity(), com.galvinex.account.LoginDialogActivity.class)), "g-sara", "Sara");

        CommentHandler comments = server.handler(CommentHandler.class);
        // The post started with two comments, so three means the new one arrived. Index 0 holds
        // the newest.
        Host.waitUntil(() -> comments.comments("cp-1").size() == 3);
        JsonObject sent = comments.comments("cp-1").get(0);
        assertEquals("Jazakallah khair", sent.get("content").getAsString());
        assertEquals("Sara", sent.getAsJsonObject("owner").get("name").getAsString());
        Host.waitUntil(() -> indexOf(page, "Jazakallah khair") >= 0);
        // The listed comment carries the id the server assigned.
        assertEquals(sent.get("id").getAsString(), shown(page).get(indexOf(page, "Jazakallah khair")).getId());
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        HomepageActivity home = Host.home();
        AccountTest.signIn(home, Host.meTab(home), "g-empty", "Empty");
        CommentNewsDetailFragment page = openComments(home, "cp-1");
        rows(page);
        page.getView().findViewById(galvinex.com.news.R.id.comment_label).performClick();
        write("");
        assertEquals(home.getString(galvinex.com.news.R.string.empty_comment), ShadowToast.getTextOfLatestToast());
        // Idling for one second lets any delayed request go out before the test checks that none
        // reached submit.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, server.received("comment/api/submit").size());
    }

    @Test
    public void aReplyALikeAnEditAndADeleteReachTheServer() throws Exception {
        HomepageActivity home = Host.home();
        AccountTest.signIn(home, Host.meTab(home), "g-musa", "Musa");
        CommentNewsDetailFragment page = openComments(home, "cp-2");
        CommentHandler comments = server.handler(CommentHandler.class);
        // The first fetch must be answered before posting, so the posted comment joins a loaded
        // list.
        Host.waitUntil(() -> server.received("comment/api/list/1st/fetch").size() > 0);

        // a first comment, then a reply to it by tapping its row
        page.getView().findViewById(galvinex.com.news.R.id.comment_label).performClick();
        write("Subhanallah");
        Host.waitUntil(() -> indexOf(page, "Subhanallah") >= 0);
        RecyclerView rows = rows(page);
        // Tapping a comment's row opens the sheet for a reply to it.
        Host.tap(rows, indexOf(page, "Subhanallah"));
        write("@Musa Alhamdulillah");
        Host.waitUntil(() -> comments.comments("cp-2").get(0).getAsJsonArray("all").size() == 1);
        // The server stores the reply without the leading "@Musa ", under the top comment's "all"
        // array.
        assertEquals("Alhamdulillah", comments.comments("cp-2").get(0).getAsJsonArray("all").get(0)
                .getAsJsonObject().get("content").getAsString());
        // a reply to that reply goes under the same top comment
        Host.waitUntil(() -> indexOf(page, "Alhamdulillah") >= 0);
        Host.layOut(rows);
        // A reply to the reply is tapped the same way. It must land under the same top comment, so
        // "all" grows to two.
        Host.tap(rows, indexOf(page, "Alhamdulillah"));
        write("@Musa Ameen");
        Host.waitUntil(() -> comments.comments("cp-2").get(0).getAsJsonArray("all").size() == 2);
        // Idling lets the list settle after the second reply before the test taps into it.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        // like
        String id = comments.comments("cp-2").get(0).get("id").getAsString();
        tapChild(rows, indexOf(page, "Subhanallah"), galvinex.com.news.R.id.comment_item_like_img);
        Host.waitUntil(() -> comments.likes(id) == 1);
        // The shown comment's like count rises along with the server's.
        assertEquals(1, shown(page).get(indexOf(page, "Subhanallah")).getStats().getLikeCount());

        // edit through the row's menu
        tapChild(rows, indexOf(page, "Subhanallah"), galvinex.com.news.R.id.comment_item_more);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's click listener is called directly with the edit item, as a tap on that item
        // would call it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(galvinex.com.news.R.id.edit));
        write("Subhanallah wa bihamdihi");
        Host.waitUntil(() -> "Subhanallah wa bihamdihi".equals(comments.comments("cp-2").get(0).get("content").getAsString()));

        // delete through the row's menu
        Host.layOut(rows);
        tapChild(rows, indexOf(page, "Subhanallah wa bihamdihi"), galvinex.com.news.R.id.comment_item_more);
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(galvinex.com.news.R.id.delete));
        // Deleting the top comment empties the server's thread and also takes its reply out of the
        // shown list.
        Host.waitUntil(() -> comments.comments("cp-2").isEmpty());
        Host.waitUntil(() -> indexOf(page, "Subhanallah wa bihamdihi") < 0);
        assertFalse(shown(page).stream().anyMatch(c -> "Alhamdulillah".equals(c.getContent())));
    }
}
