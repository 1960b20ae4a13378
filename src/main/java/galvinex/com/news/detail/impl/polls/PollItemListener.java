/*
 * Callback for a click on a whole poll view, given that view's item.
 */
package galvinex.com.news.detail.impl.polls;

import galvinex.com.news.entity.v2.NewsItem;

public interface PollItemListener {
    void onItemClick(NewsItem newsItem);
}
