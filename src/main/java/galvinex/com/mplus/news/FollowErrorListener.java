/*
 * Turns a failed follow request into a false result with a null message on the caller's
 * ActionCallback.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.provider.ActionCallback;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks;

final class FollowErrorListener implements RemoteCallbacks.ErrorListener {

  @Override
  public final void onErrorResponse(AuthorError error) {
    callback.onResult(false, null);
  }

  FollowErrorListener(ActionCallback callback) {
    this.callback = callback;
  }

  /**
   * This is called in onErrorResponse without a null check, so it has to be set.
   */
  final ActionCallback callback;
}
