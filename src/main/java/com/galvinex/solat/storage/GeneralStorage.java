/*
 * Persists the app's general settings, progress markers and one-shot flags in a Tray preference
 * module named "general" at version 1. When that module is first created, every key from the old
 * SharedPreferences file of the same name is copied in. Several getters also write: the "is…" and
 * "need…" checks often mark a flag as used or advance a counter, so calling them twice can give
 * different answers. State, zone, method, country and location values are stored under separate
 * keys for automatic and manual mode, chosen by reading getAutomatic first. News and 99-names
 * settings come from SolatConfigs instead of this store.
 */
package com.galvinex.solat.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.format.DateUtils;
import android.util.Log;

import common.network.SolatConfigs;

import galvinex.com.common.AppInfo;
import galvinex.com.common.account.LoginResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import unnamed.Analytics;
import net.grandcentrix.tray.core.SharedPreferencesImport;

/**
 * Every accessor maps to one string key in the Tray module. The key names and their default values
 * are the stored format, so renaming a key makes existing saved values unreachable.
 */
public class GeneralStorage extends net.grandcentrix.tray.TrayPreferences {

    /**
     * Remote configuration source used by isNewsEnabled and get99NameMp3Url. It is created in the
     * constructor.
     */
    private SolatConfigs configs;

    /**
     * Paired with needReloadNews: saving the current time here stops a reload for the rest of the
     * calendar day.
     */
    public void updateLastNewsLoadTime() {
        putLong("lastNewsLoadTime", System.currentTimeMillis());
    }

    /**
     * With no saved time the default 0 is the epoch, which is never today, so the first check
     * always asks for a reload.
     */
    public boolean needReloadNews() {
        return !DateUtils.isToday(getLong("lastNewsLoadTime", 0));
    }

