/*
 * Models one row of a threaded comment list: a real comment, or a "more" or "previous" placeholder
 * that CommentData inserts around a block of replies. handleData walks the tree that was parsed
 * from a response. It has the reply list add its placeholders, links each reply back to this
 * comment as parent, hands the reply to addSubItem, and builds an owner user from plain name and
 * picture fields. getLevel and getItemType combine nesting depth with row kind into the view type
 * that CommentAdapter switches on. equals and hashCode depend only on id, and list removal relies
 * on that.
 */
package galvinex.com.news.detail.comments;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.Analytics;
import unnamed.BaseNode;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ListItem;

public final class Comment extends BaseNode<Comment> implements Serializable, ListItem {

    public static final Companion Companion = new Companion();
    /**
     * The view type is a level plus a type. Level 10 or 100 combined with type 0, 1 or 2 gives 10,
     * 11, 12, 100, 101 or 102, so type can always be recovered with % 10.
     */
    public static final int LEVEL_CHILD = 100;
    public static final int LEVEL_PARENT = 10;
    public static final int TYPE_MORE = 2;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_PREVIOUS = 1;
    private Comment parent;
    private int type;
    private String rci;
    private String id;
    private String content;
    private long createTime;
    private boolean blink;
    private boolean author;
    private boolean hot;
    private boolean top;
    private States stats;
    private AbstractUser owner;
    private AbstractUser reply;
    private CommentData replies;
    private boolean isLoading;
    private String name;
    private String picture;

    /**
     * A comment is child level when it has a parent, or when it names a user it replies to.
     * Otherwise it is parent level. For example, a top-level row with reply set is still rendered
     * as a child.
     */
    @Override
    public int getLevel() {
        return this.parent != null ? Comment.Companion.getChildLevel() : (this.reply == null ? Comment.Companion.getParentLevel() : Comment.Companion.getChildLevel());
    }

    @Override
    public int getItemType() {
        // For example, a "more" placeholder under a parent comment has level 100 and type 2,
        // giving 102.
        return this.getLevel() + this.type;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int func) {
        this.type = func;
    }

    public final Comment getParent() {
        return this.parent;
    }

    public final void setParent(Comment func) {
        this.parent = func;
    }

    public final String getRci() {
        return this.rci;
    }

    public final void setRci(String func) {
        Intrinsics.checkParameterIsNotNull(func, "<set-?>");
        this.rci = func;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String func) {
        Intrinsics.checkParameterIsNotNull(func, "<set-?>");
        this.id = func;
    }

    public final String getContent() {
        return this.content;
    }

    public final void setContent(String func) {
        Intrinsics.checkParameterIsNotNull(func, "<set-?>");
        this.content = func;
    }

    public final long getCreateTime() {
        return this.createTime;
    }

    public final void setCreateTime(long func) {
        this.createTime = func;
    }

    public final boolean getBlink() {
        return this.blink;
    }

    public final void setBlink(boolean func) {
        this.blink = func;
    }

    public final boolean getAuthor() {
        return this.author;
    }

    public final void setAuthor(boolean func) {
        this.author = func;
    }

    public final boolean getHot() {
        return this.hot;
    }

    public final void setHot(boolean func) {
        this.hot = func;
    }

    public final boolean getTop() {
        return this.top;
    }

    public final void setTop(boolean func) {
        this.top = func;
    }

    public final States getStats() {
        return this.stats;
    }

    public final void setStats(States func) {
        this.stats = func;
    }

    public final AbstractUser getOwner() {
        return this.owner;
    }

    public final void setOwner(AbstractUser func) {
        this.owner = func;
    }

    public final AbstractUser getReply() {
        return this.reply;
    }

    public final void setReply(AbstractUser func) {
        this.reply = func;
    }

    public final CommentData getReplies() {
        return this.replies;
    }

    public final void setReplies(CommentData func) {
        this.replies = func;
    }

    public final boolean isLoading() {
        return this.isLoading;
    }

