/*
 * Ignores replies to NewsProvider.share; the single stateless INSTANCE is reused for every share
 * request.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.base.BaseResponse;

import unnamed.RemoteCallbacks;

final class ShareResponseListener<T> implements RemoteCallbacks.Listener<BaseResponse> {

  public static final ShareResponseListener INSTANCE = new ShareResponseListener();

  @Override
  public final void onResponse(BaseResponse response) {
  }

  ShareResponseListener() {
  }
}
