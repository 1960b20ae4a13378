/*
 * Holds one page of comments or replies along with the paging Operator that came with it.
 * handleData is called from Comment.handleData, or directly for the top level. It places a "more"
 * placeholder at the end and a "previous" placeholder at the start of a non-empty list, based on
 * the operator's flags. It then recurses into every entry so that nested replies are prepared the
 * same way.
 */
package galvinex.com.news.detail.comments;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class CommentData {

    private ArrayList<Comment> list;
    private Operator operator;

    public final ArrayList<Comment> getList() {
        return this.list;
    }

    public final void setList(ArrayList<Comment> func) {
        this.list = func;
    }

    public final Operator getOperator() {
        return this.operator;
    }

    public final void setOperator(Operator func) {
        this.operator = func;
    }

    public final void handleData(Comment parent) {
        // A null or empty list gets no placeholders, even when the operator reports more pages.
        if (this.list != null) {
            ArrayList<Comment> comment = this.list;
            if (comment == null) {
                Intrinsics.throwNpe();
            }

            if (!comment.isEmpty()) {
                // Append a "more" placeholder at the end
                if (this.operator != null && this.operator.getMore()) {
                    comment = this.list;
                    if (comment == null) {
                        Intrinsics.throwNpe();
                    }

                    // Adds at index size, which is the end of the list. The placeholder's
                    // createTime is the operator's end value.
                    int size = this.list.size();
                    int type = Comment.Companion.getMoreType();
                    Operator operator = this.operator;
                    if (operator == null) {
                        Intrinsics.throwNpe();
                    }

                    long time = operator.getEnd();
                    Comment item = new Comment(type, parent, time);
                    comment.add(size, item);
                }

                // Insert a "previous" placeholder at the start
                if (this.operator != null && this.operator.getPrevious()) {
                    comment = this.list;
                    if (comment == null) {
                        Intrinsics.throwNpe();
                    }

                    int type = Comment.Companion.getPreviousType();
                    Operator operator = this.operator;
                    if (operator == null) {
                        Intrinsics.throwNpe();
                    }

                    long time = operator.getStart();
                    Comment item = new Comment(type, parent, time);
                    comment.add(0, item);
                }

                comment = this.list;
                if (comment == null) {
                    Intrinsics.throwNpe();
                }

                Iterator<Comment> iterator = comment.iterator();

                // Placeholders are processed as well. They have no replies and an empty name, so
                // nothing happens for them.
                while (iterator.hasNext()) {
                    Comment item = iterator.next();
                    item.handleData();
                }
            }
        }

    }
}
