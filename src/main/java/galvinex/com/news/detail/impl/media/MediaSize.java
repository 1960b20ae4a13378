package galvinex.com.news.detail.impl.media;

/**
 * The height a media item takes when it is scaled to fill a given width with its aspect ratio
 * kept. Example: an 800 x 525 image in a 400 px wide pager is 262 px high.
 */
public final class MediaSize {
    private final int height;

    private MediaSize(int height) {
        this.height = height;
    }

    /**
     * A media item without a width keeps its own height.
     */
    public static MediaSize fitWidth(int mediaHeight, int mediaWidth, int viewWidth) {
        if (mediaWidth <= 0) {
            return new MediaSize(mediaHeight);
        }
        return new MediaSize((int) ((long) mediaHeight * viewWidth / mediaWidth));
    }

    public int getHeight() {
        return height;
    }
}
