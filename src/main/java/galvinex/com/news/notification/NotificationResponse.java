/*
 * Wraps a NotificationData as the data field of a BaseResponse. data is not null-checked and the
 * no-arg constructor leaves it null.
 */
package galvinex.com.news.notification;

import galvinex.com.news.base.BaseResponse;

public final class NotificationResponse extends BaseResponse {
   private NotificationData data;

   public NotificationResponse(NotificationData data) {
      super();
      this.data = data;
   }

   public final NotificationData getData() {
      return this.data;
   }

   public final void setData(NotificationData data) {
      this.data = data;
   }

   public NotificationResponse() {
      this((NotificationData)null);
   }
}
