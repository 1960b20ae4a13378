/*
 * Handles a notification reply. It stores the operator's end value as the session token, which
 * NewsProvider.getNotification sends as the next timestamp. It then tags each item as type 1 and
 * passes either the list or the server message to the callback.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.notification.NotificationCallback;
import galvinex.com.news.notification.NotificationData;
import galvinex.com.news.notification.NotificationItem;
import galvinex.com.news.notification.NotificationResponse;
import galvinex.com.news.notification.Operator;
import galvinex.com.news.provider.UserSession;

import java.util.ArrayList;
import java.util.List;

import unnamed.RemoteCallbacks;

final class NotificationSuccessListener<T> implements RemoteCallbacks.Listener<NotificationResponse> {

  @Override
  public final void onResponse(NotificationResponse response) {
    NotificationData data = response.getData();
    Operator operator = data != null ? data.getOperator() : null;
    // The token is written before the status check, so it moves on even for a failed status;
    // without an operator it becomes empty.
    this.session.setToken(operator != null ? String.valueOf(operator.getEnd()) : "");
    if (response.status == 1) {
      NotificationData listData = response.getData();
      List<NotificationItem> list = listData != null ? listData.getList() : null;
      if (list != null) {
        // Items are changed in place, so the callback receives the same objects with their type
        // set to 1.
        for (NotificationItem item : list) {
          item.setType(1);
        }

        this.callback.onSuccess(list);
      } else {
        // A success with no list still reports success, with an empty list.
        this.callback.onSuccess(new ArrayList<NotificationItem>());
      }
    } else {
      String msg = response.msg;
      // Any status other than 1 becomes an error, with an empty string when the server sent no
      // message.
      this.callback.onError(msg != null ? msg : "");
    }

  }

  NotificationSuccessListener(UserSession session, NotificationCallback callback) {
    this.session = session;
    this.callback = callback;
  }

  final UserSession session;
  final NotificationCallback callback;
}
