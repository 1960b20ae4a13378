/*
 * A lazily created, process-wide settings singleton. The first getInstance call builds it from the
 * given context, and the no-argument form uses the application instance. It keeps language and
 * per-ad display counts in private SharedPreferences named setting. It reads two boolean flags
 * from SolatConfigs and one from ThemePreferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import common.network.SolatConfigs;

import csu.org.dependency.volley.DefaultApplication;

import galvinex.com.common.AppInfo;

public class SettingsStore {
    private SharedPreferences preferences;
    private SolatConfigs configs;
    public static final String[] sections = { "", "list", "news" };

    public static class LanguageCodes {
        public static final String[] codes = { "en", "ms", "id", "hi", "ur", "ar-muy", "ar-jal" };
    }

    private ThemePreferences remoteConfig;

    private static SettingsStore instance;

    public static synchronized SettingsStore getInstance() {
        return getInstance(DefaultApplication.getInstance());
    }

    public static synchronized SettingsStore getInstance(Context context) {
        // The context is used only on the first call, and later calls return the existing instance
        // whatever context they pass. Synchronization keeps concurrent first calls from building
        // two instances.
        if (instance == null) {
            instance = new SettingsStore();
            instance.initialize(context);
        }
        return instance;
    }

    private void initialize(Context context) {
        remoteConfig = new ThemePreferences(context);
        preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        configs = new SolatConfigs(context);
    }

    public String getSection() {
        // The language index selects a code. Stored 3 gives "hi", and an unset language gives "ms"
        // for country "my" and "id" otherwise. A stored value outside 0 to 6 throws
        // ArrayIndexOutOfBoundsException.
        return LanguageCodes.codes[getLanguage()];
    }

    public int getLanguage() {
        String countryCode = AppInfo.getCountryCode();
        int storedLang = preferences.getInt("language", 0);
        // A stored 0 counts as unset, so this method returns 1 or 2 instead and never returns 0.
        if (storedLang == 0) {
            if ("my".equals(countryCode)) {
                return 1;
            } else {
                return 2;
            }
        }
        return storedLang;
    }

    public int getAdDisplayCount(String adId) {
        // The key is the prefix joined directly to the ad id, and ads with no saved count read as
        // 0.
        return preferences.getInt("ad_display_count" + adId, 0);
    }

    public void setAdDisplayCount(String adId, int count) {
        preferences.edit().putInt("ad_display_count" + adId, count).apply();
    }

    public boolean isSoundEnabled() {
        // Reads the config entry whose key comes from getAdsPostsDetailEnable, passing true as the
        // default, and unboxes it to boolean.
        return (Boolean) configs.get(SolatConfigs.ConfigKeys.instance.getAdsPostsDetailEnable(), true);
    }

    public boolean isVibrationEnabled() {
        // Same pattern as isSoundEnabled, but keyed by getAdsPostsListEnable.
        return (Boolean) configs.get(SolatConfigs.ConfigKeys.instance.getAdsPostsListEnable(), true);
    }

    public boolean isAdEnabled() {
        // Returns whatever ThemePreferences.isNightTheme reports.
        return remoteConfig.isNightTheme();
    }
}
