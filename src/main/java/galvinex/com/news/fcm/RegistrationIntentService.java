/*
 * Moves this device's Firebase Cloud Messaging subscription from one topic to another on the
 * IntentService worker thread. Callers use enqueueTopicUpdate, which puts the old topic under
 * "pre" and the new one under "now" and starts the service. onHandleIntent then runs updateTopics
 * and records the outcome in default SharedPreferences under "sentTokenToServer". It sends a local
 * "registrationComplete" broadcast whether the update worked or failed, so listeners learn that
 * the attempt ended.
 */
package galvinex.com.news.fcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

  /**
   * Either topic may be null, and updateTopics then skips that side; for example, passing only now
   * subscribes without leaving any topic.
   */
  public static void enqueueTopicUpdate(Context context, String pre, String now) {
    Intent intent = new Intent(context, RegistrationIntentService.class);
    intent.putExtra("pre", pre);
    intent.putExtra("now", now);
    context.startService(intent);
  }

  public RegistrationIntentService() {
    super("RegIntentService");
  }

  @Override protected void onHandleIntent(Intent intent) {
    SharedPreferences sharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(this);
    try {
      // Unsubscribe from the previous topic and subscribe to the new one
      updateTopics(intent);

      sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
    } catch (Exception e) {
      // Any exception from either topic call lands here, so a failed unsubscribe also skips the
      // subscribe and leaves the flag false.
      Log.d("RegIntentService", "Failed to complete token goTop", e);
      sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
    }
    // Notify that registration has completed.
    Intent registrationComplete = new Intent("registrationComplete");
    LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
  }

  /**
   * The old topic is handled before the new one, and each side runs only when its extra is
   * present.
   */
  private void updateTopics(Intent intent) throws IOException {
    String pre = intent.getStringExtra("pre");
    String now = intent.getStringExtra("now");
    if (pre != null) {
      Log.d("RegIntentService", "unsubscribeTopics: " + pre);
      FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
      pubSub.unsubscribeFromTopic(pre);
    }
    if (now != null) {
      Log.d("RegIntentService", "subscribeTopics: " + now);
      FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
      pubSub.subscribeToTopic(now);
    }
  }
}
