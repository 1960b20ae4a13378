/*
 * Reports a failed unvote request as false with an empty message, where the follow-related error
 * listeners pass null.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.provider.ActionCallback;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks;

final class UnvoteErrorListener implements RemoteCallbacks.ErrorListener {

  @Override
  public final void onErrorResponse(AuthorError error) {
    callback.onResult(false, "");
  }

  UnvoteErrorListener(ActionCallback callback) {
    this.callback = callback;
  }

  final ActionCallback callback;
}
