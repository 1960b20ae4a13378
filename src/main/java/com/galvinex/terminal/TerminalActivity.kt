/*
 * Hosts a target fragment inside the shared terminal screen and decides, once in onCreate, whether
 * to show a universal interstitial and a bottom banner. The decision reads PremiumPrefs for the
 * locked state, SolatConfigs for the enable switches and the gap in minutes, and GeneralStorage
 * for the time of the last universal interstitial. The activity stays registered on the default
 * EventBus from onCreate to onDestroy, so a premium event can hide the banner slot later. The
 * Launcher companion starts this class through the static helpers of BaseTerminalActivity.
 */
package com.galvinex.terminal

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.galvinex.solat.AdTracker
import com.galvinex.solat.storage.GeneralStorage
import common.network.SolatConfigs
import galvinex.com.abs.AdCallback
import galvinex.com.abs.AdMarker
import galvinex.com.abs.BaseAdFragment
import galvinex.com.common.AppInfo
import galvinex.com.common.base.BaseTerminalActivity
import galvinex.com.mplus.ads.MPlusAdFragment
import galvinex.com.mplus.app.AdHelper
import galvinex.com.mplus.billing.BillingDialog
import galvinex.com.news.R
import galvinex.com.news.ads.AdLoader
import me.yokeyword.fragmentation.SupportFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.AdFragmentFactory
import unnamed.AdPlacements
import unnamed.PremiumEvent
import unnamed.PremiumPrefs

open class TerminalActivity : BaseTerminalActivity() {

    /**
     * These three are assigned in onCreate before any ad logic reads them; touching them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var billingConfigs: PremiumPrefs
    lateinit var solatConfigs: SolatConfigs
    lateinit var mGeneralStorage: GeneralStorage

    private var adManager: AdLoader? = null
    /**
     * Only onResume reads this flag, and it clears it there, so the billing dialog appears on one
     * resume at most.
     */
    private var pendingBillingDialog = false
    private var paused = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is paired with unregister in onDestroy; without it onPremiumEvent never
        // fires, and EventBus would keep a reference to a destroyed activity.
        EventBus.getDefault().register(this)
        billingConfigs = PremiumPrefs(this)
        solatConfigs = SolatConfigs(this)
        mGeneralStorage = GeneralStorage(this)

        // When hasFlag reports this bit set in themeFlags, the whole ad block is skipped and the
        // banner slot keeps its layout visibility.
        if (!this.hasFlag(16777216, themeFlags)) {
            if (!billingConfigs.isLocked()) {
                // Fragments implementing AdCallback get no universal interstitial; for the others,
                // the tracker trigger is recorded before the time-gap check.
                if (targetFragment !is AdCallback) {
                    AdTracker(this).trigger((AdTracker.Companion).universalInterstitialId)
                    val last = mGeneralStorage.getLastDisplayedInterstitial("universal")
                    if (isAdAvailable(last)) {
                        createTerminalIntent()
                    }
                }

                // AdMarker fragments collapse the banner slot instead of loading a banner.
                if (targetFragment is AdMarker) {
                    this.findViewById<View>(R.id.ad_banner_place_holder).visibility = View.GONE
                } else {
                    showBanner()
                }
            } else {
                this.findViewById<View>(R.id.ad_banner_place_holder).visibility = View.GONE
            }
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
        // The flag is cleared before the dialog is shown, so a later pause and resume does not
        // show it again.
        if (pendingBillingDialog) {
            pendingBillingDialog = false
            BillingDialog().showDialogAnd(this, null)
        }
    }

