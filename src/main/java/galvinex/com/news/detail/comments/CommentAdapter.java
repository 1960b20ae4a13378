/*
 * Binds threaded comments to list rows and chooses one of four layouts from each item's view type.
 * convert fills a full comment row, with author, time, avatar, tags, content, like state and an
 * owner-only "more" button, or a loading or "more/previous" placeholder row. The like icon
 * reflects whether the local store holds the comment's id. highlight and convert share
 * highlightPosition to make one row blink once after it is rebound.
 */
package galvinex.com.news.detail.comments;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import galvinex.com.news.R;
import galvinex.com.news.components.TimeAgoFormatter;
import galvinex.com.news.list.ListItemVisibilityListener;

import java.util.List;

import unnamed.BaseMultiItemAdapter;
import unnamed.BaseViewHolder;
import unnamed.Analytics;
import kotlin.jvm.internal.Intrinsics;
import unnamed.NewsLocalStore;

public final class CommentAdapter extends BaseMultiItemAdapter<Comment, BaseViewHolder> implements ListItemVisibilityListener {

    /**
     * Queried with comment ids to choose between the liked and unliked icon.
     */
    private final NewsLocalStore storage;
    /**
     * The viewing user, which may be null. Its id or pgcId decides whether a row's "more" button
     * is shown.
     */
    private final AbstractUser user;
    /**
     * The layout position that should blink on its next bind, or -1 when no row should.
     */
    private int highlightPosition;

    public CommentAdapter(NewsLocalStore storage, AbstractUser user) {
        super();
        Intrinsics.checkParameterIsNotNull(storage, "storage");
        this.storage = storage;
        this.user = user;
        // Registers all six level-plus-type combinations. Both placeholder kinds share one layout
        // per level.
        this.addItemType(Comment.Companion.getParentLevel() + Comment.Companion.getNoneType(), R.layout.comment_item_layout);
        this.addItemType(Comment.Companion.getParentLevel() + Comment.Companion.getMoreType(), R.layout.comment_more_layout);
        this.addItemType(Comment.Companion.getParentLevel() + Comment.Companion.getPreviousType(), R.layout.comment_more_layout);
        this.addItemType(Comment.Companion.getChildLevel() + Comment.Companion.getNoneType(), R.layout.comment_reply_item_layout);
        this.addItemType(Comment.Companion.getChildLevel() + Comment.Companion.getMoreType(), R.layout.comment_more_child_layout);
        this.addItemType(Comment.Companion.getChildLevel() + Comment.Companion.getPreviousType(), R.layout.comment_more_child_layout);
        this.highlightPosition = -1;
    }

    @Override
    public void onItemHidden(int visiblePosition) {
        Analytics.log(TAG, "onDettached: " + visiblePosition);
    }

    @Override
    public void onItemVisible(int visiblePosition) {
        Analytics.log(TAG, "onAttached: " + visiblePosition);
    }

