/*
 * Callbacks for a poll view's comment, like and collect controls, each given the clicked view and
 * its item.
 */
package galvinex.com.news.detail.impl.polls;

import android.view.View;

import galvinex.com.news.entity.v2.NewsItem;

public interface PollActionListener {
    void onComment(View view, NewsItem newsItem);

    void onLike(View view, NewsItem newsItem);

    void onCollect(View view, NewsItem newsItem);
}