    // Minutes since the last universal interstitial must reach the remote gap setting
    private fun isAdAvailable(last: Long): Boolean {
        if (billingConfigs.isLocked()) {
            return false
        }
        // Integer division truncates: a last show 25 minutes ago gives 1,500,000 / 60,000 = 25,
        // which passes the default phone gap of 10, while 9 minutes 59 seconds gives 9 and fails.
        val gaps = (System.currentTimeMillis() - last) / (60 * 1000L)
        val enable = solatConfigs.get(SolatConfigs.ConfigKeys.adsInterstitialUniversalEnable, true) as Boolean
        // The default gap is 1 minute on tablets and 10 elsewhere; get reads the stored Long and
        // narrows it to Int.
        val gapsConfig = solatConfigs.get(SolatConfigs.ConfigKeys.adsInterstitialUniversalGapsMinutes, if (AppInfo.isTablet()) 1 else 10) as Int
        val available = enable && gaps >= gapsConfig
        log("ad available: $gaps, $gapsConfig -> $available")
        return available
    }

    private var adShownAt = 0L
    private fun createTerminalIntent() {
        // getAd may return null, and then nothing is tracked and adShownAt keeps its old value.
        adManager = (AdHelper.Companion).getAd(this, AdPlacements.Placement.interstitial())
        if (adManager != null) {
            adShownAt = System.currentTimeMillis()
            AdTracker(this).load((AdTracker.Companion).universalInterstitialId)
            adManager!!.setViewListener(object : AdLoader.ViewListener {
                override fun onDone() {
                }
            })
        }
    }

    private var bannerAd: BaseAdFragment? = null

    private val delayMillis = 2000
    open fun showBanner() {
        // The banner loads only when this switch is on (it defaults to true), and the factory may
        // still return null for the placement.
        val enabled = SolatConfigs(this).get(SolatConfigs.ConfigKeys.adsInterstitialBannerEnable, true) as Boolean

        if (enabled) {
            bannerAd = AdFragmentFactory.createAdFragment(AdPlacements.Placement.banner())
            if (bannerAd != null) {
                // commitAllowingStateLoss lets the replace run even after the state has been
                // saved, accepting that the banner may be missing after a restore.
                supportFragmentManager.beginTransaction().replace(R.id.ad_banner_place_holder, bannerAd!!).commitAllowingStateLoss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Safe calls are used because either ad may never have been created, for example when the
        // user is locked or the config is disabled.
        bannerAd?.doDestroy()
        adManager?.refresh()
    }

    @Subscribe
    fun onPremiumEvent(event: PremiumEvent) {
        // Only premium == true hides the slot; a false event leaves it as it is.
        if (event.premium) {
            this.findViewById<View>(R.id.ad_banner_place_holder).visibility = View.GONE
        }
    }

    /**
     * When the top fragment is an MPlusAdFragment, the fragment manager's list is scanned from
     * newest to oldest for a non-ad SupportFragment; with [Home, News, MPlusAd] this returns News,
     * and with no match the base result is kept.
     */
    override fun getCurrentFragment(): SupportFragment? {
        val fragment = super.getCurrentFragment()
        if (fragment is MPlusAdFragment) {
            val fragments = supportFragmentManager.fragments
            if (fragments != null) {
                for (i in fragments.size - 1 downTo 0) {
                    val fragment1 = fragments.get(i)
                    log("get: " + fragment1.javaClass.simpleName + " at " + i)
                    if (fragment1 !is MPlusAdFragment) {
                        if (fragment1 is SupportFragment) {
                            return fragment1
                        }
                    }
                }
            }
        }
        return fragment
    }

    companion object Launcher {
        fun launch(context: Context, target: String, extras: Bundle?, flags: Int) {
            BaseTerminalActivity.startTerminalActivityByName(context, TerminalActivity::class.java, target, extras, flags)
        }

        fun launch(context: Context, target: Class<out Fragment>, extras: Bundle?, flags: Int) {
            BaseTerminalActivity.startTerminalActivity(context, TerminalActivity::class.java, target, extras, flags)
        }

        /**
         * This overload passes no extras and flags 0.
         */
        fun launch(context: Context, target: Class<out Fragment>) {
            launch(context, target, null, 0)
        }
    }

}
