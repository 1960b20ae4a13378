/*
 * Abstract fragment base for a playback bar with a play button, a seek bar and current and total
 * time labels, playing the source a subclass names in getAudioResId. setupListeners runs when the
 * view is created. There, a numeric id is loaded at once with MediaPlayer.create, and any other
 * value is streamed through a static HttpProxyCacheServer on the first play tap. A 500 ms Handler
 * loop feeds the playback position to updateProgress while progressUpdateEnabled is set; pausing
 * or holding the seek thumb turns that off. The preparing flag keeps play taps from starting a
 * player before asynchronous preparation ends. The isDestroyed flag, set in doDestroy, ends the
 * loop.
 */
package com.galvinex.solat.playable;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseSecondaryFragment;

import java.util.HashMap;

import com.danikula.videocache.HttpProxyCacheServer;
import kotlin.jvm.internal.Intrinsics;
import unnamed.TimeUtil;

public abstract class BottomPlayableFragment extends BaseSecondaryFragment {

    private MediaPlayer mediaPlayer;
    /**
     * True from preparePlayer until onPrepared fires, so play taps in that window leave starting
     * to the listener.
     */
    private boolean preparing;
    private Handler progressHandler;
    /**
     * Static, so every instance shares one proxy, built from the application context.
     */
    private static HttpProxyCacheServer proxyServer;
    /**
     * Only gates updateProgress calls; the Handler loop keeps ticking either way.
     */
    private boolean progressUpdateEnabled = true;

    public final MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public final void setProgressUpdateEnabled(boolean enabled) {
        progressUpdateEnabled = enabled;
    }

    public final boolean isProgressUpdateEnabled() {
        return progressUpdateEnabled;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListeners();
    }

    @Override
    public void doDestroy() {
        super.doDestroy();

        // Setting the flag ends the progress loop at its next tick and makes onPrepared skip
        // start.
        this.isDestroyed = true;
        if (mediaPlayer != null)  {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null)  {
            mediaPlayer.release();
        }
    }

