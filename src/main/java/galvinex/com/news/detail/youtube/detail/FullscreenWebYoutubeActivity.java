/*
 * Plays one YouTube video fullscreen and reports back where playback stopped. onCreate inflates
 * the layout and calls initView, which reads the start position and the MediaItem from the
 * launching intent and then starts the player. When the player is ready it loads the video id
 * taken from the media URL at the start position, then switches to fullscreen on the UI thread.
 * Each position update overwrites currentTime. onDestroy releases the player and posts that last
 * position on the default EventBus as a PlaybackPositionEvent, so a subscriber can resume from
 * there.
 */
package galvinex.com.news.detail.youtube.detail;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galvinex.solat.Analytics;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import galvinex.com.news.R;
import galvinex.com.news.components.BaseActivity;
import galvinex.com.news.entity.v2.MediaItem;

public class FullscreenWebYoutubeActivity extends BaseActivity {
    private MediaItem mediaItem;
    private YouTubePlayerView playerView;

    /**
     * Position handed to loadVideo, in seconds; it stays 0 when the intent carries no "start_time"
     * extra.
     */
    private float startTime = 0;
    /**
     * Last position reported by the player; it stays -1 until the first onCurrentSecond callback,
     * so closing before playback starts posts -1.
     */
    private float currentTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_youtube_web);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("FullscreenYoutube", "onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.endSession(this);
        Log.d("FullscreenYoutube", "onPause: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player view is released before the event is posted; the event needs only the already
        // stored currentTime, not the player.
        playerView.release();
        org.greenrobot.eventbus.EventBus.getDefault().post(new PlaybackPositionEvent(currentTime));
    }

    /**
     * Only onReady and onCurrentSecond do any work; every other player callback is left empty.
     */
    private void initPlayer() {
        playerView.initialize(new YouTubePlayerListener() {

            @Override
            public void onReady(YouTubePlayer player) {
                // mediaItem and startTime must already be set by initView, because this runs only
                // after initialize has been called from there.
                player.loadVideo(YoutubeUtil.extractVideoId(mediaItem.url), startTime);
                // Entering fullscreen touches views, so it is posted to the UI thread rather than
                // run on whichever thread delivered onReady.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playerView.enterFullScreen();
                        onPlayerReady(player);
                    }
                });
            }

            @Override
            public void onCurrentSecond(YouTubePlayer player, float currentTime1) {
                // Overwritten on every tick, so onDestroy always sees the most recent second the
                // player reported.
                currentTime = currentTime1;
            }

            @Override
            public void onStateChange(YouTubePlayer player, PlayerConstants.PlayerState state) {}

            @Override
            public void onPlaybackQualityChange(YouTubePlayer player, PlayerConstants.PlaybackQuality quality) {}

            @Override
            public void onPlaybackRateChange(YouTubePlayer player, PlayerConstants.PlaybackRate rate) {}

            @Override
            public void onError(YouTubePlayer player, PlayerConstants.PlayerError error) {}

            @Override
            public void onApiChange(YouTubePlayer player) {}

            @Override
            public void onVideoDuration(YouTubePlayer player, float duration) {}

            @Override
            public void onVideoLoadedFraction(YouTubePlayer player, float loadedFraction) {}

            @Override
            public void onVideoId(YouTubePlayer player, String videoId) {}

        }, true);
    }

    private void onPlayerReady(YouTubePlayer player) {
    }

    /**
     * The player view must be found before initPlayer runs, since initPlayer calls initialize on
     * it.
     */
    private void initView() {
        Intent intent = getIntent();

        playerView = findViewById(R.id.youtube_view);

        // The float extra defaults to 0, so a missing extra starts playback from the beginning.
        startTime = intent.getFloatExtra("start_time", 0);
        Log.d("FullscreenYoutube", "initView: " + startTime);
        // The "news.media" extra is cast to MediaItem; its url field is what extractVideoId later
        // parses.
        mediaItem = (MediaItem) intent.getSerializableExtra("news.media");

        initPlayer();
    }
}
