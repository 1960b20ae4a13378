/*
 * Drives push messaging end to end against a local server that is started once for the class and
 * stopped after it. The first test refreshes the messaging token and checks that the server stores
 * it under the device id the splash registered. The second feeds a comment message to the
 * messaging service and checks the notification. It then follows that notification's tap through
 * the splash, home and the news detail screen, down to the one comment row that carries a blink
 * animation. Both tests read the shared server field, so startServer has to run before either of
 * them.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import com.galvinex.news.NewsDetailActivity;
import com.galvinex.solat.storage.GeneralStorage;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import common.network.ApiClient;
import galvinex.com.mplus.fcm.MyFcmListenerService;
import galvinex.com.mplus.splash.SplashActivity;
import galvinex.com.news.detail.comments.BaseCommentNewsDetailFragment;
import galvinex.com.news.fcm.MyInstanceIDListenerService;
import java.util.ArrayList;
import java.util.List;
import localserver.LocalServer;
import localserver.PushHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Push: the token is registered with the server; a message shows a notification that opens its post through the splash. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Shared by both tests. It is set in startServer, and the assertions on stored tokens and
     * received requests read it.
     */
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aNewPushTokenIsRegisteredForTheDevice() throws Exception {
        Host.bindServices();
        // Stored before the splash is built on the next line, so the flag is already in place when
        // the splash's setup reads it.
        new GeneralStorage(RuntimeEnvironment.getApplication()).setNotFirstTime();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The device id exists only once the splash's registration with the server has finished.
        // The test waits for it here so that the read on the next line finds a stored id rather
        // than the empty default.
        Host.waitUntil(() -> new ApiClient().hasDeviceId());
        String device = new ApiClient().getDeviceStorage().getString("deviceId", "");

        FirebaseInstanceId.getInstance().setToken("fcm-token-1"); // the messaging service hands out a token
        // The service is created first so its lifecycle has run. onTokenRefresh is then called by
        // hand, which should make it send the token set on the line above.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        // Runs any work the refresh posted to the main looper, so an upload queued there has
        // started before the wait below.
        ShadowLooper.idleMainLooper();
        // The server's PushHandler is looked up by the device id read above. The wait ends only
        // when the handler holds exactly the token that was set.
        Host.waitUntil(() -> "fcm-token-1".equals(server.handler(PushHandler.class).token(device)));
    }

    @Test
    public void aCommentPushShowsANotificationThatOpensThePostAtTheComment() throws Exception {
        Bundle message = new Bundle();
        // The event JSON marks this as a comment event. The test expects this, together with
        // postId and commentId, to lead the notification's tap to that comment.
        message.putString("ie_key", "{\"event\":\"COMMENT\",\"msgId\":\"m-1\"}");
        message.putString("postId", "p101");
        message.putString("commentId", "c-p101-2"); // the second of its three comments (comment-data/comments.json)
        message.putString("alert", "{\"title\":\"Bilal replied\",\"body\":\"Ameen\"}");
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // One message gives one notification. get(0) on the next line depends on this count being
        // exactly 1.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Bilal replied", shown.extras.getString(Notification.EXTRA_TITLE));

        // These mirror the first test's setup and are needed only from here on, before the tapped
        // intent starts the splash.
        Host.bindServices();
        new GeneralStorage(RuntimeEnvironment.getApplication()).setNotFirstTime();
        // The saved intent of the pending intent is what a tap would start. The next line requires
        // it to target the splash, not the detail screen directly.
        Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        SplashActivity splash = Host.open(opened);
        HomepageActivity home = Host.open(Host.nextActivity(splash, HomepageActivity.class));
        Intent detail = Host.nextActivity(home, NewsDetailActivity.class);
        // The comment id may travel inside an "arguments" bundle or as a plain extra. The check
        // reads whichever form the intent carries.
        assertEquals("c-p101-2", detail.getBundleExtra("arguments") == null
                ? detail.getStringExtra(BaseCommentNewsDetailFragment.EXTRA_COMMENT_ID)
                : detail.getBundleExtra("arguments").getString(BaseCommentNewsDetailFragment.EXTRA_COMMENT_ID));

        // the post opens with its comments down to that one, whose row blinks
        BaseCommentNewsDetailFragment post = (BaseCommentNewsDetailFragment) Host.shownFragment(Host.open(detail));
        RecyclerView rows = post.getView().findViewById(galvinex.com.news.R.id.commentView);
        List<Integer> blinking = new ArrayList<>();
        // The listener is registered before the adapter fills. Each row attached after that is
        // checked once, and its adapter position is recorded if its animation is an
        // AlphaAnimation.
        rows.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View row) {
                if (row.getAnimation() instanceof AlphaAnimation) blinking.add(rows.getChildAdapterPosition(row));
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
            }
        });
        // Three matches the post's three comments, so the rows under test are all in the adapter
        // before the checks.
        Host.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        // The first request to the location endpoint carries the pushed comment id, so the screen
        // asked the server where that comment sits.
        assertEquals("c-p101-2", server.received("comment/api/notification/location").get(0).param("commentId"));
        Host.waitUntil(() -> !blinking.isEmpty());
        // Only adapter position 1, the second comment, blinks. A result such as [0, 1] would mean
        // another row was animated as well.
        assertEquals("[1]", blinking.toString());
    }
}
