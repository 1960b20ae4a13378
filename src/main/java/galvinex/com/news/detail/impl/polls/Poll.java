/*
 * Serializable holder for one poll option: an index, a caption, an image URL and a vote number.
 * Caption and image URL start as empty strings and their setters throw on null, so their getters
 * never return null. Index and vote start at zero.
 */
package galvinex.com.news.detail.impl.polls;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Poll implements Serializable {
    private String caption = "";
    private int index;
    private String imageUrl = "";
    private int vote;

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final String getCaption() {
        return this.caption;
    }

    public final void setCaption(String caption) {
        Intrinsics.checkParameterIsNotNull(caption, "<set-?>");
        this.caption = caption;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        Intrinsics.checkParameterIsNotNull(imageUrl, "<set-?>");
        this.imageUrl = imageUrl;
    }

    public final int getVote() {
        return this.vote;
    }

    public final void setVote(int vote) {
        this.vote = vote;
    }
}
