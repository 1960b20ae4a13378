/*
 * Completes a notification subscription once the server returns status 1. It asks
 * RegistrationIntentService to add the author's push topic, records the setting in NewsLocalStore
 * and posts a CommentAuthorIndex event on the default EventBus. Only then does it call back. Any
 * other status reports false with the server message.
 */
package galvinex.com.mplus.news;

import android.content.Context;

import csu.org.dependency.volley.DefaultApplication;

import galvinex.com.news.base.BaseResponse;
import galvinex.com.news.detail.comments.AbstractUser;
import galvinex.com.news.fcm.RegistrationIntentService;
import galvinex.com.news.provider.ActionCallback;

import org.greenrobot.eventbus.EventBus;

import unnamed.CommentAuthorIndex;
import unnamed.NewsLocalStore;
import unnamed.RemoteCallbacks;
import unnamed.ViewTypes;

final class SubscribeSuccessListener<T> implements RemoteCallbacks.Listener<BaseResponse> {

  @Override
  public final void onResponse(BaseResponse response) {
    if (response.status == 1) {
      // "F-" prefixes the push topic of a followed author
      RegistrationIntentService.enqueueTopicUpdate(
          (Context) DefaultApplication.getInstance(), null, "F-" + this.authorId);
      this.store.setNotificationEnabled(this.authorId, true);
      // The event carries a bare AbstractUser with only its id set, paired with ViewTypes type
      // zero.
      AbstractUser user = new AbstractUser();
      user.setId(this.authorId);
      EventBus.getDefault().post(new CommentAuthorIndex(user,
          ViewTypes.Companion.getTypeZero()));
      ActionCallback callback = this.callback;
      // A null callback comes from the subscription that follow starts on its own; the local
      // effects above still happen.
      if (callback != null) {
        callback.onResult(true, "");
      }
    } else {
      ActionCallback callback = this.callback;
      if (callback != null) {
        callback.onResult(false, response.msg);
      }
    }

  }

  SubscribeSuccessListener(String authorId, NewsLocalStore store, ActionCallback callback) {
    this.authorId = authorId;
    this.store = store;
    this.callback = callback;
  }

  final String authorId;
  final NewsLocalStore store;
  final ActionCallback callback;
}
