package unnamed;

import android.content.Context;

import galvinex.com.common.AppInfo;

/**
 * First step of application start-up: gives AppInfo the application context and sets the debug
 * log switch from the build's debug flag.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Context context) {
        AppInfo.init(context);
        DebugLog.enabled = AppInfo.isDebug();
    }
}
