/*
 * Reports a failed unsubscribe request as false with a null message. The callback is used without
 * a null check, so it has to be set.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.provider.ActionCallback;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks;

final class UnsubscribeErrorListener implements RemoteCallbacks.ErrorListener {

  @Override
  public final void onErrorResponse(AuthorError error) {
    callback.onResult(false, null);
  }

  UnsubscribeErrorListener(ActionCallback callback) {
    this.callback = callback;
  }

  final ActionCallback callback;
}
