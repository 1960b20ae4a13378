/*
 * Reports a failed subscribe request as false with a null message. The callback is null when
 * NewsProvider.follow starts the subscription, and in that case the call is skipped.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.provider.ActionCallback;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks;

final class SubscribeErrorListener implements RemoteCallbacks.ErrorListener {

  @Override
  public final void onErrorResponse(AuthorError error) {
    ActionCallback callback = this.callback;
    if (callback != null) {
      callback.onResult(false, null);
    }

  }

  SubscribeErrorListener(ActionCallback callback) {
    this.callback = callback;
  }

  final ActionCallback callback;
}
