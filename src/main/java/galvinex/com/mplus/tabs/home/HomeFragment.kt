/*
 * HomeFragment builds the home screen: a collapsible app bar with a prayer-time strip above a
 * child news list, and a floating button that opens a grid of features. onViewCreated registers
 * with EventBus, reads premium state, wires the grid, button and toolbar listeners, then shows
 * startup dialogs. App-bar offset changes set the home bar's alpha and visibility and the shared
 * expanding flag. A news scroll listener reads that flag to finish an expansion once scrolling
 * stops. Prayer-time callbacks update the strip's label, icon and image, and start one
 * self-reposting auto-scroll chain on a Handler.
 */
package galvinex.com.mplus.tabs.home

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.AppBarLayout
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.galvinex.solat.Analytics
import com.galvinex.solat.home.PrayTimeCallback
import com.galvinex.solat.home.entity.PrayTimeEntity
import com.galvinex.solat.parytime.PrayTime4Fragment
import com.galvinex.terminal.TerminalActivity

import common.ActivityUtils
import common.BitmapUtils

import galvinex.com.common.base.BaseTerminalActivity
import galvinex.com.common.version.VersionDialog
import galvinex.com.mplus.HomepageActivity
import galvinex.com.mplus.R
import galvinex.com.mplus.billing.GoPremiumDialog
import galvinex.com.mplus.news.NewsHomeFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import unnamed.BitmapLoader
import unnamed.CtrAnalytics
import unnamed.PremiumEvent
import unnamed.PremiumPrefs

class HomeFragment : BaseHomeFragment(), PrayTimeCallback {

    lateinit var adapter: HomeGridAdapter
    /**
     * The button toggles on this flag, so it must change together with the overlay visibility in
     * showFeatures and hideFeatures.
     */
    private var featuresOpen = false
    /**
     * Rewritten on every app-bar offset change and read by the news scroll listener when scrolling
     * goes idle.
     */
    var expanding = false
    private var isPremium = false



    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice without unregistering in between.
        EventBus.getDefault().register(this)
        val premiumPrefs = PremiumPrefs(context)
        // Either an active subscription or a one-time purchase counts as premium.
        isPremium = premiumPrefs.isSubscribed() || premiumPrefs.isPurchased()

        // Created before the grid click listener, which looks items up in it by position.
        adapter = HomeGridAdapter(context)

        setupToolbar(view)
        requireView().findViewById<GridView>(R.id.all_feature_list).setOnItemClickListener { parent, view1, position, id ->
            val item = adapter.getItemAt(position)
            openFeatureItem(item)
        }
        requireView().findViewById<FloatingActionButton>(R.id.fAb).setOnClickListener {
            if (featuresOpen) hideFeatures()
            else showFeatures()
        }

