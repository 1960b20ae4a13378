/*
 * Opens the doa screen from the homepage grid and checks what it builds from the server: the tabs,
 * the lists sorted by title, a doa's detail page and its audio, and how the screen behaves once
 * the server is gone. One LocalServer serves the class. A test that stops it sets the field to
 * null, and restartServer starts a fresh one afterwards so later tests still reach a server. The
 * detail page's MediaPlayer is read by reflection from BaseDoaDetailFragment.
 */
package com.galvinex.solat.doa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.activeandroid.query.Select;
import com.galvinex.solat.R;
import com.galvinex.solat.common.doa.BaseDoaDetailFragment;
import com.galvinex.solat.doa.entity.DoaItem;
import com.galvinex.solat.playable.AudioPlayer;
import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.Host;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import localserver.LocalServer;
import me.yokeyword.fragmentation.SupportActivity;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

/** Doa by category, grid item 5: a tab per type from the server, the list sorted by title, a doa's page with its audio. */
@RunWith(RobolectricTestRunner.class)
public class DoaTest {
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    /** A test that stopped the server leaves a new one for the next test's app, which is set up before its test runs. */
    @After
    public void restartServer() throws Exception {
        // Null marks a server stopped by the test; a server that is still running is kept.
        if (server == null) server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // restartServer has run after the last test, so the field is non-null here.
        server.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the private player field, an AudioPlayer, and returns its MediaPlayer. After playback
     * stops, the AudioPlayer is still there but holds no MediaPlayer, so this returns null.
     */
    static MediaPlayer playerOf(BaseDoaDetailFragment page) throws Exception {
        Field f = BaseDoaDetailFragment.class.getDeclaredField("player");
        f.setAccessible(true);
        return ((AudioPlayer) f.get(page)).getMediaPlayer();
    }

    @Test
    public void typesListSortedByTitleAndADoaPageWithItsAudio() throws Exception {
        Activity screen = Host.openGridItem(Host.home(), 5);
        ViewPager pager = screen.findViewById(R.id.doa_view_pager);
        // The server sends two types, and the pager adapter is set only after that load.
        Host.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        ShadowLooper.idleMainLooper();
        LinearLayout headers = screen.findViewById(R.id.doa_header_ll);
        assertEquals(2, headers.getChildCount());
        assertEquals(screen.getString(R.string.doa_daily), text(headers.getChildAt(0), R.id.item_doa_head_label));
        assertEquals(screen.getString(R.string.doa_family), text(headers.getChildAt(1), R.id.item_doa_head_label));

        ListView daily = (ListView) pager.getChildAt(0);
        assertEquals(2, daily.getAdapter().getCount());
        // The ListView is measured and laid out by hand at 480 by 800 so its child rows exist to
        // be read.
        daily.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        daily.layout(0, 0, 480, 800);
        // The rows come back sorted by title.
        assertEquals("After waking up", text(daily.getChildAt(0), R.id.doa_item_title));
        assertEquals("Before sleeping", text(daily.getChildAt(1), R.id.doa_item_title));

        headers.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        headers.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        // Row 1 opens its detail page as the activity's top fragment.
        daily.performItemClick(daily.getChildAt(1), 1, 0);
        ShadowLooper.idleMainLooper();
        DoaDetailFragment page = (DoaDetailFragment) ((SupportActivity) screen).getTopFragment();
        View root = page.getView();
        // The head title prefixes the doa's position in the list, counted from 1.
        assertEquals("2.Before sleeping", text(root, R.id.quran_head_title));
        assertEquals("بِاسْمِكَ اللَّهُمَّ أَمُوتُ وَأَحْيَا", text(root, R.id.base_quran_item_arabic_tv));
        assertEquals("Bismika Allahumma amutu wa ahya", text(root, R.id.base_quran_item_romaji_tv));
        assertEquals("In Your name, O Allah, I die and I live.", text(root, R.id.base_quran_item_translation_tv));

        String mp3 = server.url() + "audios/doa/doa1.mp3";
        Host.playable(mp3);
        // Tapping the item view reveals the play button.
        root.findViewById(R.id.base_quran_item_view).performClick();
        View play = root.findViewById(R.id.base_quran_item_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // 100 ms of looper time lets the player prepare and start on the doa's mp3.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        MediaPlayer player = playerOf(page);
        assertEquals(DataSource.toDataSource(mp3), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        // A second tap stops playback, leaving no MediaPlayer behind.
        play.performClick();
        assertEquals(null, playerOf(page));
    }

    @Test
    public void aFailedLoadOffersARetryAndALoadedListShowsWithoutTheServer() throws Exception {
        HomepageActivity home = Host.home();
        Activity first = Host.openGridItem(home, 5);
        ViewPager pager = first.findViewById(R.id.doa_view_pager);
        Host.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // The server goes away after the first load, so what the second screen shows comes from
        // stored rows.
        server.stop();
        server = null;
        // a kept doa without a title in the shown language
        DoaItem untitled = new Select().from(DoaItem.class).where("doaTitleText = ?", "Before sleeping").executeSingle();
        // Clearing the title tests a kept row without one; the list still counts 2 below.
        untitled.doaTitleText = null;
        untitled.save();

        // kept: the types and their doas show at once, and no retry is offered
        Activity again = Host.openGridItem(home, 5);
        ViewPager cached = again.findViewById(R.id.doa_view_pager);
        assertEquals(2, cached.getAdapter().getCount());
        // The pause gives any background load time to fail before the retry view is checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, again.findViewById(R.id.load_failure_view).getVisibility());
        assertEquals(2, ((ListView) cached.getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void aFirstLoadThatFailsOffersARetry() throws Exception {
        // With no server and nothing stored, the first load fails.
        server.stop();
        server = null;
        Activity screen = Host.openGridItem(Host.home(), 5);
        View retry = screen.findViewById(R.id.load_failure_view);
        Host.waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        retry.performClick();
        // The retry tap hides the view at once. It shows again when the second attempt fails, and
        // the pager never gets an adapter.
        assertEquals(View.GONE, retry.getVisibility());
        Host.waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(null, ((ViewPager) screen.findViewById(R.id.doa_view_pager)).getAdapter());
    }
}
