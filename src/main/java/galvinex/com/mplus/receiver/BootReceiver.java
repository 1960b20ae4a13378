/*
 * Reacts to a broadcast by recording an analytics event and starting MplusService. A failure to
 * start the service is reported as a separate analytics event instead of propagating to the
 * caller.
 */
package galvinex.com.mplus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvinex.solat.Analytics;

import galvinex.com.mplus.MplusService;

public final class BootReceiver extends BroadcastReceiver {

  @Override
    public void onReceive(Context context, Intent intent) {
    Analytics.reportWithValue(context, "BootReceiver", "onReceived");
    Intent serviceIntent = new Intent(context, MplusService.class);
    try {
      if (context != null) {
        context.startService(serviceIntent);
        return;
      }
    } catch (Exception e) {
      Analytics.reportWithValue(context, "BootReceiver", "Exception");
      return;
    }
  }
}
