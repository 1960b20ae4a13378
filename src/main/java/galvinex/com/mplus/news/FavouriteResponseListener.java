/*
 * Ignores replies to NewsProvider.favourite requests; because it holds no state, the one shared
 * INSTANCE serves every call.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.base.BaseResponse;

import unnamed.RemoteCallbacks;

final class FavouriteResponseListener<T> implements RemoteCallbacks.Listener<BaseResponse> {

  public static final FavouriteResponseListener INSTANCE = new FavouriteResponseListener();

  @Override
  public final void onResponse(BaseResponse response) {
  }

  FavouriteResponseListener() {
  }
}
