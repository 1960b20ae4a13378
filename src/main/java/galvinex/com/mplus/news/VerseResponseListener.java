/*
 * Ignores replies to NewsProvider.verse; one stateless INSTANCE serves every verse-click request.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.base.BaseResponse;

import unnamed.RemoteCallbacks;

final class VerseResponseListener<T> implements RemoteCallbacks.Listener<BaseResponse> {

  public static final VerseResponseListener INSTANCE = new VerseResponseListener();

  @Override
  public final void onResponse(BaseResponse response) {
  }

  VerseResponseListener() {
  }
}
