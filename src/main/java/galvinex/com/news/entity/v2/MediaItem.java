/*
 * Describes one piece of media: its size, its type (YouTube or video), its URL and thumbnail, and
 * a flag that switches URL rewriting off.
 */
package galvinex.com.news.entity.v2;

import android.content.Context;

import galvinex.com.news.R;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class MediaItem implements Serializable {
    public static final int TYPE_YOUTUBE = 2;
    public static final int TYPE_VIDEO = 4;

    public int width = 0;
    public int height = 0;
    public int type = 0;
    public String url = "";
    public String thumbnail = "";
    public boolean hasCompressedUrlFailed = false;

    /**
     * Media counts as legal only when both width and height are positive, so the default 0 by 0
     * item is illegal.
     */
    public boolean isLegal() {
        return width > 0 && height > 0;
    }

    public String getURL(Context context) {
        if (url == null) {
            return "";
        }
        if (context == null) {
            return url;
        }
        if (hasCompressedUrlFailed) {
            return url;
        }
        // The image_suffix string is inserted before the last dot. For example, "a/b.jpg" becomes
        // "a/b" + suffix + ".jpg". A URL with no dot, or with its dot at index 0, is returned as
        // is.
        int lastDot = url.lastIndexOf(".");
        if (lastDot > 0 && lastDot < url.length()) {
            return url.substring(0, lastDot) + context.getString(R.string.image_suffix) + url.substring(lastDot, url.length());
        } else {
            return url;
        }
    }
}
