/*
 * Describes one frame or sticker image and persists it through ActiveAndroid. The annotated fields
 * map to columns of the GCardItem table, while the title map has no column and so is not stored.
 * Type tells frames (1) from stickers (2), and mode tells free items (1) from one-time items (2).
 * isFree is the only check on mode. Companion repeats the constants as getters, including the
 * private one-time mode.
 */
package galvinex.com.gcard.menu.sticker.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Map;

@Table(name = "GCardItem")
public final class GCardItem extends Model {

    public static final int TYPE_FRAME = 1;

    public static final int TYPE_STICKER = 2;

    public static final int MODE_FREE = 1;

    private static final int MODE_ONE_TIME = 2;

    @Column(name = "url")
    private String imageURL = "";

    @Column(name = "thumbnail")
    private String thumbnailURL = "";

    @Column(name = "subType")
    private int subType;

    @Column(name = "type")
    private int type;

    /**
     * Defaults to free, so an item whose mode is never set counts as free in isFree.
     */
    @Column(name = "mode")
    private int mode = MODE_FREE;

    private Map<String, String> title;

    public static final Companion Companion = new Companion();

    public final String getImageURL() {
        return imageURL;
    }

    public final void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public final String getThumbnailURL() {
        return thumbnailURL;
    }

    public final void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public final int getSubType() {
        return subType;
    }

    public final void setSubType(int subType) {
        this.subType = subType;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getMode() {
        return mode;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final Map<String, String> getTitle() {
        return title;
    }

    public final void setTitle(Map<String, String> title) {
        this.title = title;
    }

    public final boolean isFree() {
        return mode == MODE_FREE;
    }

    /**
     * Uses the one URL for both the image and the thumbnail; subType stays 0 and mode stays free.
     */
    public GCardItem(String u, int type) {
        this();
        imageURL = u;
        thumbnailURL = u;
        this.type = type;
    }

    public GCardItem() {
        super();
    }

    /**
     * The only way outside this class to read MODE_ONE_TIME, since that constant is private.
     */
    public static final class Companion {

        public final int getTYPE_FRAME() {
            return GCardItem.TYPE_FRAME;
        }

        public final int getTYPE_STICKER() {
            return GCardItem.TYPE_STICKER;
        }

        public final int getMODE_FREE() {
            return GCardItem.MODE_FREE;
        }

        public final int getMODE_ONE_TIME() {
            return GCardItem.MODE_ONE_TIME;
        }

        private Companion() {
            super();
        }
    }
}
