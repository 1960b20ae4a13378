package galvinex.com.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import common.network.RegionHelper;

/**
 * Static facts about the running app. The application context comes from {@link #init(Context)},
 * which AppInitializer calls when the application starts; before that the context-based facts
 * give their empty values.
 */
public final class AppInfo {
    /** Debug build; init sets it from the debuggable flag, the application may override it. */
    public static boolean debug;
    /** Language forced for server requests; null or empty means none. */
    public static String presetLanguage;
    /** Language for posts, copied from the server's system settings. */
    public static String postsPresetLanguage;
    /**
     * When on, opening the publish screen already tells the open post lists to refresh; off, they
     * refresh once the post has been created (PublishPostFragment posts that event either way).
     */
    public static boolean isEnabled = false;

    private static final String PREFS = "app_info";
    private static final String KEY_DEVICE_ID = "device_id";

    private static Context appContext;

    private AppInfo() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        debug = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static Context context() {
        return appContext;
    }

    public static boolean isDebug() {
        return debug;
    }

    private static PackageInfo packageInfo() {
        Context context = context();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 0 when it cannot be read. */
    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionCode : 0;
    }

    /** Empty when it cannot be read. */
    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getAppName() {
        Context context = context();
        if (context == null) {
            return "";
        }
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getPackageName() {
        Context context = context();
        return context != null ? context.getPackageName() : "";
    }

    /**
     * An id made once per installation and kept in SharedPreferences.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /** The app language ("ms", "id" or "en") from the device locale and time zone. */
    public static String getLanguage() {
        return RegionHelper.getLanguageCode();
    }

    public static String getLanguageCode() {
        return RegionHelper.getLanguageCode();
    }

    /** Lower-case country of the device locale, e.g. "my". */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
    }

    public static boolean isLargeScreen() {
        Context context = context();
        if (context == null) {
            return false;
        }
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet() {
        return isLargeScreen();
    }

    /** Debug builds show the premium prompt every time, without the waiting gap. */
    public static boolean shouldSkipPrompt() {
        return debug;
    }

    /** The azan service this app runs. */
    public static String getServiceClassName() {
        return "galvinex.com.mplus.MplusService";
    }

    public static String getNewsProviderClassName() {
        return "galvinex.com.mplus.news.NewsProvider";
    }

    public static String adFragmentClassName() {
        return "galvinex.com.mplus.ads.MPlusAdFragment";
    }

    public static String getAdFragmentClassName() {
        return adFragmentClassName();
    }

    public static String getAdsAgentClassName() {
        return "ads.PlainNewsAd";
    }

    /** Folder for downloaded files, ending with a separator. */
    public static String getDownloadDir() {
        Context context = context();
        File dir = null;
        if (context != null) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                dir = new File(context.getFilesDir(), "download");
            }
        } else {
            dir = new File(System.getProperty("java.io.tmpdir"), "download");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
