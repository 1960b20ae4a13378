/*
 * Opens grid item 6 with a recitation registered as playable from the local server. It lays the
 * list out at a fixed 480 by 800 so that row holders exist. It then presses play and advances the
 * main looper clock. It checks that the fragment's playing index moves forward and that the
 * playing row takes the playing colour while the others stay transparent.
 */
package com.galvinex.solat.ntnname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.galvinex.solat.R;
import galvinex.com.mplus.Host;
import java.util.concurrent.TimeUnit;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The 99 Names, grid item 6: the names from the assets, the recitation from the server, the highlight following it. */
@RunWith(RobolectricTestRunner.class)
public class NinetyNineNamesTest {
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
     * Reads the background colour of the row at position row. The row must be laid out, otherwise
     * findViewHolderForAdapterPosition returns null. The background must be a ColorDrawable, or
     * the cast throws.
     */
    private static int highlight(RecyclerView list, int row) {
        View background = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.background);
        return ((ColorDrawable) background.getBackground()).getColor();
    }

    @Test
    public void theHighlightFollowsTheRecitation() throws Exception {
        // Registered before the screen opens, so that the player can prepare this address.
        Host.playable(server.url() + "audios/99names/99names_v1.mp3");
        Activity screen = Host.openGridItem(Host.home(), 6);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Measured and laid out explicitly so that holders for the first rows exist before they
        // are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Three names come from the assets; row 1 is labelled with its number, 2.
        assertEquals(3, list.getAdapter().getItemCount());
        TextView romaji = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ntnn_romaji);
        assertEquals("2.Ar-Rahim", romaji.getText().toString());

        screen.findViewById(R.id.btn_play).performClick();
        // Advances the looper clock by 1600 ms, by which time playback has reached index 1.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        NightyNineNamesFragment fragment = (NightyNineNamesFragment) ((FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentById(R.id.terminal_place_holder);
        assertTrue(fragment.getMediaPlayer().isPlaying());
        assertEquals(1, fragment.getPlayingIndex());
        // Laid out again so the rows show their updated highlight.
        list.layout(0, 0, 480, 800);
        int playing = screen.getResources().getColor(R.color.playing);
        assertEquals(playing, highlight(list, 1));
        assertEquals(screen.getResources().getColor(R.color.transparent), highlight(list, 0));

        // Another 1000 ms, 2600 ms in total, moves playback on to index 2.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(2, fragment.getPlayingIndex());
    }
}
