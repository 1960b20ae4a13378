/*
 * Groups a list of GCardItem entries under one integer type, as one section of a
 * GCardDetailResponse. The no-argument constructor leaves the list null and the type 0, so readers
 * must check for null.
 */
package galvinex.com.gcard.menu.sticker.entity;

import java.util.List;

public final class GCardContent {

    private List<GCardItem> contents;

    private int type;

    public final List<GCardItem> getContents() {
        return contents;
    }

    public final void setContents(List<GCardItem> contents) {
        this.contents = contents;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public GCardContent(List<GCardItem> contents, int type) {
        this.contents = contents;
        this.type = type;
    }

    public GCardContent() {
        this(null, 0);
    }
}