    /**
     * These typed wrappers only forward to Tray's overloaded put. Some methods below call them and
     * others call put directly, and both write the same way.
     */
    public void putLong(String key, long value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    /**
     * Flag values for isPushEnable and setPushEnable, which append the int to the key; flag 1
     * reads "push_enabled1".
     */
    public static final int FLAG_NEWS = 1;
    public static final int FLAG_QURAN = 2;
    /**
     * The language setting is stored as an index into languageCodes, not as the code itself.
     * Reordering or inserting entries would change the language of every saved index.
     */
    public static class LanguageList {

        public static final String[] languageCodes = new String[]{
                "en", "ms", "id", "hi", "ur", "ar-jal", "ar-muy"
        };
    }
    /**
     * Type number for isGuideDisplayed, which would read and set the key "guide5".
     */
    public static final int GUIDE_GREETING_CARD = 5;
    

    /**
     * Passing module name "general" and version 1 to Tray means onCreate runs with initialVersion
     * 1 the first time the module is created.
     */
    public GeneralStorage(Context context) {
        super(context, "general", 1);
        this.context = context;
        configs = new SolatConfigs(context);
    }

    @Override
    protected void onCreate(int initialVersion) {
        // Runs only on first creation. Each old key is imported under the same name, so existing
        // accessors keep reading the migrated values without any key mapping.
        super.onCreate(initialVersion);

        // Import every key of the old "general" shared preferences into this store
        final SharedPreferences oldPref = getContext().getSharedPreferences("general", Context.MODE_PRIVATE);

        final Map<String, ?> all = oldPref.getAll();
        for(String key : all.keySet()) {
            final SharedPreferencesImport migration = new SharedPreferencesImport(getContext(), "general",
                    key,
                    key);

            migrate(migration);
        }
    }

    private Context context;

    /**
     * Only a flag; the address itself is written by setAddressInfo.
     */
    public void setAddressLocated(boolean located) {
        put("addressLocated", located);
    }

    public boolean isAddressLocated() {
        return getBoolean("addressLocated", false);
    }

    /**
     * The mode is read at write time, so the same call writes "state_auto" and "zone_auto" in
     * automatic mode and "state" and "zone" otherwise. A null argument is stored as "" so the
     * getters' empty checks cover it.
     */
    public void setAddressInfo(String state, String zone) {
        boolean automatic = getAutomatic();
        String suffix = automatic ? "_auto" : "";
        Analytics.log("PrayTime", "setAddress: " + state + ", " + zone + ", " + suffix);
        put("state" + suffix, state == null ? "" : state);
        put("zone" + suffix, zone == null ? "" : zone);
    }

    public String getCurrentTopic(String country) {
        return getString("current_topic_" + country, null);
    }

    public void setCurrentTopic(String country, String topic) {
        put("current_topic_" + country, topic);
    }

    /**
     * Reads the state slot for the current mode only; there is no fallback to the other mode. The
     * result is "" if nothing was saved.
     */
    public String getLastKnownState() {
        boolean automatic = getAutomatic();
        String lastKnownState = getString("state" + (automatic ? "_auto" : ""), "");
        Analytics.log("PrayTime", "state: " + lastKnownState + "," + automatic);
        return lastKnownState;
    }

    /**
     * An empty zone falls back to getLastKnownState, so with state "Selangor" and zone "" the
     * caller gets "Selangor". That fallback logs a second analytics line.
     */
    public String getLastKnownZone() {
        boolean automatic = getAutomatic();
        String lastKnownZone = getString("zone" + (automatic ? "_auto" : ""), "");
        Analytics.log("PrayTime", "zone: " + lastKnownZone + "," + automatic);
        if (lastKnownZone == null || lastKnownZone.isEmpty()) {
            return getLastKnownState();
        }
        return lastKnownZone;
    }

    /**
     * Reading marks the version as done. The first call for version 5 returns false and every
     * later call returns true, so the caller must run its update right after the first false.
     */
    public boolean isVersionUpdateExecuted(int version) {
        boolean result = getBoolean("vUpdateExcuted" + version, false);
        updateVersionExecuted(version);
        return result;
    }

    public void updateVersionExecuted(int version) {
        put("vUpdateExcuted" + version, true);
    }

    public boolean isUpdateExecuted() {
        return isUpdateExecuted(0);
    }

    /**
     * Id 0 uses the bare key "bUpdateExcuted" and id 3 uses "bUpdateExcuted3". As with
     * isVersionUpdateExecuted, the check itself marks the update as done.
     */
    public boolean isUpdateExecuted(int id) {
        boolean updated = getBoolean("bUpdateExcuted" + (id == 0 ? "" : id + ""), false);
        updateExecuted(id);
        return updated;
    }

    private void updateExecuted(int id) {
        put("bUpdateExcuted" + (id == 0 ? "" : id + ""), true);
    }

    public String getLastReadPrayer() {
        return getString("last_read_prayer", "");
    }

    public void setLastReadPrayer(String lastReadPrayer) {
        put("last_read_prayer", lastReadPrayer);
    }

    public String getLastReadJuz() {
        return getString("last_read_juz", "");
    }

    public void setLastReadJuz(String lastReadJuz) {
        put("last_read_juz", lastReadJuz);
    }

    /**
     * The getter returns the stored value plus one, so a saved 4 comes back as 5 and an unset id
     * gives 1. Callers get the next position, not the last one stored.
     */
    public int getLastReadVerse(int id) {
        int lastReadVerse = getInt("last_read_verse:" + id, 0);
        lastReadVerse++;
        return lastReadVerse;
    }


    public void setLastReadVerse(int id, int lastId) {
        put("last_read_verse:" + id, lastId);
    }

    /**
     * Same plus-one rule as the per-id version, but on the single key "last_read_verse".
     */
    public int getLastReadVerse() {
        int lastReadVerse = getInt("last_read_verse", 0);
        lastReadVerse++;
        return lastReadVerse;
    }

    public void updateLastReadVerseTime() {
        putLong("last_read_verse_ms", System.currentTimeMillis());
    }

    public long getLastReadVerseTime() {
        return getLong("last_read_verse_ms", 0);
    }

    /**
     * Boxed to Integer so Tray's put stores an int value, matching getInt above.
     */
    public void setLastReadVerse(int lastReadVerse) {
        final Integer value = lastReadVerse;
        put("last_read_verse", value);
    }

    public String getLastReadQuran() {
        return getString("last_read_quran", "");
    }

    public void setLastReadQuran(String lastReadQuran) {
        put("last_read_quran", lastReadQuran);
    }

    public String getLastReadDoa() {
        return getString("last_read_doa", "");
    }

    public void setLastReadDoa(String lastReadDoa) {
        put("last_read_doa", lastReadDoa);
    }


    /**
     * Return type is boxed Long while the setter takes a primitive long; an unset value gives 0.
     */
    public Long getLastModifiedDateQiblat() {
        return getLong("last_modified_date_qiblat", 0);
    }

    public void setLastModifiedDateQiblat(long lastModifiedDate) {
        put("last_modified_date_qiblat", lastModifiedDate);
    }

    /**
     * The modification-date markers below are kept as opaque strings, returning "" when nothing
     * has been saved yet.
     */
    public String getLastModifiedDateJuz() {
        return getString("last_modified_date_juz", "");
    }

    public void setLastModifiedDateJuz(String lastModifiedDate) {
        put("last_modified_date_juz", lastModifiedDate);
    }

    public String getLastModifiedDatePopAyat() {
        return getString("last_modified_date_pop_ayat", "");
    }

    public void setLastModifiedDatePopAyat(String lastModifiedDate) {
        put("last_modified_date_pop_ayat", lastModifiedDate);
    }

    public String getLastModifiedDateQuranTitle() {
        return getString("last_modified_date_quran_title", "");
    }

    public void setLastModifiedDateQuranTitle(String lastModifiedDate) {
        put("last_modified_date_quran_title", lastModifiedDate);
    }

    public String getLastModifiedDateDoa() {
        return getString("last_modified_date_doa", "");
    }

    public void setLastModifiedDateDoa(String lastModifiedDate) {
        put("last_modified_date_doa", lastModifiedDate);
    }

    public String getLastModifiedDateQuranList() {
        return getString("last_modified_date_quran_list", "");
    }

    public void setLastModifiedDateQuranList(String lastModifiedDate) {
        put("last_modified_date_quran_list", lastModifiedDate);
    }

    public String getLastModifiedDateAzan() {
        return getString("last_modified_date_azan", "");
    }

    public void setLastModifiedDateAzan(String lastModifiedDate) {
        put("last_modified_date_azan", lastModifiedDate);
    }

    public String getLastModifiedDatePrayer() {
        return getString("last_modified_date_prayer", "");
    }

    public void setLastModifiedDatePrayer(String lastModifiedDate) {
        put("last_modified_date_prayer", lastModifiedDate);
    }

    public long getLastModifiedStateZone() {
        return getLong("last_modified_state_zone", 0);
    }

    public void setLastModifiedStateZone(long lastModifiedDate) {
        put("last_modified_state_zone", lastModifiedDate);
    }

    /**
     * Reads the same "text_size_change" key and default as getTextSizeChange.
     */
    public float getTextSizeFromSettingBeforeVersion12() {
        return getFloat("text_size_change", 1.0f);
    }

    public float getBrightness() {
        return getFloat("bright_change", 0.0f);
    }

    public void setBrightness(float brightness) {
        put("bright_change", brightness);
    }

    public float getTextSizeChange() {
        return getFloat("text_size_change", 1.0f);
    }

    public void setTextSizeChange(float textSizeChange) {
        put("text_size_change", textSizeChange);
    }

    /**
     * Defaults to true, so a new install uses the "_auto" variants of the mode-split keys.
     */
    public boolean getAutomatic() {
        return getBoolean("auto", true);
    }

    public void setAutomatic(boolean value) {
        put("auto", value);
    }

    public String getUserName() {
        return getString("userName", "");
    }

    public String getLoginPlatform() {
        return getString("platform", "");
	}
	
    public String getUserAviator() {
        return getString("aviator", "");
    }

    public void setUserAviator(String url) {
        put("aviator", url);
    }

    /**
     * Uses -1 as the signed-out user id; the name and "aviator" entries are cleared to "".
     */
    public void logout() {
        put("userId", -1);
        put("userName", "");
        put("aviator", "");
    }

    /**
     * userInfo must not be null because its fields are read directly.
     */
    public void setUserInfo(LoginResponse.UserInfo userInfo) {
        put("userId", userInfo.id);
        put("userName", userInfo.nickname);
        put("aviator", userInfo.profilePic);
    }


    /**
     * Writes "method_auto" when auto is true and "method" otherwise; getMethod(boolean) reads with
     * the same rule.
     */
    public void setMethod(String name, boolean auto) {
        put("method" + (auto ? "_auto" : ""), name);
    }

    public long getLastPopTime() {
        return getLong("last_pop_time", 0);
    }

    public void setLastPopTime(long lastPopTime) {
        putLong("last_pop_time", lastPopTime);
    }

    public long getLastUpdateTime() {
        return getLong("last_update_time", 0);
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        putLong("last_update_time", lastUpdateTime);
    }

    public void setHijriAdjustment(int adjustment) {
        put("adjustment", adjustment);
    }

    /**
     * Stored on an offset scale where 2 means no adjustment. The default 2 therefore means zero
     * days.
     */
    public int getHijriAdjustment() {
        return getInt("adjustment", 2);
    }

    /**
     * Converts the stored offset to a signed day shift: stored 2 gives 0, stored 3 gives +1 and
     * stored 0 gives -2.
     */
    public int getHijriAdjustValue() {
        return getHijriAdjustment() - 2;
    }
   

    public void setQuranTheme(String themeUrl) {
        put("quranThemeUrl", themeUrl);
    }

    public String getQuranTheme() {
        return getString("quranThemeUrl", "");
    }
   

    public void setTheme(int theme) {
        put("theme", theme);
    }

    public int getTheme() {
        return getInt("theme", 2);
    }

    /**
     * Concatenating the boolean gives keys "countrytrue" or "countryfalse", unlike the "_auto"
     * suffix used elsewhere.
     */
    public void setCountry(String country) {
        put("country" + getAutomatic(), country);
    }

    public String getMethod() {
        return getMethod(getAutomatic());
    }

    /**
     * If the requested mode has no method, the other mode's value is used, so a manual-only method
     * is also returned in automatic mode until an automatic one is set.
     */
    public String getMethod(boolean automatic) {
        String method = getString("method" + (automatic ? "_auto" : ""), "");
        if (method.equals("")) {
            method = getString("method" + (automatic ? "" : "_auto"), "");
        }
        return method;
    }

    public String getCountry() {
        return getCountry(getAutomatic());
    }

    /**
     * The mode-specific key falls back to the plain "country" key, which no setter in this class
     * writes. It can still hold a value imported in onCreate.
     */
    public String getCountry(boolean automatic) {
        return getString("country" + automatic, getString("country", ""));
    }
   

    /**
     * One-shot: returns true once and stores false in the same call, so only the first caller sees
     * true.
     */
    public boolean isFirstTimeLoadingAds() {
        boolean first = getBoolean("firstTimeLoadingAds", true);
        if (first)
            put("firstTimeLoadingAds", false);

        return first;
    }

    public boolean isFirstLaunch() {
        boolean first = getBoolean("firstLaunch", true);
        if (first)
            put("firstLaunch", false);
        return first;
    }

    /**
     * Unlike the tagged variant, this check does not clear the flag; setNotFirstTime does that.
     */
    public boolean isFirstTime() {
        return getBoolean("firstTime", true);
    }

    public boolean isFirstTimeUsingMuslimPlus() {
        return getBoolean("firstTimeMplus", true);
    }

    /**
     * Each tag has its own one-shot key: isFirstTime("quran") is true once, then false, without
     * affecting other tags.
     */
    public boolean isFirstTime(String tag) {
        boolean firstTime = getBoolean("firstTime-" + tag, true);
        if (firstTime)
            put("firstTime-" + tag, false);
        return firstTime;
    }

    /**
     * -1 marks "never recorded". With needSave false, each call returns the current time and
     * nothing is stored, so the value keeps moving.
     */
    public long getFirstTime(String tag, boolean needSave) {
        long time = getLong("firstTimeMs-" + tag, -1);
        if (time == -1) {
            time = System.currentTimeMillis();
            if (needSave)
                put("firstTimeMs-" + tag, time);
        }
        return time;
    }

    public void setNotFirstTime() {
        put("firstTimeMplus", false);
        put("firstTime", false);
    }

    /**
     * Returns null only when both the automatic and manual latitudes are empty. In manual mode
     * each manual coordinate falls back to the automatic one if it was never saved.
     */
    public Location getLastKnownLocation() {
        boolean auto = getAutomatic();
        if (getString("lat", "").isEmpty() && (getString("lat_manual", "").isEmpty())) {
            return null;
        }
        String lat = getString("lat", "");
        String lng = getString("lng", "");

        if (!auto) {
            lat = getString("lat_manual", lat);
            lng = getString("lng_manual", lng);
        }
        // Latitude and longitude are stored as strings and converted back with
        // CoordinateParser.parse. The provider name passed to Location is empty.
        Location location = new Location("");

        location.setLatitude(CoordinateParser.parse(lat));
        location.setLongitude(CoordinateParser.parse(lng));
        return location;
    }


    /**
     * Coordinates are stored as their Java double-to-string form. manual selects the "_manual"
     * keys, which getLastKnownLocation reads only when automatic mode is off.
     */
    public void setLastKnownLocation(Location lastLocation, boolean manual) {
        put("lat" + (manual ? "_manual" : ""), "" + lastLocation.getLatitude());
        put("lng" + (manual ? "_manual" : ""), "" + lastLocation.getLongitude());
    }
   

    /**
     * Maps the stored index to a code; index 5 gives "ar-jal". The index must lie within the seven
     * entries of languageCodes.
     */
    public String getLangString() {

        return LanguageList.languageCodes[getLang()];
    }

    public int getLang() {
            return getInt("lang", 0);
    }

    /**
     * getLangString is called before the new index is stored, so it looks up the previously saved
     * index.
     */
    public void setLang(int lang) {
        getLangString();
        put("lang", lang);
    }

    public void setAAVersion(String version, int aaVersion) {
        put("AAVersion" + version, aaVersion);
    }

    public int getAAVersion(String version) {
        return getInt("AAVersion" + version, 2);
    }

    /**
     * Read-and-set like the other one-shot checks: the first call returns false and marks the
     * flag, and later calls return true.
     */
    public boolean isSpecialImported() {
        boolean imported = getBoolean("imported", false);
        put("imported", true);
        return imported;
    }

    /**
     * Index 1 is "ms" and index 2 is "id", so a saved Malay choice becomes Indonesian; other
     * indexes are left unchanged.
     */
    public void resetLanguageForIndo() {
        if (getLang() == 1) {
            setLang(2);
        }
    }
	
    /**
     * Runs its detection only once, guarded by "lang_auto_set". The return value is the flag's
     * value before this call: false on the call that picks a language and true on every later
     * call.
     */
    public boolean autoSetLang() {
        boolean mainAppIsIndo = "id".equals(AppInfo.getLanguageCode());
        boolean isAutoLang = getBoolean("lang_auto_set", false);
        String device = Locale.getDefault().getLanguage();
        Log.d("AUTO_LANG", "autoSetLang: " + device);
        if (!isAutoLang) {
            put("lang_auto_set", true);
            // In this branch only index 1 or index 0 is chosen. Both sides are compared through
            // Locale, so the device language and the literal go through the same language-code
            // normalization.
            if (mainAppIsIndo) {
                if (device.equals(new Locale("in").getLanguage())) {
                    setLang(1);
                } else {
                    setLang(0);
                }
            } else {
                // Only the first two letters of each code are compared, so both Arabic entries
                // match the same device language. The loop picks the first one, index 5.
                for (int i = 0; i < LanguageList.languageCodes.length; i++) {
                    String code = LanguageList.languageCodes[i].substring(0, 2);
                    if (device.equals(new Locale(code).getLanguage())) {
                        setLang(i);
                        return false;
                    }
                }
                setLang(0);
            }
        }
        return isAutoLang;
    }

    public String getLandingPageJson() {
        return getString("landing_page_json", "");
    }

    public void setLandingPageJson(String landingPageJson) {
        put("landing_page_json", landingPageJson);
    }

    public String getLoadingPage() {
        return getString("loading_page", "");
    }

    public void setLoadingPage(String loadingPage) {
        put("loading_page", loadingPage);
    }

    /**
     * Push defaults to enabled, so a flag with no saved value counts as on.
     */
    public boolean isPushEnable(int flag) {
        return getBoolean("push_enabled" + flag, true);
    }

    public void setPushEnable(int flag, boolean enable) {
        put("push_enabled" + flag, enable);
    }

    /**
     * Records that the user changed the news hub setting; hasUserEverChangeNewsHub reads this
     * flag.
     */
    public void setDisableNewsHubByUser() {
        put("news_hub_disable_by_user", true);
    }

    public boolean hasUserEverChangeNewsHub() {
        return getBoolean("news_hub_disable_by_user", false);
    }

    public boolean isNewsHubEnable() {
        return getBoolean("news_hub_enabled", true);
    }

    public void setNewsHubEnable(boolean enable) {
        put("news_hub_enabled", enable);
    }

    public void setHasNewNews(boolean hasNews) {
        put("hasNewNews", hasNews);
    }

    public boolean hasNewNews() {
        return getBoolean("hasNewNews", false);
    }

    public boolean isLoadingPopularChapter() {
        return getBoolean("loadingPopChapter", false);
    }

    public void setLoadingPopularChapter(boolean loading) {
        put("loadingPopChapter", loading);
    }

    public boolean isLoadingPopularAyat() {
        return getBoolean("loadingPopAyat", false);
    }

    public void setLoadingPopularAyat(boolean loading) {
        put("loadingPopAyat", loading);
    }

    /**
     * Like the other read-and-set checks, this returns false on the first call for a type and true
     * afterwards.
     */
    public boolean isGuideDisplayed(int type) {
        boolean guide = getBoolean("guide" + type, false);
        put("guide" + type, true);
        return guide;
    }

    public Long getLastModifiedDateQuranThemes() {
        return getLong("last_modified_date_quran_themes", 0);
    }

    public void setLastModifiedDateQuranThemes(long lastModifiedDate) {
        put("last_modified_date_quran_themes", lastModifiedDate);
    }

    public Long getLastModifiedDateGCardItems() {
        return getLong("last_modified_date_gcard_items", 0);
    }

    public void setLastModifiedDateGCardItems(long lastModifiedDate) {
        put("last_modified_date_gcard_items", lastModifiedDate);
    }

    public boolean isLegacyNewsEnabled() {
        return getBoolean("newsEnable", false);
    }

    public boolean isNewsEnabled() {
        // The config value is cast to Boolean. A non-Boolean config value would fail here with
        // ClassCastException.
        return (Boolean) configs.get(SolatConfigs.ConfigKeys.instance.getNewsEnable(), false);
    }

    public int getLoopTime() {
        return getInt("loopTime", 1);
    }

    /**
     * Cycles through 0 to 3: from the default 1 the calls give 2, 3, 0, 1 and so on. The new value
     * is stored before it is returned.
     */
    public int changeLoopTime() {
        int loopTime = getLoopTime();
        loopTime = (loopTime + 1) % 4;
        put("loopTime", loopTime);
        return loopTime;
    }

    public boolean needAnnotation() {
        return getBoolean("annotation", true);
    }

    public void needAnnotation(boolean show) {
        put("annotation", show);
    }

    public int getQiblatTheme() {
        return getInt("QiblatTheme", 0);
    }

    public void setQiblatTheme(int theme) {
        put("QiblatTheme", theme);
    }

    public String get99NameMp3Url() {
        // The remote config value is used when present; otherwise the fixed default URL is
        // returned.
        return (String) configs.get(SolatConfigs.ConfigKeys.instance.getNinetyNineNamesUrl(), "http://res.prayer-app.example/audios/99names/99names_v1.mp3");
    }

    public Long getLastDisplayedInterstitial(String unitId) {
        return getLong("last_displayed_interstitial" + unitId, 0);
    }

    public void setLastDisplayedInterstitial(String unitId, long time) {
        put("last_displayed_interstitial" + unitId, time);
    }

    /**
     * The first call with no saved time stores the current time, so the returned value is the time
     * of first use.
     */
    public long getSmartLockGuideTime() {
        long smartLock = getLong("smartLock", 0);
        if (smartLock == 0) {
            setSmartLockGuideTime(System.currentTimeMillis());
            smartLock = System.currentTimeMillis();
        }
        return smartLock;
    }

    public void setSmartLockGuideTime(long smartLock) {
        put("smartLock", smartLock);
    }

    /**
     * Each call advances the counter before testing it. Calls 1 to 3 return true and every later
     * call returns false.
     */
    public boolean needSmartLockNotification() {
        int smartLockNotification = getInt("smartLockNotification", 0);
        smartLockNotification++;
        put("smartLockNotification", smartLockNotification);

        return smartLockNotification <= 3;
    }

    /**
     * True only on the second call; every other call, before or after, returns false.
     */
    public boolean needSmartLockGuide() {
        int smartLockGuide = getInt("smartLockGuide", 0);
        smartLockGuide++;
        put("smartLockGuide", smartLockGuide);

        return smartLockGuide == 2;
    }

    /**
     * Same counter pattern under its own key, true only on the third call.
     */
    public boolean needCallShowGuide() {
        int smartLockGuide = getInt("CallShowGuide", 0);
        smartLockGuide++;
        put("CallShowGuide", smartLockGuide);

        return smartLockGuide == 3;
    }

    public boolean needGuideOnQuran() {
        return getBoolean("needGuideOnQuran", true);
    }

    public void needGuideOnQuran(boolean b) {
        put("needGuideOnQuran", b);
    }

    public boolean jumpToLastRead() {
        return getBoolean("jumpToLastRead", true);
    }

    public void jumpToLastRead(boolean b) {
        put("jumpToLastRead", b);
    }

    /**
     * Returns false once and marks the flag in the same call, so the notice shows a single time.
     */
    public boolean isJumpToLastReadNotified() {
        boolean b = getBoolean("isJumpToLastReadNotified", false);

        if (!b) {
            put("isJumpToLastReadNotified", true);
        }
        return b;
    }

    public long getFeedAdDisplayTime() {
        return getLong("feedAdDisplayTime", 0);
    }

    public void updateFeedAdDisplayTime() {
        put("feedAdDisplayTime", System.currentTimeMillis());
    }

    public boolean isMainActivityAlive() {
        return getBoolean("mainActivityAlive", false);
    }

    public void setMainActivityAlive(boolean alive) {
        put("mainActivityAlive", alive);
    }

    public void setLastModifiedDateQuranPatch(long lastModifiedDate) {
        putLong("lastModifiedDateQuranPatch", lastModifiedDate);
    }

    public long getLastModifiedDateQuranPatch() {
        return getLong("lastModifiedDateQuranPatch", 0);
    }

    public boolean hasRatedUs() {
        return getBoolean("hasRatedUs", false);
    }

    public void hasRatedUs(boolean hasRate) {
        put("hasRatedUs", hasRate);
    }

    public boolean isNotificationEnabled() {
        return getBoolean("isNotificationEnabled", false);
    }

    public void setNotificationEnabled(boolean b) {
        putBoolean("isNotificationEnabled", b);
    }

    /**
     * Counts azan notifications since the last launch; onAzanNotificationLaunched resets the count
     * to 0.
     */
    public void onAzanNotificationPlayed() {
        int count = getAzanNotificationPlayedCount();
        put("azanNotificationPlayCount", count + 1);
    }

    public void onAzanNotificationLaunched() {
        clearAzanNotificationPlayedCount();
    }

    public int getAzanNotificationPlayedCount() {
        return getInt("azanNotificationPlayCount", 0);
    }

    public void clearAzanNotificationPlayedCount() {
        put("azanNotificationPlayCount", 0);
    }

    /**
     * The first call stores today's date as the start and returns 0. Later calls return whole days
     * since that date.
     */
    public int getDailyVerseDays() {
        String start_date = getDailyVerseStartDate();
        if (start_date.equals("")) {
            start_date = setDailyVerseStartDate();
        }
        return getDaysFrom(start_date);
    }
    
    /**
     * An empty start date returns 0 before any parsing. A ParseException also returns 0, after
     * printing the stack trace.
     */
    private int getDaysFrom(String start_date) {
        if (start_date.equals(""))
            return 0;

        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            // getCurrentDate formats in the default time zone, then the result is parsed here as a
            // UTC date. The appended "" converts the value to a string.
            Date currentDate = format.parse(getCurrentDate() + "");
            Date startDate = format.parse(start_date);

            // Both dates are parsed at midnight UTC, and integer division by 86,400,000 ms
            // drops any remainder. A start ten calendar days back gives 10.
            final int difference = (int) ((currentDate.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24));

            return difference;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
        
    }
    
    /**
     * yyyyMMdd with English digits, so dates compare reliably; a date in March 2024 would be
     * stored as "20240315".
     */
    private String getCurrentDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
    }
    
    /**
     * Returns the stored date so getDailyVerseDays can use it at once without reading it back.
     */
    private String setDailyVerseStartDate() {
        String current_date = getCurrentDate();
        putString("daily_verse_start_date", current_date);
        return current_date;
    }
    
    private String getDailyVerseStartDate() {
        return getString("daily_verse_start_date", "");
    }
}
