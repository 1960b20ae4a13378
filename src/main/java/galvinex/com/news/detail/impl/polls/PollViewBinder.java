/*
 * Fills one inflated poll view from a NewsItem through the shared static binder. The content part
 * clears the container and has a new PollsViewHelper draw the item with voting off. The text part
 * sets the title and the like, comment and share counts, picks the collect and like icons from the
 * local store, and sets click listeners only for the listeners that are given. PollPagerAdapter
 * uses mode 0 for fresh pages and mode 2 for cached ones.
 */
package galvinex.com.news.detail.impl.polls;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galvinex.com.news.R;
import galvinex.com.news.entity.INewsItem;
import galvinex.com.news.entity.v2.NewsItem;

import unnamed.NewsLocalStore;
import unnamed.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PollViewBinder {
    /**
     * Binder2 has no state, so this one instance serves every caller.
     */
    public static final Binder2 binder = new Binder2(null);

    public static final class Binder2 {
        private Binder2() {
        }

        /**
         * The marker is ignored; the static field builds the instance through this constructor
         * with null.
         */
        public Binder2(DefaultConstructorMarker marker) {
            this();
        }

        // mode 0 binds everything, 1 only the poll content, 2 only the text, counters and actions.
        public final void bind(View view, NewsItem newsItem, NewsLocalStore storage, PollActionListener actionListener, PollShareListener shareListener, PollItemListener itemListener, String source, int contentPosition, int mode) {
            // View, item, storage and source must be non-null; all three listeners may be null.
            Intrinsics.checkParameterIsNotNull(view, "view");
            Intrinsics.checkParameterIsNotNull(newsItem, "item");
            Intrinsics.checkParameterIsNotNull(storage, "storage");
            Intrinsics.checkParameterIsNotNull(source, "source");
            if (mode == 0 || mode == 1) {
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.feed_item_container);
                // Cleared first so that a rebind replaces the earlier poll content rather than
                // adding to it.
                linearLayout.removeAllViews();
                Intrinsics.checkExpressionValueIsNotNull(linearLayout, "container");
                PollsViewHelper helper = new PollsViewHelper(linearLayout, newsItem, source, contentPosition);
                helper.setVoting(false);
                helper.display(false);
            }
            if (mode == 0 || mode == 2) {
                View contentView = view.findViewById(R.id.feed_item_content);
                // Each of these lookups throws if the layout lacks the id.
                Intrinsics.checkExpressionValueIsNotNull(contentView, "view.findViewById<TextVi\u2026>(R.id.feed_item_content)");
                ((TextView) contentView).setText(newsItem.title);
                View likeCountView = view.findViewById(R.id.feed_like_count);
                Intrinsics.checkExpressionValueIsNotNull(likeCountView, "view.findViewById<TextView>(R.id.feed_like_count)");
                ((TextView) likeCountView).setText(String.valueOf(newsItem.getLikes()));
                View commentCountView = view.findViewById(R.id.feed_comment_count);
                Intrinsics.checkExpressionValueIsNotNull(commentCountView, "view.findViewById<TextVi\u2026(R.id.feed_comment_count)");
                ((TextView) commentCountView).setText(String.valueOf(newsItem.comments));
                View shareCountView = view.findViewById(R.id.feed_share_count);
                Intrinsics.checkExpressionValueIsNotNull(shareCountView, "view.findViewById<TextView>(R.id.feed_share_count)");
                ((TextView) shareCountView).setText(String.valueOf(newsItem.shares));
                ((ImageView) view.findViewById(R.id.feed_collect_icon)).setImageResource(storage.isCollected((INewsItem) newsItem) ? R.drawable.ic_news_collected : R.drawable.ic_news_collect);
                ImageView likeIcon = (ImageView) view.findViewById(R.id.feed_like_icon);
                String newsId = newsItem.getNewsId();
                Intrinsics.checkExpressionValueIsNotNull(newsId, "item.newsId");
                // Like state is looked up by the item's news id, which must be non-null.
                likeIcon.setImageResource(storage.isPostLiked(newsId) ? R.drawable.ic_news_liked : R.drawable.ic_news_like);
                // With no action listener, any click listeners set by an earlier bind stay on
                // these views.
                if (actionListener != null) {
                    ((LinearLayout) view.findViewById(R.id.feed_comment_group)).setOnClickListener(new CommentClickListener(actionListener, newsItem));
                    ((LinearLayout) view.findViewById(R.id.feed_like_group)).setOnClickListener(new LikeClickListener(actionListener, newsItem));
                    ((ImageView) view.findViewById(R.id.feed_collect_icon)).setOnClickListener(new CollectClickListener(actionListener, newsItem));
                }
                if (shareListener != null) {
                    ((LinearLayout) view.findViewById(R.id.feed_share_group)).setOnClickListener(new ShareClickListener(shareListener, newsItem));
                }
            }
            // Mode 2 leaves the whole-view listener from the earlier full bind in place.
            if (mode == 0 && itemListener != null) {
                view.setOnClickListener(new ItemClickListener(itemListener, newsItem));
            }
        }
    }
}
