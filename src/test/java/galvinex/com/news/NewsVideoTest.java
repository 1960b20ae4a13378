/*
 * Robolectric tests that start one local server for the whole class, bind the app's services
 * before each test and clear the player library's statics. Robolectric's window never gives a
 * TextureView a surface, so video tests register lifecycle callbacks that hand each resumed video
 * page a surface and then wait for the player thread to create its MediaPlayer. playToTheEnd
 * relies on those callbacks: it opens a video row from the feed and waits until its player has
 * reached the end. Two tests check the countdown to the next video, once left to run out and once
 * cancelled. The third opens a highlight's video list, presses the row's fullscreen button and
 * checks that the saved second travels to the fullscreen screen and back.
 */
package galvinex.com.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import cn.jzvd.AutoPlayVideoPlayer;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZVideoPlayerManager;
import com.galvinex.news.NewsDetailActivity;
import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.Host;
import galvinex.com.mplus.news.NewsHomeFragment;
import galvinex.com.mplus.news.videos.VideoNewsAdapter;
import galvinex.com.mplus.news.videos.VideoNewsHomeFragment;
import galvinex.com.news.detail.impl.media.VideoMediaFragment;
import galvinex.com.news.detail.youtube.detail.FullscreenWebYoutubeActivity;
import galvinex.com.news.entity.v2.MediaItem;
import galvinex.com.news.entity.v2.NewsItem;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The in-app video and its "play next" countdown; the fullscreen YouTube screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsVideoTest {
    /**
     * Shared by every test and by playToTheEnd; it is started before the first test and stopped
     * after the last one.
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

    /** The player library keeps its player, its thread and the playing view in statics: a new process has none. */
    @Before
    public void freshPlayerLibrary() {
        // Both floors are cleared along with the manager, its texture and its surface, so no
        // player or surface from a destroyed activity of an earlier test in this JVM is reused.
        JZVideoPlayerManager.FIRST_FLOOR_JZVD = null;
        JZVideoPlayerManager.SECOND_FLOOR_JZVD = null;
        JZMediaManager.jzMediaManager = null;
        JZMediaManager.textureView = null;
        JZMediaManager.savedSurfaceTexture = null;
        JZMediaManager.surface = null;
    }

    /**
     * What a device's window does for a video page and Robolectric's doesn't: once the page shows, the player's
     * TextureView gets its surface, and the player prepares its video on it.
     */
    static void surfaceOnEveryVideoPage() {
        ((Application) RuntimeEnvironment.getApplication()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Registered before onCreate, so fragments that the activity adds while it is being
            // created are already observed.
            @Override
            public void onActivityPreCreated(Activity activity, Bundle state) {
                // Only a FragmentActivity has the support fragment manager that the video pages
                // live in.
                if (!(activity instanceof FragmentActivity)) return;
                ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                        new FragmentManager.FragmentLifecycleCallbacks() {
                            @Override
                            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                                // The registration below passes true, which makes nested fragments
                                // report too, so a video page held in a pager's child manager is
                                // also caught.
                                if (f instanceof VideoMediaFragment) surfaceAvailable(f.getView());
                            }
                        }, true);
            }

            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    private static void surfaceAvailable(View page) {
        AutoPlayVideoPlayer player = page.findViewById(R.id.videoplayer);
        // The first child of the player's texture container must be a TextureView, or this cast
        // throws.
        TextureView texture = (TextureView) player.textureViewContainer.getChildAt(0);
        // Calls the player's own listener directly with a detached SurfaceTexture, standing in for
        // what a device's window would do once the view is laid out.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // the player's own thread makes the MediaPlayer
        long end = System.currentTimeMillis() + 5000;
        // Busy-waits at most five seconds. If no MediaPlayer appears, the loop ends quietly and
        // the caller's own waits are the ones that fail. The cast assumes the library uses its
        // system media interface.
        while (((JZMediaSystem) JZMediaManager.instance().jzMediaInterface).mediaPlayer == null && System.currentTimeMillis() < end) {
            Thread.yield();
        }
    }

    /** Opens the video post p104 from the feed and plays it to its end; its player. */
    static AutoPlayVideoPlayer playToTheEnd(HomepageActivity home) throws Exception {
        Host.playable(server.url() + "media/clip-1.wav");
        // Must run before the detail screen opens; callbacks registered later would miss that
        // activity.
        surfaceOnEveryVideoPage();
        NewsHomeFragment feed = NewsFeedTest.feed(home);
        Host.waitUntil(() -> feed.adapter.getData().size() == 7);
        // The request count before the tap lets the wait below look for exactly one new request
        // for p104, not one made earlier by the feed.
        int asked = server.received("content/post/p104").size();
        Host.tapRow(feed.recyclerView, 1); // p104, a video; the next video of its kind is p112
        NewsDetailActivity detail = Host.open(Host.nextScreen(home));
        Host.waitUntil(() -> server.received("content/post/p104").size() == asked + 1);
        // Waiting for the playing state first shows that playback really started, rather than the
        // player jumping straight to an end or error state.
        Host.waitUntil(() -> player(detail).currentState == 3); // playing
        Host.waitUntil(() -> player(detail).currentState == 6); // played to its end
        return player(detail);
    }

    /** The player on the detail's video page (the page is built again once the pager has its width). */
    static AutoPlayVideoPlayer player(NewsDetailActivity detail) {
        // Looked up again on each call, never cached, so each wait above sees the player of the
        // page that is shown now.
        return Host.shownFragment(detail).getView().findViewById(R.id.videoplayer);
    }

    @Test
    public void aFinishedVideoCountsDownToTheNext() throws Exception {
        AutoPlayVideoPlayer player = playToTheEnd(Host.home());
        NewsDetailActivity detail = (NewsDetailActivity) player.getContext();
        assertEquals(View.VISIBLE, player.getPlayNextProgress().getVisibility());
        assertEquals(View.VISIBLE, player.getPlayNextCancelBtn().getVisibility());
        assertEquals("Adhan from the old mosque", player.titleTextView.getText().toString());
        // A progress below its maximum here shows the countdown is still running at the end of
        // playback.
        assertTrue(player.getPlayNextProgress().getProgress() < player.getPlayNextProgress().getMax());

        Intent next = Host.nextScreen(detail);
        // Progress reaching its maximum by the time the next screen starts ties that launch to the
        // finished countdown.
        assertEquals(player.getPlayNextProgress().getMax(), player.getPlayNextProgress().getProgress());
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p112", ((NewsItem) next.getSerializableExtra("news_item")).id);
        assertEquals("detail_page_related_post", next.getStringExtra("from"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void cancellingTheCountdownStaysOnTheVideo() throws Exception {
        AutoPlayVideoPlayer player = playToTheEnd(Host.home());
        NewsDetailActivity detail = (NewsDetailActivity) player.getContext();
        player.getPlayNextCancelBtn().performClick();
        // Idles six seconds, so a countdown left running would have moved its progress and started
        // another screen.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.GONE, player.getPlayNextCancelBtn().getVisibility());
        assertTrue(player.getPlayNextProgress().getProgress() < player.getPlayNextProgress().getMax());
        // Drains every started intent; only those with no component, which are not the app's own
        // screens, are allowed.
        for (Intent started; (started = shadowOf(detail).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent()); // no screen of the app's own
        }
        assertFalse(detail.isFinishing());
    }

    @Test
    public void fullscreenPlaysTheRowOnItsOwnScreenAndHandsBackTheSecond() throws Exception {
        NewsDetailActivity detail = NewsActionsTest.openHighlight(Host.home(), 2); // p103
        Fragment shown = Host.shownFragment(detail);
        VideoNewsHomeFragment list = (VideoNewsHomeFragment) shown.getChildFragmentManager().findFragmentById(R.id.fragment_place_holder);
        Host.waitUntil(() -> server.received("content/post/p103").size() > 0);
        // Lets posted work on the main thread run before the adapter is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        VideoNewsAdapter adapter = (VideoNewsAdapter) list.adapter;
        Host.waitUntil(adapter::getPlayerReady);
        ViewGroup row = Host.showRow(list.recyclerView, 0).findViewById(galvinex.com.mplus.R.id.youtube_player_place_holder);
        Host.waitUntil(() -> row.getChildCount() == 1); // p103, the post tapped, plays in its row
        // Sets the row's saved progress by hand, so the fullscreen intent has a known second to
        // carry.
        adapter.getProgressByPosition().put(0, 12f); // ...and has reached its 12th second

        ArrayList<View> button = new ArrayList<>();
        row.getChildAt(0).findViewsWithText(button, "Full screen", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        button.get(0).performClick();
        Intent intent = Host.nextScreen(detail);
        assertEquals(FullscreenWebYoutubeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=fatihah01", ((MediaItem) intent.getSerializableExtra("news.media")).url);
        // A delta of 0 asks for the exact float 12.
        assertEquals(12f, intent.getFloatExtra("start_time", 0), 0);

        ActivityController<FullscreenWebYoutubeActivity> fullscreen = Robolectric.buildActivity(FullscreenWebYoutubeActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        // Cleared before the fullscreen screen is torn down, so the 12 checked below can only come
        // from that screen handing it back.
        adapter.getProgressByPosition().clear(); // the second comes back from the fullscreen screen
        fullscreen.pause().stop().destroy();
        // Runs any work posted during pause, stop or destroy before the progress is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(12f, adapter.getProgressByPosition().get(0), 0);
    }
}
