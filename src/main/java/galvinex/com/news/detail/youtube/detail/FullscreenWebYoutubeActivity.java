package galvinex.com.news.detail.youtube.detail;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galvinex.solat.Analytics;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import galvinex.com.news.R;
import galvinex.com.news.components.BaseActivity;
import galvinex.com.news.entity.v2.MediaItem;

import unnamed.wb;
import unnamed.wc;
import unnamed.wh;

/**
 * Plays the MediaItem from the intent in full screen. When destroyed, it sends currentTime out as
 * a PlaybackPositionEvent.
 */
public class FullscreenWebYoutubeActivity extends BaseActivity {
    private MediaItem mediaItem;
    private YouTubePlayerView playerView;

    private float startTime = 0;
    /**
     * Starts at -1, and onDestroy posts -1 unless something assigns this field first.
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
        playerView.a();
        org.greenrobot.eventbus.EventBus.getDefault().post(new PlaybackPositionEvent(currentTime));
    }

    private void initPlayer() {
        playerView.a(new wh() {

            @Override
            public void a(wc player) {
                // extractVideoId returns an unrecognised url whole, and "" for a null url.
                player.a(YoutubeUtil.extractVideoId(mediaItem.url), startTime);
                // View work goes through runOnUiThread, so it runs on the UI thread whichever
                // thread calls this listener.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playerView.b();
                        onPlayerReady(player);
                    }
                });
            }

            @Override
            public void a(wc player, float currentTime1) {}

            @Override
            public void a(wc player, wb.b state) {}

            @Override
            public void a(wc player, wb.d quality) {}

            @Override
            public void a(wc player, wb.c rate) {}

            @Override
            public void a(wc player, wb.a error) {}

            @Override
            public void b(wc player) {}

            @Override
            public void b(wc player, float duration) {}

            @Override
            public void c(wc player, float loadedFraction) {}

            @Override
            public void a(wc player, String videoId) {}

        }, true);
    }

    private void onPlayerReady(wc player) {
    }

    private void initView() {
        Intent intent = getIntent();

        playerView = findViewById(R.id.youtube_view);

        // A missing extra gives 0.
        startTime = intent.getFloatExtra("start_time", 0);
        Log.d("FullscreenYoutube", "initView: " + startTime);
        // Must be set before initPlayer() below, because the listener reads mediaItem.url.
        mediaItem = (MediaItem) intent.getSerializableExtra("news.media");

        initPlayer();
    }
}
