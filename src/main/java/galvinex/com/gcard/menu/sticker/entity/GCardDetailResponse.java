/*
 * Holds a card detail payload: a list of GCardContent sections, each with its own items, plus a
 * lastModifiedDate long. The no-argument constructor leaves contents null and the date 0, so
 * callers reading the list must handle null.
 */
package galvinex.com.gcard.menu.sticker.entity;

import java.util.List;

public final class GCardDetailResponse {

    private long lastModifiedDate;

    private List<GCardContent> contents;

    public final List<GCardContent> getContents() {
        return contents;
    }

    public final void setContents(List<GCardContent> contents) {
        this.contents = contents;
    }

    public final long getLastModifiedDate() {
        return lastModifiedDate;
    }

    public final void setLastModifiedDate(long lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public GCardDetailResponse(List<GCardContent> contents, long lastModifiedDate) {
        this.contents = contents;
        this.lastModifiedDate = lastModifiedDate;
    }

    public GCardDetailResponse() {
        this(null, 0L);
    }
}
