/*
 * Reacts to a Firebase instance-ID token refresh by reading the new token and, when one exists,
 * posting a task to this service's Handler that registers it with an ApiClient; a null token is
 * only logged.
 */
package galvinex.com.news.fcm;

import android.os.Handler;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import common.network.ApiClient;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

  /**
   * Created without a Looper argument, so it binds to the Looper of the thread that constructs the
   * service, and the register call runs there.
   */
  private Handler handler = new Handler();

  @Override public void onTokenRefresh() {
    final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    Log.d("MyInstanceIDLS", "Refreshed token received");
    if (refreshedToken != null) {
      handler.post(new Runnable() {
        @Override public void run() {
          ApiClient client = new ApiClient();
          client.register(refreshedToken);
        }
      });
    }
  }
}
