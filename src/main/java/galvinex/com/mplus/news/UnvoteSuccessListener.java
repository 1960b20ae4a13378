/*
 * Reports every unvote reply that arrives as true with an empty message, without reading its
 * status.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.base.BaseResponse;
import galvinex.com.news.provider.ActionCallback;

import unnamed.RemoteCallbacks;

final class UnvoteSuccessListener<T> implements RemoteCallbacks.Listener<BaseResponse> {

  @Override
  public final void onResponse(BaseResponse response) {
    callback.onResult(true, "");
  }

  UnvoteSuccessListener(ActionCallback callback) {
    this.callback = callback;
  }

  final ActionCallback callback;
}
