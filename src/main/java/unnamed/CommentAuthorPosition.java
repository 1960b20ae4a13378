/*
 * Immutable pairing of a comment author with an integer position; both values are set in the
 * constructor and only read through the getters.
 */
package unnamed;

import galvinex.com.news.detail.comments.AbstractUser;

public final class CommentAuthorPosition {
    private final AbstractUser author;
    private final int position;

    public CommentAuthorPosition(AbstractUser authorP, int position) {
        this.author = authorP;
        this.position = position;
    }

    public final AbstractUser getAuthor() {
        return this.author;
    }

    public final int getPosition() {
        return this.position;
    }
}
