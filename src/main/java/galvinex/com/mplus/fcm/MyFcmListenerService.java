/*
 * Receives Firebase data messages and turns each into a system notification whose tap opens the
 * matching screen. onMessageReceived reads event and msgId from the JSON in the "ie_key" field and
 * dispatches on event. Each handler reports the push through ApiClient, builds an Intent and wraps
 * it in a PendingIntent, then passes it with an AlertObject to postNotification. Notification ids
 * double as PendingIntent request codes, so a later push with the same id replaces the earlier
 * notification and its extras.
 */
package galvinex.com.mplus.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import common.network.ApiClient;

import csu.org.dependency.volley.GsonFactory;

import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.R;
import galvinex.com.mplus.splash.SplashActivity;
import galvinex.com.news.components.StringUtils;
import galvinex.com.news.detail.BaseNewsDetailFragment;
import galvinex.com.news.detail.comments.BaseCommentNewsDetailFragment;
import galvinex.com.news.entity.v2.DailyVerse;
import galvinex.com.news.entity.v2.NewsItem;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NewsDetailLauncher;
import unnamed.NewsLocalStore;
import unnamed.NotificationHelper;

public class MyFcmListenerService extends FirebaseMessagingService {
    
    /**
     * Every exception is caught and printed, so a bad message yields no notification instead of
     * stopping the service. This covers a malformed ie_key, a missing event or msgId (getString
     * throws JSONException) and any failure inside a handler.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        try {
            logDebug("onMessageReceived, yeah: ");
            // Logs every data pair before any parsing is done.
            for (String key : data.keySet()) {
                logDebug(key + ", " + data.get(key));
            }
            logDebug(message.getFrom());

            String ie_key = data.get("ie_key");
            JSONObject ieObject = new JSONObject(ie_key);
            String event = ieObject.getString("event");
            String msgId = ieObject.getString("msgId");
            // An event that matches none of the four names is dropped, with no report sent to the
            // server.
            if (StringUtils.equalsNullSafe(event, "POST-PUBLISH")) {
                handlePostPublish(msgId, event, data);
            } else if (StringUtils.equalsNullSafe(event, "POST-RECOMMEND")) {
                handlePostRecommend(msgId, event, data);
            } else if (StringUtils.equalsNullSafe(event, "COMMENT")) {
                handleCommentEvent(msgId, event, data);
            } else if (StringUtils.equalsNullSafe(event, "COMMENTS")) {
                handleCommentsEvent(msgId, event, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A multi-comment push opens the homepage on its default tab rather than a post.
     * getNotificationType has no case for "COMMENTS", so the type passed is "not_set".
     */
    private void handleCommentsEvent(String msgId, String event, Map<String, String> data) {
        new ApiClient().reportPushReceivedAndDisplay(msgId, event, "");
        Intent intent = SplashActivity.createTabIntent(this, getNotificationType(event), HomepageActivity.Companion.getDefaultTab());
        intent.putExtra("msgId", msgId);
        intent.putExtra("event", event);

        // msgId.hashCode() is both the request code and the notification id, so each message gets
        // its own entry and a repeated msgId updates that entry.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, msgId.hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String notiMessage = data.get("alert");
        AlertObject alert = GsonFactory.create2().fromJson(notiMessage, AlertObject.class);

        postNotification(msgId.hashCode(), alert, pendingIntent, null);
    }

    private void handleCommentEvent(String msgId, String event, Map<String, String> data) {
        String postId = data.get("postId");
        // Without a commentId nothing happens, and not even a received report is sent.
        boolean hasCommentId = data.containsKey("commentId");
        if (hasCommentId) {
            String commentId = data.get("commentId");
            String notiMessage = data.get("alert");
            AlertObject alert = GsonFactory.create2().fromJson(notiMessage, AlertObject.class);
            NewsItem item = new NewsItem();
            item.id = postId;
            // Display codes differ by source: 11 for a published post, 12 for a recommended one
            // and 14 for a comment.
            item.display = 14;
            new ApiClient().reportPushReceivedAndDisplay(msgId, event, commentId);
            showNewsItem(msgId, event, item, commentId, alert);
        }
    }