        // Display is tracked only on a first show, not when recreated from saved state.
        if (savedInstanceState == null) {
            (CtrAnalytics.Companion).trackDisplay(context)
        }
        showStartupDialogs()
    }

    fun showFeatures() {
        featuresOpen = true
        // The overlay style set here is undone by restoreDefaultStyle in hideFeatures; the two
        // calls are kept in pairs.
        ActivityUtils.applyOverlayStyle(activity)
        requireView().findViewById<FloatingActionButton>(R.id.fAb).setImageResource(R.drawable.ic_fab_close)
        requireView().findViewById<FrameLayout>(R.id.all_feature_lyt).visibility = View.VISIBLE
        // The adapter is reattached and its items reloaded from HomeItemProvider on every open, so
        // the grid reflects current items each time.
        requireView().findViewById<GridView>(R.id.all_feature_list).adapter = adapter
        adapter.setItems(HomeItemProvider.getHomeItems(context))
    }

    private fun hideFeatures() {
        featuresOpen = false
        ActivityUtils.restoreDefaultStyle(activity)
        requireView().findViewById<FloatingActionButton>(R.id.fAb).setImageResource(R.drawable.ic_fab_features)
        requireView().findViewById<FrameLayout>(R.id.all_feature_lyt).visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Two branches. If this is not the first time using the app, the purchase dialog may show.
     * Otherwise, when isFirstTime is false, the update dialog shows and arms
     * display_purchase_next_time. On a later launch, if purchase is enabled, the purchase dialog
     * then shows once.
     */
    private fun showStartupDialogs() {
        if (!mGeneralStorage.isFirstTimeUsingMuslimPlus) {
            if (mGeneralStorage.getBoolean("display_purchase_next_time", false) && billingConfigs.isPurchaseEnabled() && !mGeneralStorage.getBoolean("display_purchase_next_time_displayed", false)) {
                // The displayed flag is saved before the dialog is shown, so it appears at most
                // once even if showing fails.
                mGeneralStorage.putBoolean("display_purchase_next_time_displayed", true)
                val goPremiumDialog = GoPremiumDialog(activity,
                        R.string.title_dialog_updated,
                        R.string.content_dialog_updated_buy)
                goPremiumDialog.showWithCallback(null)
            }
        } else {
            if (!mGeneralStorage.isFirstTime) {
                VersionDialog(context, android.R.style.Theme_Translucent_NoTitleBar)
                        .showTitle(R.string.title_dialog_updated)
                        .showSubtitle(R.string.content_dialog_updated)
                        .showButtonText(R.string.ok)
                        .setImage(R.drawable.bcg_update)
                        .setConfirmButton { dialog, _ -> dialog.dismiss() }
                        .show()
                mGeneralStorage.putBoolean("display_purchase_next_time", true)
            }
        }
    }

    /**
     * Targets whose class name ends in "Activity" are started directly; any other target is cast
     * to a Fragment and hosted through startTerminal with the item's flags.
     */
    private fun openFeatureItem(item: HomeItem) {
        try {
            if (item.target.name.endsWith("Activity")) {
                startActivity(Intent(context, item.target))
            } else {
                BaseTerminalActivity.startTerminal(context, item.target as Class<out Fragment>, null, item.flags)
            }
            // Reached only after the launch call returns, so a caught exception skips the click
            // report.
            Analytics.reportWithValue(context, "HomeClick", item.target.simpleName)
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }


    private fun setupToolbar(view: View?) {
        (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
        activity.title = ""

        // A press on the strip opens the prayer-time screen. Returning true consumes every touch,
        // so the strip cannot be dragged by hand and only PrayTimeAutoScroller moves it.
        requireView().findViewById<HorizontalScrollView>(R.id.home_bar_pray_time_scroll).setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                TerminalActivity.Launcher.launch(context, PrayTime4Fragment::class.java, null, 1048592)
            }
            true
        }

        val homeBar = requireView().findViewById<View?>(R.id.home_bar)
        homeBar?.setOnClickListener {
            expandAppBar()
        }


        val appbar: AppBarLayout? = view?.findViewById(galvinex.com.news.R.id.appbar)
        appbar?.addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
                super.onOffsetChanged(appBarLayout, i)

                // Share of the scroll range used: an offset of -100 with a range of 200 gives 0.5.
                // It is 0 when fully expanded and 1 when collapsed, so the home bar fades in as
                // the app bar collapses.
                val ratio = Math.abs(i).toFloat() / appBarLayout.totalScrollRange

                when (currentState) {
                    AppBarState.EXPANDING -> {
                        this@HomeFragment.view?.findViewById<View?>(R.id.home_bar)?.alpha = ratio
                    }
                    AppBarState.COLLAPSING -> {
                        this@HomeFragment.view?.findViewById<View?>(R.id.home_bar)?.alpha = ratio

                        this@HomeFragment.view?.findViewById<Toolbar?>(R.id.toolbar)?.visibility = View.VISIBLE
                        this@HomeFragment.view?.findViewById<View?>(R.id.home_bar)?.visibility = View.VISIBLE
                    }
                    AppBarState.COLLAPSED -> {
                        this@HomeFragment.view?.findViewById<View?>(R.id.home_bar)?.alpha = 1f
                    }
                    // When fully expanded, the toolbar and home bar are hidden. The COLLAPSING
                    // branch makes them visible again.
                    AppBarState.EXPANDED -> {
                        this@HomeFragment.view?.findViewById<Toolbar?>(R.id.toolbar)?.visibility = View.GONE
                        this@HomeFragment.view?.findViewById<View?>(R.id.home_bar)?.visibility = View.GONE
                    }
                }
                expanding = currentState == AppBarState.EXPANDING
            }

            override fun onStateChanged(appBarLayout: AppBarLayout, newState: AppBarState?) {

            }
        })


        val newsHomeFragment = childFragmentManager.findFragmentById(R.id.news) as NewsHomeFragment
        newsHomeFragment.getRecyclerView().addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 0 is RecyclerView.SCROLL_STATE_IDLE. Only when the list settles while the app
                // bar was mid-expansion is the expansion completed.
                if (newState != 0) {
                    return
                }
                if (expanding) {
                    expandAppBar()
                }
            }
        })
    }

    /**
     * Guards onPrayTimeReady so that repeated callbacks start only one auto-scroll chain.
     */
    private var scrollStarted = false
    /**
     * Starts at 0, so the first callback with a real bar resource always schedules an image load.
     * Later callbacks reload only when the resource changes.
     */
    private var barImageResId = 0
    override fun onPrayTimeReady(iconResId: Int, barResId: Int, time: PrayTimeEntity) {
        if (!scrollStarted) {
            val postHandler = Handler()
            postHandler.postDelayed(PrayTimeAutoScroller(this, postHandler), 1000)
            scrollStarted = true
        }

        view?.findViewById<ImageView?>(R.id.home_bar_pray_time_icon)?.setImageResource(iconResId)
        requireView().findViewById<TextView>(R.id.home_bar_pray_time_label).text = getString(R.string.next_pray_time) + " " + time.value

        if (barImageResId != barResId) {
            barImageResId = barResId

            val r = object : Runnable {
                override fun run() {
                    // The load runs 400 ms later and is skipped if the fragment was destroyed
                    // meanwhile.
                    if (isDestroyed) return
                    updateBarImage()
                }
            }

            val postHandler = Handler()
            postHandler.postDelayed(r, 400)
        }
    }

    private fun updateBarImage() {
        val bitmap = BitmapFactory.decodeResource(resources, barImageResId)
        // The elvis defaults apply only when the view or toolbar is null. A toolbar not yet laid
        // out passes its width and height of 0 through.
        val scaled = BitmapUtils.fitToSize(bitmap, view?.findViewById<Toolbar>(R.id.toolbar)?.width
                ?: 600, view?.findViewById<Toolbar>(R.id.toolbar)?.height
                ?: 80)
        if (scaled != null) {
            // The image is loaded only when fitToSize returns a bitmap.
            BitmapLoader.with(context).load(scaled).into(requireView().findViewById<ImageView>(R.id.home_bar_image))
        }
    }


    // Scrolls the pray time bar to its end, then jumps back to the start and repeats.
    class PrayTimeAutoScroller(private val fragment: HomeFragment, private val handler: Handler) : Runnable {

        /**
         * Each tick scrolls 5 px and reposts itself after 20 ms until scrollX reaches the group
         * width minus the visible width. For a 900 px group in a 600 px view, it stops at 300,
         * after about 60 ticks. It then waits 2 s before ScrollResetTask jumps back to 0. The
         * isDestroyed check ends the chain.
         */
        override fun run() {
            if (fragment.isDestroyed) return

            val currentScroll = fragment.requireView().findViewById<HorizontalScrollView>(R.id.home_bar_pray_time_scroll).scrollX
            // If the group is narrower than the view, the limit is negative, so every run goes
            // straight to the 2 s reset and the chain keeps cycling.
            if (currentScroll < fragment.requireView().findViewById<LinearLayout>(R.id.home_bar_pray_time_group).width - fragment.requireView().findViewById<HorizontalScrollView>(R.id.home_bar_pray_time_scroll).width) {
                fragment.requireView().findViewById<HorizontalScrollView>(R.id.home_bar_pray_time_scroll).smoothScrollBy(5, 0)
                handler.postDelayed(this, 20)
            } else {
                handler.postDelayed(ScrollResetTask(this), 2000)
            }
        }

        /**
         * Holds the scroller to reach its fragment and handler, and restarts the same scroller
         * instance 50 ms after jumping to the start.
         */
        private class ScrollResetTask(private val scroller: PrayTimeAutoScroller) : Runnable {

            override fun run() {
                if (scroller.fragment.isDestroyed) return

                scroller.fragment.requireView().findViewById<HorizontalScrollView>(R.id.home_bar_pray_time_scroll).scrollTo(0, 0)
                scroller.handler.postDelayed(scroller, 50)
            }
        }
    }


    class RunOnExpandedListener(private val runnable: Runnable) : AppBarLayout.OnOffsetChangedListener {

        private var done = false

        override fun onOffsetChanged(layout: AppBarLayout?, i: Int) {
            // Offset 0 means fully expanded. The runnable runs once, then the listener removes
            // itself after the current dispatch.
            if (i == 0 && !done) {
                // Set before running, so offsets dispatched before the posted removal takes effect
                // cannot run the runnable again.
                done = true
                runnable.run()
                layout?.let { l -> l.post { l.removeOnOffsetChangedListener(this) } }
            }
        }
    }


    /**
     * When bottom equals height, the bar sits at offset 0 and is fully expanded. For example,
     * height 300 and bottom 300 runs now, while bottom 120 waits for a later offset of 0 through
     * RunOnExpandedListener.
     */
    fun runWhenAppBarSettled(runnable: Runnable) {
        if (requireView().findViewById<AppBarLayout>(R.id.appbar).height - requireView().findViewById<AppBarLayout>(R.id.appbar).bottom == 0) {
            runnable.run()
        } else {
            requireView().findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(RunOnExpandedListener(runnable))
        }
    }


    // APIs
    fun expandAppBar() {
        // Expands with animation and scrolls the news list to the top. The cast requires the
        // R.id.news child to be a NewsHomeFragment.
        view?.findViewById<AppBarLayout?>(galvinex.com.news.R.id.appbar)?.setExpanded(true, true)
        val newsHomeFragment = childFragmentManager.findFragmentById(R.id.news) as NewsHomeFragment
        newsHomeFragment.scrollToTop()
    }

    fun collapseAppBar() {
        view?.findViewById<AppBarLayout?>(galvinex.com.news.R.id.appbar)?.setExpanded(false, true)
    }


    /**
     * Unlike refreshNews, this waits 200 ms after starting the expansion before asking the news
     * fragment to reload.
     */
    fun refreshNewsDelayed() {
        expandAppBar()
        val handler = Handler()
        handler.postDelayed(Runnable {
            val newsHomeFragment = childFragmentManager.findFragmentById(R.id.news) as NewsHomeFragment
            newsHomeFragment.refreshData2()
        }, 200)
    }

    fun refreshNews() {
        expandAppBar()
        val newsHomeFragment = childFragmentManager.findFragmentById(R.id.news) as NewsHomeFragment
        newsHomeFragment.forceRefresh()
    }


    @Subscribe
    fun onPremiumEvent(event: PremiumEvent) {
        // State changes only when the event differs, so repeated identical events neither rewrite
        // the flag nor log.
        if (event.premium != isPremium) {
            isPremium = event.premium
            log("became premium")
        }
    }


    /**
     * This and the two callbacks below forward to the host's prayTimeService. They require a
     * HomepageActivity host, and the safe call does nothing while the service is null.
     */
    override fun onLoading() {
        (activity as HomepageActivity).prayTimeService?.onPrayTimeLoading()
    }

    override fun onLoaded() {
        (activity as HomepageActivity).prayTimeService?.onPrayTimeLoaded()
    }

    override fun onFailed() {
        (activity as HomepageActivity).prayTimeService?.onPrayTimeFailed()
    }

}
