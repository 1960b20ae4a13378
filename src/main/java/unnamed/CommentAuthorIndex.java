/*
 * Immutable pairing of a comment author with an integer index; both values are set in the
 * constructor and only read afterwards.
 */
package unnamed;

import galvinex.com.news.detail.comments.AbstractUser;

public final class CommentAuthorIndex {
    private final AbstractUser author;
    private final int index;

    public CommentAuthorIndex(AbstractUser authorP, int index) {
        this.author = authorP;
        this.index = index;
    }

    public final AbstractUser getAuthor() {
        return this.author;
    }

    public final int getIndex() {
        return this.index;
    }
}
