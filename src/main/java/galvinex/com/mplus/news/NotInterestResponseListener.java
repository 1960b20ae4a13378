/*
 * Ignores replies to NewsProvider.notInterest, so hiding an author or a post gives no feedback
 * whether or not the server accepted it.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.base.BaseResponse;

import unnamed.RemoteCallbacks;

final class NotInterestResponseListener<T> implements RemoteCallbacks.Listener<BaseResponse> {

  public static final NotInterestResponseListener INSTANCE = new NotInterestResponseListener();

  @Override
  public final void onResponse(BaseResponse response) {
  }

  NotInterestResponseListener() {
  }
}
