/*
 * Keeps config values in the private SharedPreferences file "solat-remote-config-v2" and reads
 * them back by type. put turns incoming strings into typed entries in this order: percent strings
 * become a once-rolled Boolean, numeric strings a Long, "true"/"false" a Boolean, and anything
 * else stays a String. get and doGet pick the preference getter from the type of the default, and
 * Int defaults are read through getLong, because whole numbers are only ever written as Long. As
 * an AdListener, isAdEnabled maps an integer slot to a key through the fixed array and reads it as
 * a Boolean.
 */
package common.network

import android.content.Context
import csu.org.dependency.volley.DefaultApplication
import galvinex.com.news.ads.AdListener
import java.util.Random
import unnamed.Logger

class SolatConfigs(val context: Context) : AdListener {

    /**
     * With no argument, the instance uses the application object returned by
     * DefaultApplication.getInstance() as its Context.
     */
    constructor() : this(DefaultApplication.getInstance())

    /**
     * Position matters: isAdEnabled(i) reads array[i], so index 0 is the tasbih banner and index
     * 15 is the news exit interstitial; the plain words in the list are used as preference keys as
     * they stand.
     */
    val array = arrayOf(
            ConfigKeys.adsBannerTasbihEnable,
            ConfigKeys.adsPostsListEnable,
            ConfigKeys.adsPostsDetailEnable,
            ConfigKeys.adsBannerQiblatEnable,
            ConfigKeys.adsBannerPrayerTimeEnable,
            "zakat",
            "calendar",
            "gcard",
            ConfigKeys.adsInterstitialNormalEnable,
            ConfigKeys.adsBannerPrayerTimeSettingEnable,
            "new",
            "home",
            ConfigKeys.adsBannerQuranListEnable,
            ConfigKeys.adsPostsListEnable,
            ConfigKeys.adsInterstitialExitQuranEnable,
            ConfigKeys.adsInterstitialExitNewsEnable)