    public final void setLoading(boolean func) {
        this.isLoading = func;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String func) {
        Intrinsics.checkParameterIsNotNull(func, "<set-?>");
        this.name = func;
    }

    public final String getPicture() {
        return this.picture;
    }

    public final void setPicture(String func) {
        Intrinsics.checkParameterIsNotNull(func, "<set-?>");
        this.picture = func;
    }


    /**
     * Every string starts as "" rather than null, which keeps hashCode, name.length() and the
     * adapter's text lookups from failing on a fresh instance.
     */
    public Comment() {
        this.type = Comment.Companion.getNoneType();
        this.rci = "";
        this.id = "";
        this.content = "";
        this.name = "";
        this.picture = "";
    }

    public Comment(int type, Comment parent, long createTime) {
        this();
        this.type = type;
        this.parent = parent;
        this.createTime = createTime;
        this.id = "parent://" + (parent != null ? parent.id : null) + "/type=" + type;
    }

    /**
     * CommentData.handleData must run first. It inserts the placeholders and recurses into every
     * reply, so the loop below also links the new placeholders to this comment.
     */
    public final void handleData() {
        CommentData commentData = this.replies;
        if (commentData != null) {
            commentData.handleData((Comment) this);
        }
        if (this.replies != null) {
            CommentData commentData1 = this.replies;
            if (commentData1 == null) {
                Intrinsics.throwNpe();
            }
            if (commentData1.getList() != null) {
                CommentData commentData2 = this.replies;
                if (commentData2 == null) {
                    Intrinsics.throwNpe();
                }
                ArrayList<Comment> list = commentData2.getList();
                if (list == null) {
                    Intrinsics.throwNpe();
                }
                Iterator<Comment> iterator = list.iterator();

                while (iterator.hasNext()) {
                    Comment comment = iterator.next();
                    // Setting parent moves the reply to child level in getLevel before it is
                    // passed to addSubItem.
                    comment.parent = this;
                    Analytics.log("COMMENTS", "parent: " + this.content + " add-> " + comment.content);
                    this.addSubItem(comment);
                }
            }
        }

        // Build an owner from the plain name and picture when none was supplied
        if (this.owner == null && this.name.length() > 0) {
            // The owner built here keeps id "" from the no-arg constructor. Only its name and
            // picture come from this comment.
            this.owner = new AbstractUser();
            AbstractUser ownerUser = this.owner;
            if (ownerUser == null) {
                Intrinsics.throwNpe();
            }

            ownerUser.setName(this.name);
            ownerUser = this.owner;
            if (ownerUser == null) {
                Intrinsics.throwNpe();
            }

            ownerUser.setPicture(this.picture);
        }
    }

    /**
     * Removes this comment from its parent's replies list and returns whether anything was
     * removed. The result is false when there is no parent, the parent has no replies, or the list
     * is null. Removal matches on id through equals.
     */
    public final boolean removeSelfInParent() {
        if (this.parent != null) {
            CommentData commentData = this.parent.replies;
            if (commentData == null) {
                return false;
            }
            ArrayList list = commentData.getList();
            if (list == null) {
                return false;
            }
            return list.remove(this);
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(Object other) {
        // Only ids are compared, so a placeholder rebuilt with the same parent and type matches
        // the old one.
        return (other != null ? other instanceof Comment : true) && Intrinsics.areEqual((Object) (other != null ? ((Comment) other).id : null), (Object) this.id);
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    public static final class Companion {

        /**
         * Exposes the level and type constants. The adapter adds them together to register its
         * view types.
         */
        public final int getParentLevel() {
            return Comment.LEVEL_PARENT;
        }

        public final int getChildLevel() {
            return Comment.LEVEL_CHILD;
        }

        public final int getNoneType() {
            return Comment.TYPE_NONE;
        }

        public final int getPreviousType() {
            return Comment.TYPE_PREVIOUS;
        }

        public final int getMoreType() {
            return Comment.TYPE_MORE;
        }

        private Companion() {
        }

    }
}
