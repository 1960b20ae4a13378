/*
 * Response payload pairing the notification list with an Operator that carries the page's start,
 * end and more values. Neither field is null-checked, and the no-arg constructor leaves both null.
 */
package galvinex.com.news.notification;

import galvinex.com.news.base.BaseResponse;

import java.util.List;

public final class NotificationData extends BaseResponse {
   private List<NotificationItem> list;
   private Operator operator;

   public NotificationData(List<NotificationItem> list, Operator operator) {
      super();
      this.list = list;
      this.operator = operator;
   }

   public final List<NotificationItem> getList() {
      return this.list;
   }

   public final Operator getOperator() {
      return this.operator;
   }

   public final void setList(List<NotificationItem> list) {
      this.list = list;
   }

   public final void setOperator(Operator operator) {
      this.operator = operator;
   }

   public NotificationData() {
      this((List)null, (Operator)null);
   }
}
