/*
 * Pulls a YouTube video id out of a URL by returning everything after "watch?v=" or "embed/". A
 * null URL gives "", and a URL with neither marker is returned unchanged.
 */
package galvinex.com.news.detail.youtube.detail;

import android.util.Log;

public class YoutubeUtil {
    public static String extractVideoId(String url) {
        if (url == null) {
            return "";
        }

        Log.d("YoutubeUtil", "url: " + url);
        String videoId = url;
        int start = videoId.indexOf("watch?v=");
        if (start < 0) {
            start = videoId.indexOf("embed/");
            // The embed marker counts only when it appears after index 0.
            if (start > 0 && start + "embed/".length() < videoId.length()) {
                videoId = videoId.substring(start + "embed/".length());
            }
        } else {
            if (start + "watch?v=".length() < videoId.length()) {
                videoId = videoId.substring(start + "watch?v=".length());
            }
        }
        Log.d("YoutubeUtil", "id: " + videoId);
        return videoId;
    }
}
