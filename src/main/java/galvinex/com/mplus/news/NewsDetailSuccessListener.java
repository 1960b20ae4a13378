/*
 * Handles a parsed post-detail reply from NewsProvider.getNewsDetail and passes its data to the
 * same callback that NewsDetailErrorListener reports to.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.entity.NewsDetailInfo;
import galvinex.com.news.provider.NewsDetailCallback;

import unnamed.RemoteCallbacks;

final class NewsDetailSuccessListener<T> implements RemoteCallbacks.Listener<NewsDetailResponse> {

  @Override
  public final void onResponse(NewsDetailResponse response) {
    NewsDetailInfo data = response.data;
    // A reply that parsed but carries no data counts as a failure, so the callback gets the same
    // onFailure as for a network error.
    if (data != null) {
      listener.onSuccess(data);
    } else {
      listener.onFailure();
    }
  }

  NewsDetailSuccessListener(NewsDetailCallback listener) {
    this.listener = listener;
  }

  final NewsDetailCallback listener;
}
