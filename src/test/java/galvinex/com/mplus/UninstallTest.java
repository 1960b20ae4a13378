/*
 * Checks that the manifest resolves exactly one receiver for a package-removed broadcast carrying
 * this app's package, and that this receiver is UninstallReceiver. It also checks that calling its
 * onReceive directly reports an UninstallTrack event with a last_window parameter to a tracker
 * added to TrackerRegistry.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.AnalyticsTracker;
import com.galvinex.solat.TrackerRegistry;

/** UninstallReceiver, as the manifest registers it, reports its event to the analytics trackers. */
@RunWith(RobolectricTestRunner.class)
public class UninstallTest {

    @Test
    public void theUninstallBroadcastIsReported() {
        List<String> events = new ArrayList<>();
        // The tracker records only logEventWithParam calls, as "event key=value". Every other
        // callback is ignored, so only that form can satisfy the assertion.
        TrackerRegistry.getInstance().addTracker(new AnalyticsTracker() {
            public void logEvent(Context c, String e) { }
            public void logEventValue(Context c, String e, int v) { }
            public void logEventWithParam(Context c, String e, String k, String v) { events.add(e + " " + k + "=" + v); }
            public void logEventWithParams(Context c, String e, HashMap<String, String> p) { }
            public void logEventWithValue(Context c, String e, String v) { }
            public void onPause(Context c) { }
            public void onResume(Context c) { }
            public void startPage(Context c, String p) { }
            public void endPage(Context c, String p) { }
        });
        Application app = RuntimeEnvironment.getApplication();
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + app.getPackageName()));
        // MATCH_ALL lists receivers whatever their enabled state, so the count reflects the
        // manifest alone.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(removed, PackageManager.MATCH_ALL);
        assertEquals(1, receivers.size());
        assertEquals("galvinex.com.mplus.app.UninstallReceiver", receivers.get(0).activityInfo.name);

        new galvinex.com.mplus.app.UninstallReceiver().onReceive(app, removed); // as the system delivers it
        // On failure, the message shows every event recorded.
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("UninstallTrack last_window=")));
    }
}
