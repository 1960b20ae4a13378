/*
 * Reports a failed post-detail request from NewsProvider.getNewsDetail to the NewsDetailCallback
 * as onFailure, without passing on the error itself.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.provider.NewsDetailCallback;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks;

final class NewsDetailErrorListener implements RemoteCallbacks.ErrorListener {

  @Override
  public final void onErrorResponse(AuthorError error) {
    listener.onFailure();
  }

  NewsDetailErrorListener(NewsDetailCallback listener) {
    this.listener = listener;
  }

  final NewsDetailCallback listener;
}
