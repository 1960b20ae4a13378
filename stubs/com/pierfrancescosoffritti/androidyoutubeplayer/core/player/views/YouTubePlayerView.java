// Stand-in for android-youtube-player (the served build needs AndroidX): only the members this app calls.
// A renderer without playback: it keeps the player state and reports it to its listeners; its only control is the
// player UI's fullscreen button (content description "Full screen").
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout {
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private final List<YouTubePlayerFullScreenListener> fullScreenListeners = new ArrayList<>();
    private final Player player = new Player();
    private boolean initialized;
    private boolean released;
    private boolean fullScreen;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ImageView fullScreenButton = new ImageView(context);
        fullScreenButton.setContentDescription("Full screen");
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });
        addView(fullScreenButton, new LayoutParams(48, 48, Gravity.BOTTOM | Gravity.END));
    }

    public boolean addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        return fullScreenListeners.add(listener);
    }

    /**
     * Registers the listener and tells it the player is ready (on the main thread, attached to a window or not, as
     * the library's player page loads either way).
     */
    public void initialize(final YouTubePlayerListener listener, boolean handleNetworkEvents) {
        if (released) {
            throw new IllegalStateException("This YouTubePlayerView has been released");
        }
        if (initialized) {
            throw new IllegalStateException("This YouTubePlayerView has already been initialized.");
        }
        initialized = true;
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    listener.onReady(player);
                }
            }
        });
    }

    public void release() {
        released = true;
        listeners.clear();
        fullScreenListeners.clear();
    }

    /**
     * The library also stretches the view to fill its parent when it enters fullscreen. This stub
     * only sets the flag and tells the fullscreen listeners.
     */
    public void enterFullScreen() {
        if (fullScreen) return;
        fullScreen = true;
        for (YouTubePlayerFullScreenListener l : new ArrayList<>(fullScreenListeners)) {
            l.onYouTubePlayerEnterFullScreen();
        }
    }

    public void exitFullScreen() {
        if (!fullScreen) return;
        fullScreen = false;
        for (YouTubePlayerFullScreenListener l : new ArrayList<>(fullScreenListeners)) {
            l.onYouTubePlayerExitFullScreen();
        }
    }

    public void toggleFullScreen() {
        if (fullScreen) exitFullScreen();
        else enterFullScreen();
    }

    private final class Player implements YouTubePlayer {
        private PlayerConstants.PlayerState state = PlayerConstants.PlayerState.UNSTARTED;

        @Override
        public void loadVideo(String videoId, float startSeconds) {
            // Unlike the library, whose loadVideo loads the video and starts playing it, this stub
            // plays nothing. It reports the id and the start second to each listener and then
            // moves straight to VIDEO_CUED.
            for (YouTubePlayerListener l : new ArrayList<>(listeners)) {
                l.onVideoId(this, videoId);
                l.onCurrentSecond(this, startSeconds);
            }
            setState(PlayerConstants.PlayerState.VIDEO_CUED);
        }

        @Override
        public void pause() {
            setState(PlayerConstants.PlayerState.PAUSED);
        }

        private void setState(PlayerConstants.PlayerState newState) {
            state = newState;
            for (YouTubePlayerListener l : new ArrayList<>(listeners)) {
                l.onStateChange(this, state);
            }
        }
    }
}
