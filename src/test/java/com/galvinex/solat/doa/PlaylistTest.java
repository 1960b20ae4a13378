/*
 * Opens a playlist screen for stored doas or for favourite verses through TerminalLauncher, the
 * way the favourites screen opens it. It drives the player buttons against a PlaybackService bound
 * through Host. The doa test checks that the shown page follows the song the service plays as play
 * and next are pressed. The verse test picks a reciter in a dialog, which stores the choice in
 * ResourcePrefs, and checks that playback then uses that reciter's audio.
 */
package com.galvinex.solat.doa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;
import com.activeandroid.query.Select;
import com.galvinex.play.player.PlaybackService;
import com.galvinex.solat.R;
import com.galvinex.solat.doa.entity.DoaItem;
import com.galvinex.solat.quran.entity.QuranItem;
import galvinex.com.common.base.TerminalLauncher;
import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.Host;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import localserver.LocalServer;
import me.yokeyword.fragmentation.SupportActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import unnamed.ResourcePrefs;

/**
 * A doa list played as a playlist (DoaDetailContainerFragment with BaseQuranPlayerFragment on PlaybackService), opened
 * as the favourites screen opens it: the page follows the song that plays.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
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
     * Reads the head title of the page shown in the container's doa_detail_placeholder, through
     * its child fragment manager.
     */
    private static String pageTitle(DoaDetailContainerFragment container) {
        Fragment page = container.getChildFragmentManager().findFragmentById(R.id.doa_detail_placeholder);
        return ((TextView) page.getView().findViewById(R.id.quran_head_title)).getText().toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void thePageFollowsTheSongThatPlays() throws Exception {
        HomepageActivity home = Host.home();
        Host.openGridItem(home, 5);
        // Opening the grid item loads the doas from the server; three stored rows are awaited
        // before they are listed.
        Host.waitUntil(() -> new Select().from(DoaItem.class).execute().size() == 3);
        // Sorted by title, so index 0 and index 1 are the first two titles.
        List<DoaItem> items = new Select().from(DoaItem.class).orderBy("doaTitleText").execute();
        // Each doa's audio URL is registered with Host before anything plays.
        for (DoaItem item : items) Host.playable(item.mp3Url());
        PlaybackService service = Host.bindPlayback();

        // The bundle opens the list at index 1; the doa list passes false and the verse list below
        // passes true.
        TerminalLauncher.launchFragment(home, DoaDetailContainerFragment.class,
                DoaDetailContainerFragment.Factory.newBundle((List) items, 1, false));
        Activity screen = Host.open(Host.nextActivity(home));
        ShadowLooper.idleMainLooper();
        DoaDetailContainerFragment container = (DoaDetailContainerFragment) ((SupportActivity) screen).getTopFragment();
        // The page and the player title both show the item at index 1.
        assertTrue(pageTitle(container).endsWith("Before sleeping"));
        assertEquals("Before sleeping", ((TextView) screen.findViewById(R.id.player_title)).getText().toString());

        screen.findViewById(R.id.btn_play).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Pressing play starts item 0, and the page turns to follow it.
        assertTrue(service.isPlaying());
        assertEquals(items.get(0).mp3Url(), service.getPlayingSong().getPath());
        assertTrue(pageTitle(container), pageTitle(container).endsWith("After waking up"));

        // Next moves playback to item 1, and the page turns with it.
        screen.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(items.get(1).mp3Url(), service.getPlayingSong().getPath());
        assertTrue(service.isPlaying());
        assertTrue(pageTitle(container), pageTitle(container).endsWith("Before sleeping"));

        // A second press on play pauses the service.
        screen.findViewById(R.id.btn_play).performClick();
        assertEquals(false, service.isPlaying());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void aVerseListPlaysWithTheChosenReciter() throws Exception {
        HomepageActivity home = Host.home();
        // the reciters and the audio host, as the splash fetches them
        new ResourcePrefs(home).fetchResources();
        // fetchResources loads the reciters and the audio host asynchronously, so the selections
        // are awaited.
        Host.waitUntil(() -> !new ResourcePrefs(home).getQuranSelections().isEmpty());
        // two verses the user has made favourites
        List<QuranItem> verses = new ArrayList<>();
        // Two verses of chapter 1, each saved with its own mp3 URL; playback is expected to use
        // the chosen reciter's path instead.
        for (int verse = 1; verse <= 2; verse++) {
            QuranItem item = new QuranItem();
            item.chapter = 1;
            item.verse = verse;
            item.mp3Url = server.url() + "quranaudio/00100" + verse + ".mp3";
            item.favourite = true;
            item.save();
            verses.add(item);
        }
        // The chosen reciter's audio for chapter 1, verse 1, on the local server.
        String husary = server.url() + "media/audios/quran/husary/001001.mp3";
        Host.playable(husary);
        PlaybackService service = Host.bindPlayback();

        TerminalLauncher.launchFragment(home, DoaDetailContainerFragment.class,
                DoaDetailContainerFragment.Factory.newBundle((List) verses, 0, true));
        Activity screen = Host.open(Host.nextActivity(home));
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.btn_reciters).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView reciters = dialog.getListView();
        int pick = -1;
        // Finds the reciter's index by its label; a later match overwrites an earlier one, and -1
        // stays if none matches.
        for (int i = 0; i < reciters.getAdapter().getCount(); i++) {
            if ("Al-Husary".equals(String.valueOf(reciters.getAdapter().getItem(i)))) pick = i;
        }
        assertEquals(2, reciters.getAdapter().getCount());
        // The list's item click listener receives the picked position and id, even with a null
        // view.
        reciters.performItemClick(null, pick, pick);
        ShadowLooper.idleMainLooper();
        // The choice is stored under the reciter's key, not its display label.
        assertEquals("husary", new ResourcePrefs(home).getQuranSelected());

        screen.findViewById(R.id.btn_play).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The service plays the chosen reciter's file for the first verse, and the player subtitle
        // names that reciter.
        assertEquals(husary, service.getPlayingSong().getPath());
        assertTrue(service.isPlaying());
        assertEquals("Al-Husary", ((TextView) screen.findViewById(R.id.player_sub)).getText().toString());
    }
}
