/*
 * Per-comment counters of replies and likes. CommentAdapter shows only likeCount, and a comment
 * without stats is shown as 0.
 */
package galvinex.com.news.detail.comments;

public final class States {

    private int replyCount;
    private int likeCount;

    public final int getReplyCount() {
        return this.replyCount;
    }

    public final void setReplyCount(int func) {
        this.replyCount = func;
    }

    public final int getLikeCount() {
        return this.likeCount;
    }

    public final void setLikeCount(int func) {
        this.likeCount = func;
    }

}
