/*
 * Delivers the result of a notification fetch: an error message or a list of items.
 */
package galvinex.com.news.notification;

import java.util.List;

public abstract interface NotificationCallback
{
  public abstract void onError(String paramString);
  
  public abstract void onSuccess(List<NotificationItem> paramList);
}
