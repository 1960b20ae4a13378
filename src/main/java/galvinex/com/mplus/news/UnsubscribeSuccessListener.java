/*
 * Completes an unsubscribe once the server returns status 1. It passes the author's topic to
 * RegistrationIntentService in the same slot that UnfollowSuccessListener uses, marks
 * notifications off in the given NewsLocalStore and gives the callback true. Other statuses give
 * false with the server message.
 */
package galvinex.com.mplus.news;

import android.content.Context;

import csu.org.dependency.volley.DefaultApplication;

import galvinex.com.news.base.BaseResponse;
import galvinex.com.news.fcm.RegistrationIntentService;
import galvinex.com.news.provider.ActionCallback;

import unnamed.NewsLocalStore;
import unnamed.RemoteCallbacks;

final class UnsubscribeSuccessListener<T> implements RemoteCallbacks.Listener<BaseResponse> {

  @Override
  public final void onResponse(BaseResponse response) {
    if (response.status == 1) {
      RegistrationIntentService
          .enqueueTopicUpdate((Context) DefaultApplication.getInstance(),
              "F-" + this.authorId, null);
      // The local setting changes only after the server confirms, so a failed reply leaves it
      // unchanged.
      this.store.setNotificationEnabled(this.authorId, false);
      this.callback.onResult(true, "");
    } else {
      this.callback.onResult(false, response.msg);
    }

  }

  UnsubscribeSuccessListener(String authorId, NewsLocalStore store, ActionCallback callback) {
    this.authorId = authorId;
    this.store = store;
    this.callback = callback;
  }

  final String authorId;
  final NewsLocalStore store;
  final ActionCallback callback;
}
