/*
 * Click handler that PollViewBinder puts on a poll view's share group. Each click hands the
 * clicked view and the item captured at bind time to PollShareListener.onShare.
 */
package galvinex.com.news.detail.impl.polls;

import android.view.View;

import galvinex.com.news.entity.v2.NewsItem;

import kotlin.jvm.internal.Intrinsics;

final class ShareClickListener implements View.OnClickListener {
    final PollShareListener shareListener;
    final NewsItem item;

    @Override
    public final void onClick(View view) {
        PollShareListener pollShareListener = this.shareListener;
        // A null view throws here instead of reaching the listener.
        Intrinsics.checkExpressionValueIsNotNull(view, "it");
        pollShareListener.onShare(view, this.item);
    }

    ShareClickListener(PollShareListener pollShareListener, NewsItem newsItem) {
        this.shareListener = pollShareListener;
        this.item = newsItem;
    }
}
