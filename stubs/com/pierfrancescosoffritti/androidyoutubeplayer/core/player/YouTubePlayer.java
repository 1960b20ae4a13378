// Stand-in for android-youtube-player (the served build needs AndroidX): only the members this app calls.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public interface YouTubePlayer {
    void loadVideo(String videoId, float startSeconds);

    void pause();
}