    // Prefixes the replied-to user's name when the reply is not addressed to the parent comment
    private final CharSequence buildContentText(Comment item) {
        // Compares the id of the nearest parent-level row at or above the item's position with the
        // item's rci. An item not found in the data (pos < 0) shows plain content.
        int pos = this.indexOf(item);
        // Walks upward until it reaches a parent-level row, but stops at index 0 even when that
        // row is not parent level.
        while (pos > 0 && ((Comment) this.getData().get(pos)).getLevel() != Comment.Companion.getParentLevel()) {
            pos--;
        }
        // For example, if the nearest parent row has id "c1" and this reply's rci is "c7", which
        // is a reply to another reply, the row reads "@Ann hello". When rci is "c1", only the
        // content is shown.
        if (pos >= 0 && !Intrinsics.areEqual((Object) ((Comment) this.getData().get(pos)).getId(), (Object) item.getRci()) && item.getReply() != null) {
            StringBuilder buildSpanned = new StringBuilder();
            buildSpanned.append("<font color=\"#14b397\">@");
            AbstractUser reply = item.getReply();
            if (reply == null) {
                Intrinsics.throwNpe();
            }

            // The name and the content are both HTML-encoded, so any markup typed by users is
            // displayed as text rather than parsed by Html.fromHtml.
            buildSpanned.append(TextUtils.htmlEncode(reply.getUserName()));
            buildSpanned.append(" </font>");
            buildSpanned.append(TextUtils.htmlEncode(item.getContent()));
            Spanned spanned = Html.fromHtml(buildSpanned.toString());
            Intrinsics.checkExpressionValueIsNotNull(spanned, "Html.fromHtml(\n         \u2026 </font>${item.content}\")");
            return (CharSequence) spanned;
        } else {
            return (CharSequence) item.getContent();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Comment item) {
        // When there is no holder the type is treated as 0, which selects the full-comment branch.
        // Every step there checks helper anyway.
        int viewType = helper != null ? helper.getItemViewType() : 0;
        // Removing the level leaves the row kind. 10 % 10 and 100 % 10 both give 0, a real
        // comment, while 12 and 102 both give 2, a "more" row.
        switch (viewType % 10) {
            case 0: {
                String userName = "";
                TextView userNameView;
                if (helper != null) {
                    userNameView = (TextView) helper.getView(R.id.comment_item_userName);
                } else {
                    userNameView = null;
                }

                if (userNameView != null) {
                    Context context = this.mContext;
                    Intrinsics.checkExpressionValueIsNotNull(context, "mContext");
                    // Parent rows get a wider limit for the author name than reply rows.
                    userNameView.setMaxWidth(context.getResources().getDimensionPixelSize(item != null && item.getLevel() == Comment.Companion.getParentLevel() ? R.dimen.author_max_width : R.dimen.author_max_width_child));
                }

                int viewId;
                if (helper != null) {
                    viewId = R.id.comment_item_userName;
                    AbstractUser owner;
                    if (item != null) {
                        owner = item.getOwner();
                    } else {
                        owner = null;
                    }

                    if (owner != null) {
                        String ownerName = owner.getUserName();
                        if (ownerName != null) {
                            userName = ownerName;
                        }
                    }

                    helper.setText(viewId, (CharSequence) userName);
                }

                if (helper != null) {
                    viewId = R.id.comment_item_time;
                    // A missing item is formatted from time 0.
                    String timeAgoText = TimeAgoFormatter.formatTimeAgo(this.mContext,
                            item != null ? item.getCreateTime() : 0L);
                    helper.setText(viewId, (CharSequence) timeAgoText);
                }

                if (helper != null) {
                    viewId = R.id.comment_item_logo;
                    AbstractUser pictureOwner;
                    if (item != null) {
                        pictureOwner = item.getOwner();
                    } else {
                        pictureOwner = null;
                    }

                    String picture;
                    if (pictureOwner != null) {
                        picture = pictureOwner.getPicture();
                    } else {
                        picture = null;
                    }

                    // The holder image is used as the avatar placeholder. With no owner, the URL
                    // passed is null.
                    helper.setImageUrl(viewId, picture, R.drawable.user_avatar_holder);
                }

                if (item != null) {
                    if (helper != null) {
                        viewId = R.id.comment_item_hot_tag;
                        boolean showHotTag;
                        // One tag covers both flags, so it shows when the comment is hot, pinned,
                        // or both.
                        if (!item.getHot() && !item.getTop()) {
                            showHotTag = false;
                        } else {
                            showHotTag = true;
                        }

                        helper.setVisible(viewId, showHotTag);
                    }

                    if (helper != null) {
                        helper.setVisible(R.id.comment_item_author_tag, item.getAuthor());
                    }
                }

                if (item != null && helper != null) {
                    helper.setText(R.id.comment_item_content, this.buildContentText(item));
                }

                if (helper != null) {
                    viewId = R.id.comment_item_more;
                    AbstractUser moreOwner;
                    if (item != null) {
                        moreOwner = item.getOwner();
                    } else {
                        moreOwner = null;
                    }

                    String ownerId = "";
                    if (moreOwner != null) {
                        String moreOwnerId = moreOwner.getUserId();
                        if (moreOwnerId != null) {
                            ownerId = moreOwnerId;
                        }
                    }

                    // A missing owner or owner id becomes "", so the button is shown only when the
                    // viewing user's id or pgcId matches that value.
                    helper.setVisible(viewId, this.isCurrentUser(ownerId));
                }

                if (helper != null) {
                    viewId = R.id.comment_item_like;
                    int likeCount;
                    if (item != null) {
                        // A comment without stats shows a like count of 0.
                        States stats = item.getStats();
                        if (stats != null) {
                            likeCount = stats.getLikeCount();
                        } else {
                            likeCount = 0;
                        }
                    } else {
                        likeCount = 0;
                    }

                    helper.setText(viewId, (CharSequence) String.valueOf(likeCount));
                }

                if (helper != null) {
                    viewId = R.id.comment_item_like_img;
                    NewsLocalStore store = this.storage;
                    String commentId = "";
                    if (item != null) {
                        String itemId = item.getId();
                        if (itemId != null) {
                            commentId = itemId;
                        }
                    }

                    // The stored comment ids act as the record of which comments were liked.
                    helper.setImageResource(viewId, store.hasComment(commentId) ? R.drawable.ic_news_liked : R.drawable.ic_news_like);
                }

                if (helper != null) {
                    // Only the like icon and the more button are reported as child clicks. The
                    // rest of the row is not.
                    helper.addOnClickListener(R.id.comment_item_like_img);
                }

                if (helper != null) {
                    helper.addOnClickListener(R.id.comment_item_more);
                }
                break;
            }

            default: {
                // Placeholder rows show a spinner while their page is loading. Otherwise they show
                // a label.
                if (item != null && item.isLoading()) {
                    if (helper != null) {
                        helper.setVisible(R.id.more_loading, true);
                    }

                    if (helper != null) {
                        helper.setText(R.id.more_text, R.string.loading);
                    }
                } else {
                    if (helper != null) {
                        helper.setVisible(R.id.more_loading, false);
                    }

                    if (helper != null) {
                        // Type 2 gets the "more comments" text and type 1 gets the "previous
                        // comments" text.
                        helper.setText(R.id.more_text, viewType % 10 == Comment.Companion.getMoreType() ? R.string.more_comment : R.string.previous_comment);
                    }
                }
            }
        }

        int highlight = this.highlightPosition;
        // Fades the row from 0 to 1 over 250 ms and repeats 6 times. Repeat mode 2 is
        // Animation.REVERSE, so the row fades in and out for 7 passes, about 1750 ms in total.
        if (helper != null && highlight == helper.getLayoutPosition()) {
            AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
            alpha.setDuration(250L);
            alpha.setRepeatCount(6);
            alpha.setRepeatMode(2);
            helper.itemView.startAnimation((Animation) alpha);
        }
    }

    /**
     * Matches either of the viewer's two identities. With no viewer, both comparisons are against
     * null, and a non-null userId never matches.
     */
    private final boolean isCurrentUser(String userId) {
        AbstractUser currentUser = this.user;
        String pgcId = null;
        if (!Intrinsics.areEqual((Object) (currentUser != null ? currentUser.getUserId() : null), (Object) userId)) {
            currentUser = this.user;
            if (currentUser != null) {
                pgcId = currentUser.getPgcId();
            }

            if (!Intrinsics.areEqual((Object) pgcId, (Object) userId)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void setNewData(List<Comment> data) {
        // refresh runs after the base class has taken the new list.
        super.setNewData(data);
        this.refresh();
    }

    /**
     * Only the bind triggered by notifyItemChanged within the 100 ms window sees the position and
     * blinks. A later rebind, such as one caused by scrolling back, sees -1 and does not blink.
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one.
     */
    public final void highlight(int position) {
        this.highlightPosition = position;
        this.notifyItemChanged(position);
        (new Handler()).postDelayed((Runnable) (new Runnable() {
            @Override
            public final void run() {
                // Clears the target so that the blink in convert happens only once.
                highlightPosition = -1;
            }
        }), 100L);
    }

}