    /**
     * Shows at most one notification: the first post in "posts" that NewsLocalStore has not marked
     * read, after which it returns. If every post is read or the JSON fails, it falls through and
     * reports the push as received only, with an empty id.
     */
    private void handlePostRecommend(String msgId, String event, Map<String, String> data) {
        try {
            JSONArray array = new JSONArray(data.get("posts"));
            NewsLocalStore news = new NewsLocalStore(this);
            for (int i = 0; i < array.length(); ++i) {
                JSONObject object = array.getJSONObject(i);
                String postId = object.getString("id");
                if (!news.hasRead(postId)){
                    AlertObject alert = new AlertObject();
                    alert.title = object.getString("title");
                    alert.body = object.getString("brief");

                    NewsItem item = new NewsItem();
                    item.id = postId;
                    item.type = object.getInt("type");
                    item.subType = object.getInt("subType");
                    item.display = 12;
                    new ApiClient().reportPushReceivedAndDisplay(msgId, event, postId);
                    showNewsItem(msgId, event, item, null, alert);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ApiClient().reportPushReceived(msgId, event, "");
    }

    /**
     * The received-and-displayed report uses the post id even when the message carries a
     * dailyVerse and the verse screen is shown instead.
     */
    private void handlePostPublish(String msgId, String event, Map<String, String> data) {
        String notiMessage = data.get("alert");
        AlertObject alert = GsonFactory.create2().fromJson(notiMessage, AlertObject.class);

        String id = data.get("id");
        NewsItem item = new NewsItem();
        item.id = id;
        try {
            // A missing or non-numeric type or subType leaves that field at its default and
            // processing goes on. parseInt(null) also throws NumberFormatException.
            item.type = Integer.parseInt(data.get("type"));
            item.subType = Integer.parseInt(data.get("subType"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        item.display = 11;
        new ApiClient().reportPushReceivedAndDisplay(msgId, event, id);
        if (data.containsKey("dailyVerse")) {
            DailyVerse dv = GsonFactory.create2().fromJson(data.get("dailyVerse"), DailyVerse.class);
            showDailyVerse(msgId, event, dv, alert);
        } else {
            showNewsItem(msgId, event, item, null, alert);
        }
    }

    /**
     * Maps an event to the notification type passed to SplashActivity; "COMMENTS" and any other
     * event give "not_set". event must be non-null, because a switch on a null String throws.
     */
    private String getNotificationType(String event) {
        switch (event) {
            case "POST-PUBLISH":
                return "push_notification_followed_post";
            case "POST-RECOMMEND":
                return "push_notification_suggested_post";
            case "COMMENT":
                return "push_notification_comment";
        }
        return "not_set";
    }

    private void showDailyVerse(String msgId, String event, DailyVerse dailyVerse, AlertObject alert) {
        Intent intent = DailyVerseIntents.buildDailyVerseIntent(this, msgId, event, getNotificationType(event), dailyVerse);
        // setFlags replaces any flags already on the intent, leaving only FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Id 100 is fixed for both the request code and the notification, so each daily verse
        // replaces the previous one. FLAG_UPDATE_CURRENT swaps in the new extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 100,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        postNotification(100, alert, pendingIntent, null);
    }

    /**
     * Opens the post detail screen and launch flags that NewsDetailLauncher picks for the item. A
     * non-null commentId is added under BaseCommentNewsDetailFragment.EXTRA_COMMENT_ID.
     */
    private void showNewsItem(String msgId, String event, NewsItem item, String commentId, AlertObject alert) {
        Intent intent = SplashActivity.createFragmentIntent(this, getNotificationType(event),
                NewsDetailLauncher.Companion.getTargetFragment(this, item),
                NewsDetailLauncher.Companion.getLaunchFlags(item));

        Bundle bundle = BaseNewsDetailFragment.createArgumentsByItem(item);
        bundle.putString("msgId", msgId);
        bundle.putString("event", event);

        if (commentId != null) {
            String key = BaseCommentNewsDetailFragment.EXTRA_COMMENT_ID;
            bundle.putString(key, commentId);
        }
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Keyed by the post id hash, so notifications for different posts coexist and a repeat for
        // the same post replaces its own notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, item.id.hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        postNotification(item.id.hashCode(), alert, pendingIntent, null);
    }

    /**
     * AlertObject returns "" rather than null, so the content title is set only when there is
     * text. The body is always set, even when it is empty.
     */
    private void postNotification(int id, AlertObject alert, PendingIntent intent, Bitmap bitmap) {
        logDebug("start notification");
        NotificationCompat.Builder notificationBuilder = NotificationHelper.Companion.createNotificationBuilder(this);
        String title = alert.getTitle(this);
        notificationBuilder.setTicker(title).setContentText(alert.getBody(this))
                .setColor(ContextCompat.getColor(this, R.color.theme))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(intent);
        if (!title.isEmpty()) {
            notificationBuilder.setContentTitle((CharSequence) title);
        }

        if (bitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(bitmap);
            notificationBuilder.setStyle(bigPictureStyle);
            notificationBuilder.setLargeIcon(bitmap);
        }

        Notification notification = notificationBuilder.build();
        // Plain assignment replaces any flags the builder set with FLAG_AUTO_CANCEL alone, which
        // dismisses the notification when it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // The visibility field exists only from API 21. VISIBILITY_PUBLIC shows the full content
        // on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.visibility = Notification.VISIBILITY_PUBLIC;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // getSystemService may return null, in which case no notification is posted.
        if (notificationManager != null) {
            notificationManager.notify(id, notification);
        }
    }

    private void logDebug(String message) {
        Log.d("MyFcmListenerService", message);
    }
}
