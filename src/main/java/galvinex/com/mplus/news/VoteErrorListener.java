/*
 * Reports a failed vote request as false with an empty message, the same way UnvoteErrorListener
 * does.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.provider.ActionCallback;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks;

final class VoteErrorListener implements RemoteCallbacks.ErrorListener {

  @Override
  public final void onErrorResponse(AuthorError error) {
    callback.onResult(false, "");
  }

  VoteErrorListener(ActionCallback callback) {
    this.callback = callback;
  }

  final ActionCallback callback;
}
