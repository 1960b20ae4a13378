/*
 * One Robolectric test runs the app against a local server that is started once for the class. It
 * fills the doa list from the server and starts playback on the detail screen's playlist, then
 * opens the full player by tapping the title. Each control is checked against the bound
 * PlaybackService. The play mode is also checked in PlayerPreferences.
 */
package com.galvinex.play.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;
import com.activeandroid.query.Select;
import com.galvinex.play.player.PlayMode;
import com.galvinex.play.player.PlaybackService;
import com.galvinex.solat.R;
import com.galvinex.solat.doa.DoaDetailContainerFragment;
import com.galvinex.solat.doa.entity.DoaItem;
import galvinex.com.common.base.TerminalLauncher;
import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.Host;
import java.util.List;
import java.util.concurrent.TimeUnit;
import localserver.LocalServer;
import me.yokeyword.fragmentation.SupportActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import unnamed.PlayerPreferences;

/** The music player screen, opened from the playlist's player panel: play, pause, next, previous, seek, play mode. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Advances the main looper clock by 100 ms and runs the tasks now due, so the click's
        // posted work is done before the asserts.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void theFullPlayerControlsWhatThePlaylistPlays() throws Exception {
        HomepageActivity home = Host.home();
        Host.openGridItem(home, 5);
        // Waits for three DoaItem rows to be stored before querying them.
        Host.waitUntil(() -> new Select().from(DoaItem.class).execute().size() == 3);
        // Ordered by doaTitleText; the title assertion and the next/previous checks rely on this
        // order.
        List<DoaItem> items = new Select().from(DoaItem.class).orderBy("doaTitleText").execute();
        for (DoaItem item : items) Host.playable(item.mp3Url());
        PlaybackService service = Host.bindPlayback();
        TerminalLauncher.launchFragment(home, DoaDetailContainerFragment.class,
                DoaDetailContainerFragment.Factory.newBundle((List) items, 0, false));
        Activity playlist = Host.open(Host.nextActivity(home));
        tap(playlist, R.id.btn_play);
        assertTrue(service.isPlaying());

        playlist.findViewById(R.id.player_title).performClick();
        Activity screen = Host.open(Host.nextActivity(playlist));
        // Runs the posted work so the new activity has its top fragment before it is inspected.
        ShadowLooper.idleMainLooper();
        assertTrue(((SupportActivity) screen).getTopFragment() instanceof MusicPlayerFragment);
        // The first item by title is the one playing, since playback started at index 0.
        assertEquals("After waking up", ((TextView) screen.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("Doa", ((TextView) screen.findViewById(R.id.textViewArtist)).getText().toString());

        tap(screen, R.id.buttonPlayToggle);
        assertEquals(false, service.isPlaying());
        tap(screen, R.id.buttonPlayToggle);
        assertTrue(service.isPlaying());

        // Next moves from index 0 to 1, and Previous returns to 0, as the two path checks show.
        tap(screen, R.id.buttonPlayNext);
        assertEquals(items.get(1).mp3Url(), service.getPlayingSong().getPath());
        tap(screen, R.id.buttonPlayPrevious);
        assertEquals(items.get(0).mp3Url(), service.getPlayingSong().getPath());

        SeekBar bar = screen.findViewById(R.id.seekBarProgress);
        bar.setProgress(bar.getMax() / 2);
        // setProgress() from code doesn't end a drag, so onStopTrackingTouch is called by hand to
        // make the player seek.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
        // Half the bar maps to half the duration; this exact equality assumes the player scales
        // the bar without rounding differently.
        assertEquals(service.getDuration() / 2, service.getProgress());

        tap(screen, R.id.buttonPlayModeToggle);
        // One tap moves the mode from the default to the next one, and it must be saved in
        // PlayerPreferences and also applied to the service's playlist.
        assertEquals(PlayMode.switchNextMode(PlayMode.getDefault()), PlayerPreferences.getPlayMode(screen));
        assertEquals(PlayerPreferences.getPlayMode(screen), service.getPlayList().getPlayMode());
    }
}
