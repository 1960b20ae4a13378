package unnamed

import android.content.Context

/**
 * Whether ads are shown, as last decided by the billing restore: false once a premium purchase was
 * found, true when none was.
 */
class AdsPreferences {
    companion object {
        private const val PREFS_NAME = "ads_preferences"
        private const val KEY_SHOW_ADS = "show_ads"

        fun setShowAds(context: Context, show: Boolean) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_SHOW_ADS, show).apply()
        }

        fun isShowAds(context: Context): Boolean {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_SHOW_ADS, true)
        }
    }
}
