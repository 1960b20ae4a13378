package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks run when the home screen starts: whether start-up work that needs the network (such as
 * loading an interstitial) should go ahead now.
 */
public final class StartupChecker {

    /** True when the activity is still running and the device is online. */
    public boolean check(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
