/*
 * Reports an uninstall to Analytics on every broadcast it receives, without reading the intent.
 */
package galvinex.com.mplus.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvinex.solat.Analytics;

public final class UninstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Analytics.trackUninstall(context);
    }
}