    /**
     * A missing key gives true (the default); an out-of-range index, or a stored value that is not
     * a Boolean, is caught and gives false.
     */
    override fun isAdEnabled(i: Int): Boolean {
        return try {
            get(array[i], true) as Boolean
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The SharedPreferences instance is created during construction, after array; every method
     * below reads or writes through it.
     */
    val preferences = context.getSharedPreferences("solat-remote-config-v2", Context.MODE_PRIVATE)

    /**
     * Examples: "15" is stored as Long 15, "TRUE" as Boolean true, and "abc" as String "abc".
     * Non-String values are written only when they are a Long or a Boolean; any other type, such
     * as Int, is not stored.
     */
    fun put(key: String, value: Any) {
        val editor = preferences.edit()
        if (value is String) {
            Logger.log("SolatConfig", "kv, $key, $value")
            // A value like "30%" enables the key for that share of installs; re-rolled only when the value changes
            if (value.contains("%") && value.length <= 4) {
                try {
                    val fv = value.replace("%", "").toInt()
                    // The raw percent string is kept under "float" + key, so a put with the same
                    // string returns early and the earlier roll stands.
                    val key2 = "float$key"
                    val values = preferences.contains(key2)
                    val k1 = preferences.getString(key2, "")
                    Logger.log("SolatConfig", "values: $values, $value, $k1")
                    if (values && value == k1) {
                        return
                    }
                    val random = Math.abs(Random().nextInt())
                    // With "30%", a roll of 42 gives false and a roll of 17 gives true; with
                    // "100%", every roll gives true, because random % 100 is never 100 or more.
                    val enable = random % 100 < fv
                    Logger.log("SolatConfig", "random: $random, $fv, $enable")
                    // The rolled Boolean goes under the key itself, so get(key, true) sees the
                    // outcome and not the percentage.
                    editor.putString(key2, value).putBoolean(key, enable).apply()
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A percent string whose number is not an Int, such as "1.5%", is kept as a
                    // plain String under the key.
                    editor.putString(key, value).apply()
                    return
                }

            }
            try {
                // Numeric strings are always written as Long, which is why the Int paths in get
                // and doGet read through getLong.
                editor.putLong(key, value.toLong()).apply()
                return
            } catch (e: Exception) {
                // This comparison ignores case, so "False" and "TRUE" both become Booleans.
                if (value.equals("true", true) || value.equals("false", true)) {
                    editor.putBoolean(key, value.toBoolean()).apply()
                    return
                }
            }
            try {
                editor.putString(key, value).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (value is Long) {
            editor.putLong(key, value).apply()
        }
        if (value is Boolean) {
            editor.putBoolean(key, value).apply()
        }
    }

    /**
     * This works like get but returns T; the cast to T is unchecked, default types other than
     * String, Int, Long or Boolean return the default unread, and any exception from the getter is
     * printed before the default is returned.
     */
    fun <T> doGet(key: String, defValue: T): T {
        try {
            return if (defValue is String) {
                preferences.getString(key, defValue) as T
            } else {
                if (defValue is Int) {
                    preferences.getLong(key, defValue.toLong()).toInt() as T
                } else {
                    if (defValue is Long) {
                        preferences.getLong(key, defValue) as T
                    } else {
                        if (defValue is Boolean) {
                            preferences.getBoolean(key, defValue) as T
                        } else defValue

                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return defValue
    }

    /**
     * The branch is chosen by the runtime type of the default, and callers cast the Any result
     * themselves; if the stored entry has a different type, the exception is printed and the
     * default is returned.
     */
    fun <T> get(key: String, defaultValue: T): Any {
        try {
            if (defaultValue is String) {
                return preferences.getString(key, defaultValue)
            }
            if (defaultValue is Int) {
                // A value put as "10" is stored as Long 10, so get(key, 1) returns Int 10; a Long
                // that does not fit in an Int is narrowed by toInt.
                return preferences.getLong(key, defaultValue.toLong()).toInt()
            }
            if (defaultValue is Long) {
                return preferences.getLong(key, defaultValue)
            }
            if (defaultValue is Boolean) {
                return preferences.getBoolean(key, defaultValue)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A null default reaches this line and throws NullPointerException.
        return defaultValue!!
    }

    // Remote config keys
    object ConfigKeys {
        /** The object itself, as callers write it: ConfigKeys.instance.getX() (INSTANCE also works). */
        @JvmField val instance = this
        /**
         * Companion points to the same object, so ConfigKeys.Companion.x and ConfigKeys.x read the
         * same key.
         */
        @JvmField val Companion = this

            /**
             * Keys declared private can only be read inside ConfigKeys, so outside code cannot
             * pass them to get or put.
             */
            private val feedbackEnable = "feedback.enable"
            val bAzanPopupEnable = "b.azan.popup.enable"
            private val azanPulling = "b.azan.pulling"
            private val azanMethod = "azan.method"
            val azanWindowPeriod = "azan.window.period"
            val azanFetchLoadAddress = "azan.fetch.load.address"
            val ninetyNineNamesUrl = "99name.url"
            val remoteConfigIntervalHour = "remote.config.interval.hour"
            val azanFetchMaxRetry = "azan.fetch.max.retry"
            val azanFetchRetryTimeSecond = "azan.fetch.retry.time.second"
            private val azanStrategyDestroyOnExit = "azan.strategy.destroy.on.exit"
            private val globalForceUseHttp = "global.force.use.http"
            val activitiesReportMaxSize = "activities.report.max.size"
            val pushReportMaxSize = "push.report.max.size"
            val premiumDialogShowGapHour = "premium.dialog.show.gap.hour"
            val postsPresetLanguageV2 = "posts.preset.language.v2"
            val premiumPostShowGapHour = "premium.post.show.gap.hour"
            val splashTimeMs = "splash.time.ms"
            val premiumPostBannerImgEn = "premium.post.banner.img.en"
            val premiumPostBannerImgId = "premium.post.banner.img.id"
            val premiumPostBannerImgMs = "premium.post.banner.img.ms"
            val validateSubFromServer = "b.validate.sub.from.server"
            val arrangePostByViews = "b.arrange.post.by.views"
            val pinnedPostMaxDisplayInt = "pinned.post.max.display.int"
            val adsInterstitialNormalEnable = "ads.interstitial.normal.enable"
            private val adsInterstitialNormalGapsMinutes = "ads.interstitial.normal.gaps.minutes"
            private val adsInterstitialExitEnable = "ads.interstitial.exit.enable"
            private val adsInterstitialExitGapsMinutes = "ads.interstitial.exit.gaps.minutes"
            /**
             * The news exit switch sits at array index 15, and the Quran exit switch below it at
             * index 14.
             */
            val adsInterstitialExitNewsEnable = "ads.interstitial.exit.news.enable"
            private val adsInterstitialExitNewsGapsMinutes = "ads.interstitial.exit.news.gaps.minutes"
            val adsInterstitialExitQuranEnable = "ads.interstitial.exit.quran.enable"
            private val adsInterstitialExitQuranGapsMinutes = "ads.interstitial.exit.quran.gaps.minutes"
            /**
             * TerminalActivity.isAdAvailable reads these two keys together: the switch as a
             * Boolean and the gap as Int minutes.
             */
            val adsInterstitialUniversalEnable = "ads.interstitial.universal.enable"
            val adsInterstitialUniversalGapsMinutes = "ads.interstitial.universal.gaps.minutes"
            val adsInterstitialBannerEnable = "ads.interstitial.banner.enable"
            private val adsBannerTelcomselType = "ads.banner.telcomsel.type"
            private val adsBannerTelcomselTimeoutMillisecond = "ads.banner.telcomsel.timeout.millisecond"
            val adsAllEnable = "ads.all.enable"
            val newsEnable = "news.enable"
            val adsPostsListEnable = "ads.posts.list.enable"
            val adsPostsDetailEnable = "ads.posts.detail.enable"
            /**
             * The prayer-time banner keys are read through isAdEnabled at index 4 (screen) and
             * index 9 (setting).
             */
            val adsBannerPrayerTimeEnable = "ads.banner.prayer-time.enable"
            val adsBannerPrayerTimeSettingEnable = "ads.banner.prayer-time.setting.enable"
            val adsBannerQuranListEnable = "ads.banner.quran.list.enable"
            val adsBannerTasbihEnable = "ads.banner.tasbih.enable"
            val adsBannerQiblatEnable = "ads.banner.qiblat.enable"
            private val lockerBannerEnable = "locker.banner.enable"
            private val lockerBannerLinkUrl = "locker.banner.link.url"
            private val lockerBannerIconUrl = "locker.banner.icon.url"
            private val lockerBannerImageUrl = "locker.banner.image.url"
            val quranDetailUseProxy = "quran.detail.use-proxy"
            val quranDetailCertificationShow = "quran.detail.certification.show"
            val rateUsShowInitGapHour = "rateUs.show.init.gap.hour"
            val rateUsShowDisplayGapHour = "rateUs.show.display.gap.hour"
            val rateUsAfterFeedbackClickedGapDay = "rateUs.after-feedback-clicked.gap.day"
            val rateUsAfterClosedGapDay = "rateUs.after-closed.gap.day"
            val rateUsDisplayGapSecond = "rateUs.display.gap.second"
    }
}
