/*
 * Click handler that PollViewBinder puts on the whole poll view in full binds. A click passes only
 * the captured item, not the view, to PollItemListener.onItemClick.
 */
package galvinex.com.news.detail.impl.polls;

import android.view.View;

import galvinex.com.news.entity.v2.NewsItem;

final class ItemClickListener implements View.OnClickListener {
    final PollItemListener itemListener;
    final NewsItem item;

    @Override
    public final void onClick(View view) {
        this.itemListener.onItemClick(this.item);
    }

    ItemClickListener(PollItemListener pollItemListener, NewsItem newsItem) {
        this.itemListener = pollItemListener;
        this.item = newsItem;
    }
}
