/*
 * On an unfollow reply with status 1, this updates the author's push topic, turns off the stored
 * notification setting and reports true. Any other status reports false with the server message.
 */
package galvinex.com.mplus.news;

import android.content.Context;

import csu.org.dependency.volley.DefaultApplication;

import galvinex.com.news.base.BaseResponse;
import galvinex.com.news.fcm.RegistrationIntentService;
import galvinex.com.news.provider.ActionCallback;

import unnamed.NewsLocalStore;
import unnamed.RemoteCallbacks;

final class UnfollowSuccessListener<T> implements RemoteCallbacks.Listener<BaseResponse> {

  @Override
  public final void onResponse(BaseResponse response) {
    if (response.status == 1) {
      Context context = (Context) DefaultApplication.getInstance();
      // The topic goes in the second argument and null in the third, the reverse of the order
      // SubscribeSuccessListener uses.
      RegistrationIntentService
          .enqueueTopicUpdate(context, "F-" + this.authorId,
              null);
      (new NewsLocalStore(context)).setNotificationEnabled(
          this.authorId, false);
      this.callback.onResult(true, "");
    } else {
      this.callback.onResult(false, response.msg);
    }

  }

  UnfollowSuccessListener(String authorId, ActionCallback callback) {
    this.authorId = authorId;
    this.callback = callback;
  }

  final String authorId;
  final ActionCallback callback;
}
