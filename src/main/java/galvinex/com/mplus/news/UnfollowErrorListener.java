/*
 * Reports a failed unfollow request as false with a null message; the stored notification setting
 * and the push topic stay as they were.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.provider.ActionCallback;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks;

final class UnfollowErrorListener implements RemoteCallbacks.ErrorListener {

  @Override
  public final void onErrorResponse(AuthorError error) {
    callback.onResult(false, null);
  }

  UnfollowErrorListener(ActionCallback callback) {
    this.callback = callback;
  }

  final ActionCallback callback;
}
