/*
 * Reports a failed news-list request from NewsProvider.getNews to the NewsListCallback as
 * onFailure; the same callback also gets onFailure when a reply cannot be parsed.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.provider.NewsListCallback;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks;

final class NewsListErrorListener implements RemoteCallbacks.ErrorListener {

  @Override
  public final void onErrorResponse(AuthorError error) {
    listener.onFailure();
  }

  NewsListErrorListener(NewsListCallback listener) {
    this.listener = listener;
  }

  final NewsListCallback listener;
}
