/*
 * Main screen that hosts five tab fragments behind a bottom navigation bar and a
 * FragmentNavigator, and runs ads, billing, notifications and the prayer time service around them.
 * onCreate sets up configs, the navigator and then the bar; selecting a tab switches the
 * navigator, sets the status bar style and may show an interstitial. A full-screen ad is shown
 * only when PremiumPrefs is not locked and the configured gap since the last one stored in storage
 * has passed. Returning after five idle minutes resets to the home tab unless a LifecycleEvent
 * marked the pause as an activity this screen launched itself. EventBus registration, the service
 * binding and ad pausing are started in onCreate and undone in onStart or onDestroy.
 */
package galvinex.com.mplus

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast

import com.ashokvarma.bottomnavigation.BadgeItem
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.galvinex.news.NewsDetailActivity
import com.galvinex.solat.AdTracker
import com.galvinex.solat.Analytics
import com.galvinex.solat.common.BaseActivity
import com.galvinex.solat.common.service.BasePrayTimeService
import com.galvinex.solat.common.service.ServiceConnectedEvent
import com.galvinex.terminal.TerminalActivity

import common.ActivityUtils
import common.network.SolatConfigs

import galvinex.com.abs.BaseAdFragment
import galvinex.com.common.AppInfo
import galvinex.com.common.base.LifecycleEvent
import galvinex.com.common.version.CdnVersionChecker
import galvinex.com.mplus.app.AdHelper
import galvinex.com.mplus.billing.BillingClient
import galvinex.com.mplus.billing.BillingDialog
import galvinex.com.mplus.billing.PremiumCallback
import galvinex.com.mplus.tabs.home.HomeFragment
import galvinex.com.mplus.tabs.me.MeFragment
import galvinex.com.mplus.tabs.praytime.PrayTimeTabFragment
import galvinex.com.mplus.tabs.qibla.QiblaTabFragment
import galvinex.com.mplus.tabs.quran.QuranTabFragment
import galvinex.com.news.ads.AdLoader
import galvinex.com.news.notification.NotificationCallback
import galvinex.com.news.notification.NotificationItem
import galvinex.com.news.provider.NewsListProviderFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import unnamed.AdSlots
import unnamed.FragmentNavigator
import unnamed.PremiumEvent
import unnamed.PremiumPrefs
import unnamed.StartupChecker
import unnamed.UserPreferences

/**
 * The navigator calls back through FragmentNavigator.Listener, asking getFragment for the root
 * fragment of each of the five tabs.
 */
class HomepageActivity  : BaseActivity(), FragmentNavigator.Listener {

    /**
     * Assigned in onCreate before the navigator is built, so getFragment must not run earlier.
     */
    lateinit var homeFragment: Fragment
    lateinit var meFragment: Fragment

    /**
     * Maps a tab position to its fragment; any position outside 0 to 4 falls back to the home
     * fragment, so 3 gives qiblaFragment and 7 gives homeFragment.
     */
    override fun getFragment(position: Int): Fragment {
        if (position == TAB_HOME)
            return homeFragment
        if (position == TAB_QURAN)
            return quranFragment

        if (position == TAB_QIBLA)
            return qiblaFragment

        if (position == TAB_PRAYER)
            return prayTimeFragment

        if (position == TAB_ME)
            return meFragment
        return homeFragment
    }

    lateinit var bottomBar: BottomNavigationBar
    lateinit var solatConfigs: SolatConfigs

    lateinit var navController: FragmentNavigator

    /**
     * Stays null until serviceConnection receives the binder.
     */
    var prayTimeService: BasePrayTimeService? = null

    /**
     * Its isLocked flag gates every ad path here: config checks, the interstitial gap and the
     * banner's visibility.
     */
    lateinit var billingConfigs: PremiumPrefs

    private var billingHelper: BillingClient? = null

    private var adFragment: BaseAdFragment? = null
    /**
     * Starts at 0, so the first back press is always far past the window and only shows the toast.
     */
    private var lastBackPressTime = 0L
    lateinit var notificationBadge: BadgeItem
    /**
     * Set by onActivityStartEvent and cleared at the end of the next onResume, so only one resume
     * skips the idle reset.
     */
    private var pendingActivityStart = false
    private var interstitialAd: AdLoader? = null

