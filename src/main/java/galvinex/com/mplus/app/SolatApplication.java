/*
 * Process-wide startup. After the base setup it runs AppInitializer, forces the debug flag off and
 * derives logging from it. It then looks up this process's name so that WorkManager is set up by
 * hand only in a process whose name ends in "azan".
 */
package galvinex.com.mplus.app;

import android.app.ActivityManager;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import galvinex.com.common.AppInfo;
import galvinex.com.common.CommonApplication;

import java.util.List;

import unnamed.AppInitializer;
import unnamed.DebugLog;

public class SolatApplication extends CommonApplication {
    private final String tag = "SolatApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(this);
        // Set before AppInfo.isDebug() is read on the next line, so DebugLog.enabled follows this
        // value.
        AppInfo.debug = false;
        DebugLog.enabled = AppInfo.isDebug();
        String processName = startTimeSync();
        // WorkManager is initialized by hand only in the azan process
        if (processName.endsWith("azan")) {
            WorkManager.initialize(this, new Configuration.Builder().build());
        }
    }

    // Returns the name of the process this code runs in.
    private String startTimeSync() {
        // Stays empty when no running entry matches our pid; the azan check in onCreate then fails
        // and WorkManager is not initialized.
        String str = "";
        int myPid = android.os.Process.myPid();
        // "activity" is the value of Context.ACTIVITY_SERVICE.
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            if (info.pid == myPid) {
                str = info.processName;
                break;
            }
        }
        return str;
    }
}
