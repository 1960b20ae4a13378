/*
 * Click handler that PollViewBinder puts on a poll view's like group. Each click hands the clicked
 * view and the item captured at bind time to PollActionListener.onLike.
 */
package galvinex.com.news.detail.impl.polls;

import android.view.View;

import galvinex.com.news.entity.v2.NewsItem;

import kotlin.jvm.internal.Intrinsics;

final class LikeClickListener implements View.OnClickListener {
    final PollActionListener actionListener;
    final NewsItem item;

    @Override
    public final void onClick(View view) {
        PollActionListener pollActionListener = this.actionListener;
        // A null view throws here instead of reaching the listener.
        Intrinsics.checkExpressionValueIsNotNull(view, "it");
        pollActionListener.onLike(view, this.item);
    }

    LikeClickListener(PollActionListener pollActionListener, NewsItem newsItem) {
        this.actionListener = pollActionListener;
        this.item = newsItem;
    }
}