    /**
     * When true, the next onResume opens BillingDialog once and clears the flag.
     */
    private var showBillingOnResume = false

    private val quranFragment: QuranTabFragment = QuranTabFragment()
    private val qiblaFragment: QiblaTabFragment = QiblaTabFragment()
    private val prayTimeFragment: PrayTimeTabFragment = PrayTimeTabFragment()

    private val backPressIntervalMs = 1200
    /**
     * Starts at construction time, so the first onResume sees an interval near zero and does not
     * reset the tabs.
     */
    private var lastPauseTime: Long = System.currentTimeMillis()
    private val unusedDelayMs = 2000

    /**
     * The initial selectTab in setupBottomBar uses up this flag, so no interstitial shows on
     * launch; later selections may show one.
     */
    private var adDisplayPending = true

    /**
     * These positions must match the order in which setupBottomBar adds its items: home, Quran,
     * prayer time, qibla, me.
     */
    companion object {
        private val TAB_HOME = 0
        private val TAB_QURAN = 1
        private val TAB_PRAYER = 2
        private val TAB_QIBLA = 3
        private val TAB_ME = 4
        fun getMeTab(): Int {
            return TAB_ME
        }

        fun getDefaultTab(): Int {
            return TAB_HOME
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Needed for onActivityStartEvent and onPremiumEvent; it is undone in onDestroy.
        EventBus.getDefault().register(this)
        (AdHelper.Companion).pauseAds(this)

        solatConfigs = SolatConfigs(this)

        billingConfigs = PremiumPrefs(this)


        homeFragment = HomeFragment()
        meFragment = MeFragment()

        Analytics.reportWithValue(this, "HomepageActivityVersion", "full_version")

        storage.setNotFirstTime()
        storage.setMainActivityAlive(true)
        ActivityUtils.applyActivityDefaults(this)

        // Built before setupBottomBar because the bar's initial selectTab reaches
        // navController.switchTab through the tab listener; 5 is the number of root fragments.
        navController = FragmentNavigator.Builder(savedInstanceState, supportFragmentManager, R.id.home_place_holder)
                .rootFragmentListener(this, 5)
                .eagerInit(true)
                .build()


        setupBottomBar()

        bindPrayTimeService()

        checkUpdate()
        val intent = intent

        handleIntent(intent)
        // No ad is requested while storage still reports "start_base_fragment" as a first time;
        // otherwise the StartupChecker result decides whether loadAd does anything.
        val startupCheckResult = StartupChecker().check(this)

        val firstTime = storage.isFirstTime("start_base_fragment")
        logDebug("booleans: "+startupCheckResult +", "+firstTime)
        if (!firstTime) {
            if (startupCheckResult) {
                loadAd(true)
            } else {
                loadAd(false)
            }
        }

    }

    /**
     * Records the trigger, then only when the universal interstitial config is enabled and billing
     * is not locked asks AdHelper for a loader and keeps it for displayInterstitialAd.
     */
    private fun loadAd(shouldLoad: Boolean) {
        logDebug("loadAd: $shouldLoad")
        if (!shouldLoad) return
        var adTracker = AdTracker(this)
        adTracker.trigger((AdTracker.Companion).universalInterstitialId)

        if (isConfigEnabled(SolatConfigs.ConfigKeys.adsInterstitialUniversalEnable)) {
            val ad = (AdHelper.Companion).getAd(this, AdSlots.instance.universalInterstitial)


            if (ad != null) {
                interstitialAd = ad
                AdTracker(this).load((AdTracker.Companion).universalInterstitialId)
                logDebug("do load ad")
                ad.setViewListener(object : AdLoader.ViewListener {
                })
            }
        }
    }


    /**
     * Does nothing if loadAd stored no loader; otherwise records the show and stamps the
     * "universal" time that isInterstitialDue measures from.
     */
    private fun displayInterstitialAd() {
        if (interstitialAd != null) {

            logDebug("interstitialAd show")
            AdTracker(this@HomepageActivity).callShow((AdTracker.Companion).universalInterstitialId)
            storage.setLastDisplayedInterstitial("universal", System.currentTimeMillis())

            interstitialAd!!.setLoadListener(object : AdLoader.LoadListener {
            })
        }
    }

    /**
     * A locked PremiumPrefs forces false; otherwise the config value is read with true as the
     * default.
     */
    private fun isConfigEnabled(configKey: String): Boolean {
        if (billingConfigs.isLocked)
            return false
        return solatConfigs.get(configKey, true) as Boolean
    }

    /**
     * Whole minutes since the last interstitial are compared to the configured gap, by default 1
     * on large screens and 10 otherwise. Shown 12 minutes ago with gap 10 gives 12 >= 10, due; 9
     * minutes 59 seconds floors to 9, not due.
     */
    private fun isInterstitialDue(): Boolean {
        if (billingConfigs.isLocked) return false

        val lastDisplayedInterstitial = storage.getLastDisplayedInterstitial("universal")
        val currentTimeMillis = System.currentTimeMillis()
        val intervalMins = (currentTimeMillis - lastDisplayedInterstitial) / 60000
        val defaultGapMins = if (AppInfo.isLargeScreen()) 1 else 10
        val gapsMins = solatConfigs
                .get(SolatConfigs.ConfigKeys.adsInterstitialUniversalGapsMinutes,
                        defaultGapMins) as Int

        val available = intervalMins >= gapsMins
        logDebug("ad available: $intervalMins, $gapsMins -> $available")
        return available;
    }

    /**
     * Runs on every onResume: the first call creates the client and starts the purchase flow,
     * saving the premium result into billingConfigs; later calls only restore purchases.
     */
    private fun setupBilling() {
        if (billingHelper == null) {
            billingHelper = BillingClient()
            billingHelper!!.purchase(this, object : PremiumCallback {
                override fun onResult(premium: Boolean) {
                    billingConfigs.setPremium(premium)
                }
            })
        } else {
            billingHelper!!.restorePurchases()
        }
    }

    /**
     * Pairs with the pauseAds call made in onCreate.
     */
    override fun onStart() {
        super.onStart()
        (AdHelper.Companion).resumeAds(this)
    }

    /**
     * A reused activity gets later launch intents here and routes them through the same
     * handleIntent as onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        logDebug("new intent-> ${intent == null}")
        if (intent != null) handleIntent(intent)
    }

    /**
     * Acts only when a "fragment" extra names a fragment class; the theme comes from the
     * "arguments" bundle, 0 if absent. A bundle with "news_item" opens NewsDetailActivity; if the
     * class lookup, cast or start throws, or there is no news item, TerminalActivity is launched
     * instead.
     */
    private fun handleIntent(intent: Intent) {
        if (intent.hasExtra("fragment")) {
            val fragment = intent.getStringExtra("fragment")
            val bundle = intent.getBundleExtra("arguments")
            val theme = bundle?.getInt("theme") ?: 0
            if (bundle != null && bundle.containsKey("news_item")) {
                try {
                    NewsDetailActivity.Companion.start(this, Class.forName(fragment) as Class<out Fragment>, bundle, theme)
                    return
                } catch (e: Exception) {
                }
            }
            TerminalActivity.launch(this, fragment, bundle, theme)
        }
    }

    /**
     * Mirrors onCreate: drops the EventBus subscription, the billing connection, the alive flag
     * and the service binding.
     */
    override fun onDestroy() {
        super.onDestroy()
        interstitialAd?.refresh()
        adFragment?.doDestroy()

        EventBus.getDefault().unregister(this)
        billingHelper?.disconnect()
        storage.setMainActivityAlive(false)


        unbindService(serviceConnection)
    }


    /**
     * Unless an own activity launch was flagged, a gap of at least 300000 ms since onPause selects
     * the home tab and refreshes news. Paused at t and resumed at t plus 6 minutes resets; at t
     * plus 4 minutes nothing changes.
     */
    override fun onResume() {
        super.onResume()

        setupBilling()

        if (!pendingActivityStart) {
            logDebug("calculate last pause time")
            val currentTapMillis = System.currentTimeMillis()
            val lastPauseIntervalMs = currentTapMillis - lastPauseTime
            val resetStatusIntervalMs = 1000 * 60 * 5

            if (lastPauseIntervalMs >= resetStatusIntervalMs) {
                bottomBar.selectTab(0)
                logDebug("reset all after 5 mins")
                if (homeFragment is HomeFragment) {
                    (homeFragment as HomeFragment).refreshNews()
                }
                this.lastPauseTime = currentTapMillis
            }

        }
        pendingActivityStart = false

        if (showBillingOnResume) {
            showBillingOnResume = false
            val fragment = BillingDialog()
            fragment.showDialogAnd(this, null)
        }
    }

    /**
     * Feeds the idle interval measured in onResume.
     */
    override fun onPause() {
        super.onPause()
        this.lastPauseTime = System.currentTimeMillis()
    }

    /**
     * Builds the five items in TAB order with the notification badge on the me item, attaches the
     * listener, then selects the tab from the "tab" extra, defaulting to home.
     */
    private fun setupBottomBar() {

        this.bottomBar = findViewById(R.id.home_navigation)
        bottomBar.setAutoHideEnabled(true)

        bottomBar.clearAll()

        // Hidden until checkNotifications finds a newer notification; selecting the me tab hides
        // it again.
        notificationBadge = BadgeItem().hide()

        bottomBar.apply {
            addItem(BottomNavigationItem(R.drawable.ic_tab_home, R.string.menu_home_home)
                    .setInactiveIconResource(R.drawable.ic_tab_home_unselected)
                    .setActiveColorResource(R.color.theme)
                    .setInActiveColorResource(R.color.light_gray_text))
                    .addItem(BottomNavigationItem(R.drawable.ic_tab_quran_selected, R.string.menu_home_quran)
                            .setInactiveIconResource(R.drawable.ic_tab_quran)
                            .setActiveColorResource(R.color.theme)
                            .setInActiveColorResource(R.color.light_gray_text))
                    .addItem(BottomNavigationItem(R.drawable.ic_tab_prayertime_selected, R.string.home_prayer_time)
                            .setInactiveIconResource(R.drawable.ic_tab_prayertime)
                            .setActiveColorResource(R.color.theme)
                            .setInActiveColorResource(R.color.light_gray_text))
                    .addItem(BottomNavigationItem(R.drawable.ic_tab_qiblat_selected, R.string.home_qiblat)
                            .setInactiveIconResource(R.drawable.ic_tab_qiblat)
                            .setActiveColorResource(R.color.theme)
                            .setInActiveColorResource(R.color.light_gray_text))
                    .addItem(BottomNavigationItem(R.drawable.ic_tab_me_selected, R.string.menu_home_me)
                            .setInactiveIconResource(R.drawable.ic_tab_me_unselected)
                            .setActiveColorResource(R.color.theme)
                            .setInActiveColorResource(R.color.light_gray_text).setTextBadgeItem(
                                    notificationBadge
                            ))
                    .initialise()

            setTabSelectedListener(object : BottomNavigationBar.OnTabSelectedListener {
                override fun onTabUnselected(position: Int) {
                }

                // Reselecting home refreshes the news feed instead of switching.
                override fun onTabReselected(position: Int) {
                    logDebug("onTabReselected")
                    if (position == 0 && homeFragment is HomeFragment) {
                        (homeFragment as HomeFragment).refreshNewsDelayed()
                    }

                }

                // The Quran tab gets a light status bar and all others clear it. The banner is
                // hidden on home and shown elsewhere only when not locked; when locked it keeps
                // its current visibility.
                override fun onTabSelected(position: Int) {
                    if (position == 1) {
                        setLightStatusBar()
                    } else {
                        clearLightStatusBar()
                    }

                    if (position == 4) {
                        notificationBadge.hide()
                    }

                    if (adDisplayPending) {
                        logDebug("should display but first")
                        adDisplayPending = false
                    } else {
                        logDebug("display from tab selected")
                        if (isInterstitialDue()) {
                            displayInterstitialAd()
                        }
                    }

                    if (position == 0) {
                        this@HomepageActivity.findViewById<View>(R.id.ad_banner_place_holder).visibility = View.GONE
                    } else if (!billingConfigs.isLocked) {
                        this@HomepageActivity.findViewById<View>(R.id.ad_banner_place_holder).visibility = View.VISIBLE
                    }

                    navController.switchTab(position)
                }
            })

            val tabIndex = intent.getIntExtra("tab", TAB_HOME)
            selectTab(tabIndex)
        }

        checkNotifications()


    }

    /**
     * Runs only when UserPreferences has a user. Only the first item's createTime is compared with
     * the stored "latestNotificationTime" and is then saved either way: stored 1000 and first item
     * 1500 shows the badge and saves 1500; a later 1500 shows nothing.
     */
    private fun checkNotifications() {
        val handler = Handler()
        val userSession = UserPreferences(this)
        if (userSession.user != null) {
            NewsListProviderFactory.createProvider().getNotification(NotificationTimeProvider(), object : NotificationCallback {
                override fun onSuccess(notificationList: MutableList<NotificationItem>?) {
                    logDebug("get notification")
                    notificationList?.let { list ->
                        if (!list.isEmpty()) {
                            val createTime = list[0].createTime
                            // The isDestroyed check keeps the delayed badge update from running
                            // for a finished activity.
                            if (createTime > storage.getLong("latestNotificationTime", 0) && !isDestroyed) {

                                logDebug("show notification hint")
                                handler.postDelayed(object : Runnable {
                                    override fun run() {
                                        notificationBadge.show(true)
                                    }

                                }, 100)

                            }
                            storage.put("latestNotificationTime", createTime)
                        }
                    }

                }

                override fun onError(msg: String) {
                }
            })
        }
    }

    /**
     * Exits only on a second press within 1200 ms: press at t shows the toast, t plus 800 exits,
     * and t plus 1500 shows the toast again and restarts the window.
     */
    override fun onBackPressed() {
        val currentTapMillis = System.currentTimeMillis()
        val backPressIntervalMs = currentTapMillis - lastBackPressTime
        if (backPressIntervalMs > this.backPressIntervalMs) {
            this.lastBackPressTime = System.currentTimeMillis()
            Toast.makeText(this, R.string.double_click_to_quick, Toast.LENGTH_SHORT).show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Binding with flags 0 does not create the service, so startService is what starts it and lets
     * it outlive the unbind in onDestroy.
     */
    private fun bindPrayTimeService() {
        val serviceIntent = Intent(this, BasePrayTimeService::class.java)
        bindService(serviceIntent, serviceConnection, 0)
        startService(serviceIntent)
    }

    /**
     * Casts the binder to LocalBinder to reach the service in-process, resets its retry state and
     * posts ServiceConnectedEvent for other subscribers.
     */
    private var serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            logDebug("serviec connected ")
            val binder = service as BasePrayTimeService.LocalBinder

            prayTimeService = binder.getService()
            prayTimeService?.resetRetry()
            EventBus.getDefault().post(ServiceConnectedEvent())
        }
    }

    // an activity started from here skips the idle reset on the next resume
    @Subscribe
    fun onActivityStartEvent(event: LifecycleEvent) {
        pendingActivityStart = true
    }


    override fun onConfigurationChanged(newConfig: Configuration?) {
        logDebug("onConfigurationChanged")
        super.onConfigurationChanged(newConfig)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        logDebug("onRestoreInstanceState")
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        logDebug("onSaveInstanceState")
    }

    /**
     * On API 23 and later this ORs in the light status bar flag, keeping the other flags; older
     * versions are left unchanged.
     */
    fun setLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val view = findViewById<View>(android.R.id.content)
            view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
    }

    /**
     * Masks out only the light status bar flag, leaving the other system UI flags as they were.
     */
    fun clearLightStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val view = findViewById<View>(android.R.id.content)
            view.systemUiVisibility = view.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv();
        }
    }


    /**
     * Runs the CdnVersionChecker with UpdateChecker as its version source and the update image and
     * texts.
     */
    @SuppressLint("NewApi")
    private fun checkUpdate() {
        val versionChecker = CdnVersionChecker(this)
        versionChecker.setImageRes(R.drawable.bcg_update)
                .setTitleRes(R.string.update_title)
                .setSubtitleRes(R.string.update_msg_gp)
                .setVersionProvider(UpdateChecker)
                .checkForUpdate()
    }


    /**
     * Hides the banner only when premium is true; a false event leaves it as is.
     */
    @Subscribe
    fun onPremiumEvent(event: PremiumEvent) {
        if (event.premium) {
            this@HomepageActivity.findViewById<View>(R.id.ad_banner_place_holder).visibility = View.GONE
        }
    }
}
