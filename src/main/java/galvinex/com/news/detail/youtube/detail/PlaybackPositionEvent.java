/*
 * Event object that carries a playback position posted when the fullscreen player closes.
 */
package galvinex.com.news.detail.youtube.detail;

public class PlaybackPositionEvent {
    public float startTime;

    public PlaybackPositionEvent(float startTime) {
        this.startTime = startTime;
    }
}
