/*
 * Opens the Shahadah screen from home grid item 8 and plays its raw recitation, using
 * Robolectric's ShadowMediaPlayer in place of real audio. Host.playableRaw is called before the
 * screen opens, and the player is then expected to report 2000 ms. The test checks play, the time
 * labels and the seek bar, pause, and a seek made by dragging the bar.
 */
package com.galvinex.solat.shahadah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;
import com.galvinex.solat.R;
import com.galvinex.solat.playable.BottomPlayableFragment;
import galvinex.com.mplus.Host;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The Shahadah recitation, grid item 8: the raw resource plays, pauses and seeks. */
@RunWith(RobolectricTestRunner.class)
public class ShahadahTest {

    @Test
    public void playPauseAndSeekTheRecitation() throws Exception {
        Host.playableRaw(R.raw.shahadah);
        Activity screen = Host.openGridItem(Host.home(), 8);
        BottomPlayableFragment fragment = (BottomPlayableFragment) ((android.support.v4.app.FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentById(R.id.terminal_place_holder);
        MediaPlayer player = fragment.getMediaPlayer();
        ShadowMediaPlayer shadow = shadowOf(player);
        assertEquals(R.raw.shahadah, shadow.getSourceResId());

        assertEquals(2000, player.getDuration());
        SeekBar bar = screen.findViewById(R.id.seekBar);

        screen.findViewById(R.id.btn_play).performClick();
        assertTrue(player.isPlaying());
        // After 1500 ms of looper time, the current label reads 00:01 and the total reads 00:02.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("00:01", ((TextView) screen.findViewById(R.id.currentTime)).getText().toString());
        assertEquals("00:02", ((TextView) screen.findViewById(R.id.totalTime)).getText().toString());
        // The bar scale is 0..100, as the seek below confirms: 1500 of 2000 ms would be 75. The
        // check only requires at least 50 and below 75.
        int progress = bar.getProgress();
        assertTrue("progress " + progress, progress >= 50 && progress < 75);

        screen.findViewById(R.id.btn_play).performClick();
        // The second click on the same button pauses playback.
        assertEquals(false, player.isPlaying());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // A further 600 ms of idle time must leave the progress unchanged while paused.
        assertEquals(progress, bar.getProgress());

        // 75 on the 0..100 scale is 75% of 2000 ms, which is 1500 ms. setProgress does not end a
        // touch, so onStopTrackingTouch, where the seek is expected to happen, is called by hand.
        bar.setProgress(75);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(1500, player.getCurrentPosition());
    }
}
