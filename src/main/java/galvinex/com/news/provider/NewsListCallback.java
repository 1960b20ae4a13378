/*
 * Receives one page of news items and the id for the next page, with the current user and
 * subscribers, or a failure signal.
 */
package galvinex.com.news.provider;

import galvinex.com.news.detail.comments.AbstractUser;
import galvinex.com.news.entity.v2.NewsItem;

import java.util.List;

public interface NewsListCallback {

	void onSuccess(List<NewsItem> newsList, String nextPageId,
                   AbstractUser currentUser, List<AbstractUser> subscribers);

	void onFailure();
}