    private void setupListeners() {
        ((ImageView) getViewById(R.id.btn_play)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {

                boolean shouldUpdateProgress;

                // Playing: show the play icon, pause, and freeze progress updates.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    ((ImageView) getViewById(R.id.btn_play)).setImageResource(R.drawable.play_btn);

                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }

                    shouldUpdateProgress = false;
                } else {
                    ((ImageView) getViewById(R.id.btn_play)).setImageResource(R.drawable.pause_btn);

                    // No player means the id was not numeric or create failed, so the source is
                    // streamed and onPrepared starts it.
                    if (mediaPlayer == null) {
                        preparePlayer(getAudioResId());
                    } else if (!preparing) {
                        MediaPlayer player = getMediaPlayer();
                        if (player == null) Intrinsics.throwNpe();
                        player.start();
                    }
                    shouldUpdateProgress = true;
                }

                setProgressUpdateEnabled(shouldUpdateProgress);
            }
        });

        ((SeekBar) getViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the loop from moving the thumb while the user drags it.
                setProgressUpdateEnabled(false);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {

                setProgressUpdateEnabled(true);

                // Example: progress 50 of max 100 with a duration of 200000 ms gives per 0.5 and
                // seekTo(100000). Without a player the target is 0 and the seek is skipped.
                float per = ((float) seekBar.getProgress() / seekBar.getMax());

                int duration = (int) ((mediaPlayer != null ? mediaPlayer.getDuration() : 0) * per);
                log("seekTo: " + duration);

                if (mediaPlayer != null) mediaPlayer.seekTo(duration);
            }
        });

        String audio = getAudioResId();

        // Drops any player and progress loop left from an earlier view of this fragment, so two
        // loops never run at once.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        preparing = false;
        if (progressHandler != null) progressHandler.removeCallbacksAndMessages(null);

        // a numeric value is a raw resource id; anything else fails to parse and is loaded on play
        try {
            // MediaPlayer.create returns an already prepared player, so a tap can start it
            // directly without preparing.
            mediaPlayer = MediaPlayer.create(getContext(), Integer.parseInt(audio));
        } catch (Exception ignored) {}

        // Bound to the looper of the thread running onViewCreated, so run() executes on that
        // thread.
        final Handler handler = new Handler();
        progressHandler = handler;

        handler.postDelayed(new Runnable() {
            public void run() {
                if (!isDestroyed) {

                    try {
                        // Null when there is no player yet, for example before the first tap on a
                        // streamed source.
                        Integer time = mediaPlayer != null ? mediaPlayer.getCurrentPosition() : null;
                        if (isProgressUpdateEnabled()) {
                            // Without a player, 1 is passed, and updateProgress then sees duration
                            // 1 too and sets the bar to 0.
                            updateProgress(time != null ? (Integer) time : 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Rescheduled only inside the isDestroyed check, and even after an update
                    // throws, so the loop lasts until destroy.
                    handler.postDelayed(this, 500);
                }
            }
        }, 500);
    }

    /**
     * Every source goes through the proxy here, with no local Uri branch. The listeners keep the
     * button icon in step with playback.
     */
    private void preparePlayer(String url) {

        mediaPlayer = new MediaPlayer();
        preparing = true;
        if (mediaPlayer == null) Intrinsics.throwNpe();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        if (mediaPlayer == null) Intrinsics.throwNpe();
        mediaPlayer.reset();

        try {
            // A failure here is only logged and preparation is still attempted on the same player.
            String proxyUrl = getProxyServer().getProxyUrl(url);
            if (mediaPlayer == null) Intrinsics.throwNpe();
            mediaPlayer.setDataSource(proxyUrl);
        } catch (Exception err) {
            err.printStackTrace();
        }

        try {
            if (mediaPlayer == null) Intrinsics.throwNpe();
            mediaPlayer.prepareAsync();

            if (mediaPlayer == null) Intrinsics.throwNpe();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public final void onPrepared(MediaPlayer player) {
                    // Cleared before the destroy check, so the flag resets even when playback is
                    // skipped.
                    preparing = false;
                    if (isDestroyed) return;

                    MediaPlayer player1 = getMediaPlayer();
                    if (player1 == null) Intrinsics.throwNpe();
                    player1.start();

                    ((ImageView) getViewById(R.id.btn_play)).setImageResource(R.drawable.pause_btn);
                }
            });

            if (mediaPlayer == null) Intrinsics.throwNpe();
            // Completion only resets the icon and leaves progressUpdateEnabled as it was.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public final void onCompletion(MediaPlayer player) {
                    ((ImageView) getViewById(R.id.btn_play)).setImageResource(R.drawable.play_btn);
                }
            });

        } catch (Exception e) {}
    }

    /**
     * Lazily builds the shared proxy on first use and reuses it for all later instances.
     */
    private HttpProxyCacheServer getProxyServer() {
        if (proxyServer == null) proxyServer = new HttpProxyCacheServer(getContext().getApplicationContext());
        return proxyServer;
    }

    private HashMap viewCache;

    public View getViewById(int res) {
        if (this.viewCache == null) this.viewCache = new HashMap();
        View view = (View) this.viewCache.get(res);

        if (view == null) {
            View view2 = getView();
            if (view2 == null) return null;
            view = view2.findViewById(res);
            this.viewCache.put(res, view);
        }
        return view;
    }

    /**
     * A string holding a numeric raw resource id, or a location to stream through the proxy.
     */
    public abstract String getAudioResId();

    public void clearViews() {
        if (this.viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    /**
     * Maps a position in ms onto the seek bar as timeMs / duration * max. Example: 30000 of 120000
     * with max 100 gives 0.25 and progress 25.
     */
    public void updateProgress(int timeMs) {
        // 1 when there is no player, keeping the divisor non-zero.
        int duration = mediaPlayer != null ? mediaPlayer.getDuration() : 1;
        float currentSec = (float) timeMs / (float) duration;
        float currentPos = currentSec * (float) ((SeekBar) getViewById(R.id.seekBar)).getMax();

        // Both values at 1 mean no player, so the bar is shown at the start.
        if (timeMs == 1 && duration == 1) {
            ((SeekBar) getViewById(R.id.seekBar)).setProgress(0);
        } else {
            ((SeekBar) getViewById(R.id.seekBar)).setProgress((int) currentPos);
        }

        ((TextView) getViewById(R.id.totalTime)).setText(TimeUtil.formatMillisClock(duration));
        ((TextView) getViewById(R.id.currentTime)).setText(TimeUtil.formatMillisClock(timeMs));

        // A ratio above 0.999 counts as the end. Example: 119900 / 120000 is about 0.99917, so the
        // icon resets and the player pauses.
        if (currentSec > 0.999F) {
            ((ImageView) getViewById(R.id.btn_play)).setImageResource(R.drawable.play_btn);

            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }

        log("time: " + timeMs + " of " + duration);
    }
}
