/*
 * Reports a failed notification request from NewsProvider.getNotification to the
 * NotificationCallback as a localized error text.
 */
package galvinex.com.mplus.news;

import csu.org.dependency.volley.DefaultApplication;

import galvinex.com.mplus.R;
import galvinex.com.news.notification.NotificationCallback;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks;

final class NotificationErrorListener implements RemoteCallbacks.ErrorListener {

  @Override
  public final void onErrorResponse(AuthorError error) {
    NotificationCallback callback = this.listener;
    // The AuthorError is not passed on; the callback gets the app's generic R.string.error text
    // instead.
    String message = DefaultApplication.getInstance().getString(R.string.error);
    callback.onError(message);
  }

  NotificationErrorListener(NotificationCallback listener) {
    this.listener = listener;
  }

  final NotificationCallback listener;
}
