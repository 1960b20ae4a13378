/*
 * Callback for a poll view's share control, given the clicked view and its item.
 */
package galvinex.com.news.detail.impl.polls;

import android.view.View;

import galvinex.com.news.entity.v2.NewsItem;

public interface PollShareListener {
    void onShare(View view, NewsItem newsItem);
}
