/*
 * Runs the home news feed on top of BaseNewsHomeFragment. On a fresh first page it reorders posts
 * so that a highlight card of up to three posts comes first, posts not yet viewed enough come
 * next, and posts already viewed enough go to the end, sorted by view count. It also injects
 * in-feed cards for location permission, rating the app and going premium. EventBus handlers add
 * or drop the location card and refresh poll posts in place. Rating and premium timings come from
 * SolatConfigs, and storage2 keeps them as epoch milliseconds, where -1 or 0 mean unset.
 */
package galvinex.com.mplus.news

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.galvinex.solat.Analytics
import com.galvinex.solat.feedback.FeedbackAnalytics
import com.galvinex.solat.feedback.JustFeedbackFragment
import com.galvinex.solat.home.HomeMarker
import com.galvinex.solat.home.HomePlaceholder
import com.galvinex.solat.home.HomeReserved
import common.network.SolatConfigs
import galvinex.com.common.base.TerminalLauncher
import galvinex.com.mplus.R
import galvinex.com.mplus.news.home.BaseNewsHomeFragment
import galvinex.com.mplus.tabs.home.HomeFragment
import galvinex.com.news.detail.impl.polls.PollPostInfo
import galvinex.com.news.entity.v2.NewsItem
import galvinex.com.news.list.ListItemVisibilityHelper
import galvinex.com.news.list.ListItemVisibilityListener
import galvinex.com.news.list.NewsListAdapter
import galvinex.com.news.provider.UserSession
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.CodedItem
import unnamed.DisplayUtil
import unnamed.HighlightRules
import unnamed.LogUtil
import unnamed.PremiumPrefs
import unnamed.ViewTypes

class NewsHomeFragment : BaseNewsHomeFragment() {
    private var showFollowGuide = false

    private var adLoaded: Boolean = false
    private var rateUsClicked = false

    /**
     * Minimum view count at which a pinned post counts as viewed in shouldDisplayNews.
     * onViewCreated replaces the default of 2 with the pinnedPostMaxDisplayInt config value.
     */
    private var pinnedViewThreshold = 2

    override val listFilter: NewsListParams
        get() = NewsListParams()

    override fun getSize(): Int =
        ViewTypes.TYPE_ONE

    class NewsListParams : CodedItem {
        override fun getLabel(): String {
            return ""
        }

        override fun getCode(): Int {
            return 20
        }
    }

    /**
     * createAdapter and loadInitialData both delegate to setupAdapterListener, so every call
     * builds a new adapter instead of reusing an existing one.
     */
    override fun createAdapter(): FeedNewsAdapter {
        return setupAdapterListener()
    }

    override fun loadInitialData(): FeedNewsAdapter {
        return setupAdapterListener()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val configs = SolatConfigs(requireContext())
        // Both config values are read before super.onViewCreated, so they are already in place
        // when the base setup runs.
        showFollowGuide =
                configs.doGet(SolatConfigs.ConfigKeys.arrangePostByViews, true) as Boolean
        pinnedViewThreshold = configs.doGet(SolatConfigs.ConfigKeys.pinnedPostMaxDisplayInt, 2).toInt()
        super.onViewCreated(view, savedInstanceState)
        // The visibility listener is attached only when the adapter returned by
        // setupAdapterListener also implements ListItemVisibilityListener, and only after the base
        // setup has returned.
        if (adapter is ListItemVisibilityListener) {
            ListItemVisibilityHelper.attachVisibilityListener(recyclerView, adapter as ListItemVisibilityListener)
        }
    }

    @Subscribe
    override fun onPollChangeEvent(event: PollPostInfo) {
        LogUtil.log("PollsViewHelper", "event: $size")
        // Events whose index equals this fragment's size are ignored. Otherwise the matching post
        // is looked up by equality, and its status is updated in place with a payload so that only
        // that row rebinds.
        if (event.index != size) {
            val indexOf = adapter.data.indexOf(event.post)
            LogUtil.log("PollsViewHelper", "index: $indexOf")
            if (indexOf >= 0) {
                (adapter.data[indexOf] as NewsItem).updateStatus(event.post)
                adapter.notifyItemChanged(indexOf, NewsListAdapter.payloadSubtype)
            }
        }
    }

    /**
     * Creates the request lazily on the first call and returns it unchanged. Later calls update
     * the dirty flag and enable the request only while the adapter holds no items. For example, a
     * list of 12 posts gives setEnabled(false), and an empty or null list gives setEnabled(true).
     */
    override fun getAuthorRequest(isDirty: Boolean): UserSession {
        if(newsRequest == null){
            newsRequest = UserPreferenceStore(context)
        }else {
            (newsRequest as UserPreferenceStore?)!!.setDirty(isDirty)
            val adapterList = adapter.data
            (newsRequest as UserPreferenceStore?)!!.setEnabled(adapterList?.isEmpty() ?: true)
        }
        return newsRequest!!
    }

    /**
     * A stateless singleton that DialogItem receives as the location card's action. When run, it
     * posts HomeReserved on the default EventBus.
     */
    object PostEventRunnable : Runnable {
        override fun run() {
            EventBus.getDefault().post(HomeReserved())
        }
    }

    @Subscribe
    fun onPermissionDeniedEvent(event: HomeMarker) {

        val item =
                DialogItem(R.drawable.ic_enable_location, R.string.guide_enable_location, R.string.guide_location_desc_1, R.string.ok, PostEventRunnable)

        item.type = FeedNewsAdapter.TYPE_DIALOG_PRIMARY
        val adapterList = adapter.data
        // The location card is inserted at the top only when the list is non-empty and its first
        // item is not already a primary dialog, so repeated denial events don't stack duplicates.
        // With no items yet, the card waits in pendingItems.
        if (adapterList?.isEmpty() == false) {
            if ((adapterList[0] as NewsItem).type != FeedNewsAdapter.TYPE_DIALOG_PRIMARY) {
                adapter.addData(0, item)
                recyclerView.scrollToPosition(0)
            }
        } else {
            pendingItems.add(item)
        }
    }

    @Subscribe
    fun onPermissionGrantedEvent(event: HomePlaceholder) {
        // Undoes onPermissionDeniedEvent. With an empty list, it removes the first queued primary
        // dialog from pendingItems and returns at once, which keeps the removal from disturbing
        // the iterator. Otherwise it removes the top item only if that item is a primary dialog;
        // deeper positions are never checked.
        var adapterList = adapter.data
        if (adapterList == null || adapterList.isEmpty()) {
            val iterator = pendingItems.iterator()
            var i = 0
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next.type == FeedNewsAdapter.TYPE_DIALOG_PRIMARY) {
                    pendingItems.removeAt(i)
                    return
                }
                ++i
            }
        } else {
            if ((adapter.data[0] as NewsItem).type == FeedNewsAdapter.TYPE_DIALOG_PRIMARY) {
                adapter.removeAt(0)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A null from is treated as an organic resume. Duration is whole seconds since startTime.
        // With the default gap of 10, a resume after 11 seconds runs the rating check and one
        // after 10 seconds does not.
        if (from == null) {
            FeedbackAnalytics.logEvent(requireContext(), "ResumeFromOrganic")
            val duration = (System.currentTimeMillis() - startTime) / 1000
            FeedbackAnalytics.logEventWithKey(requireContext(), "seconds", duration.toString())
            val rateUsDisplayGap = configs.get(SolatConfigs.ConfigKeys.rateUsDisplayGapSecond, 10) as Int
            if (duration > rateUsDisplayGap) {
                if (shouldShowRateUsDialog()) {
                    return
                }
            }
        }
    }

    /**
     * Decides whether to insert the rating card. It stays silent until the install is older than
     * rateUsShowInitGapHour; with the default 24 that means more than 86,400,000 ms since
     * firstInstallTime. Each step logs an analytics event naming the branch taken.
     */
    private fun shouldShowRateUsDialog(): Boolean {
        FeedbackAnalytics.logEvent(requireContext(), "Eligible")
        if (!storage2!!.hasRatedUs()) {
            val currentTimeMillis = System.currentTimeMillis()
            val installedTime = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).firstInstallTime
            val count = configs.get(SolatConfigs.ConfigKeys.rateUsShowInitGapHour, 24) as Int
            if (currentTimeMillis - installedTime > count * 60 * 60 * 1000L) {
                FeedbackAnalytics.logEvent(requireContext(), "MoreThan${count}Hour")
                val rateUsOff = storage2!!.getLong("rateUsOff", -1)
                val rateUsFeedback = storage2!!.getLong("rateUsFeedback", -1)
                val rateUsShienaowGapSecond = configs.get(SolatConfigs.ConfigKeys.rateUsShowDisplayGapHour, 24) as Int
                val rateUsDisplayTime = storage2!!.getLong("rateUsDisplayTime", -1)
                // Once the card has been considered within the last rateUsShowDisplayGapHour hours
                // (default 24), nothing more happens. rateUsDisplayTime is stored on the next line
                // before any show decision, so the remaining checks run at most once per window
                // even when no card results.
                if (rateUsDisplayTime != -1L && currentTimeMillis - rateUsDisplayTime <= rateUsShienaowGapSecond * 60 * 60 * 1000L) {
                    // display interval not expired yet
                    FeedbackAnalytics.logEvent(requireContext(), "DisplayedToday")
                } else {
                    storage2!!.putLong("rateUsDisplayTime", currentTimeMillis)
                    FeedbackAnalytics.logEvent(requireContext(), "NotDisplayedFor${rateUsShienaowGapSecond}Hour")
                    var closeDif = currentTimeMillis - rateUsOff
                    var feedbackDif = currentTimeMillis - rateUsFeedback
                    val interval = configs.get(SolatConfigs.ConfigKeys.rateUsAfterFeedbackClickedGapDay, 30) as Int
                    // rateUsOff = -1 mean we never close it.
                    if (rateUsOff == -1L) {
                        FeedbackAnalytics.logEvent(requireContext(), "NotClosed")
                        // 1. 不显示过
                        // 2. 用户点过反馈，但一直没有评价
                        // 30天未显示后再次显示
                        if (rateUsFeedback == -1L) {
                            FeedbackAnalytics.logEvent(requireContext(), "NotFeedback")
                            showRateUsDialog()
                            return true
                        } else {
                            // interval is in days. With the default of 30, the card returns only
                            // when more than 2,592,000,000 ms have passed since the feedback
                            // click.
                            if (feedbackDif > 1000L * 60 * 60 * 24 * interval) {
                                FeedbackAnalytics.logEvent(requireContext(), "FeedbackForMoreThan$interval")
                                showRateUsDialog()
                                return true
                            }
                            FeedbackAnalytics.logEvent(requireContext(), "NotDisplay-Feedback")
                        }
                    } else {
                        // 用户直接关闭
                        // 一周后再次显示
                        val daysAfterClosed = configs.get(SolatConfigs.ConfigKeys.rateUsAfterClosedGapDay, 7) as Int
                        // Uses rateUsAfterClosedGapDay, default 7. The event name stays
                        // "ClosedForMoreThan1Week" whatever value the config holds.
                        if (closeDif > 1000L * 60 * 60 * 24 * daysAfterClosed) {
                            FeedbackAnalytics.logEvent(requireContext(), "ClosedForMoreThan1Week")
                            showRateUsDialog()
                            return true
                        }

                        FeedbackAnalytics.logEvent(requireContext(), "NotDisplay-Off")
                    }
                }
            }
        } else {
            FeedbackAnalytics.logEvent(requireContext(), "hasRatedUs")
        }

        return false
    }

    private fun showRateUsDialog() {
        val dialogItem = DialogItem(
            R.drawable.icon_rate_us,
            R.string.title_rate_us,
            R.string.msg_rate_us,
            R.string.yes,
            Runnable { openMarketRating() },
            R.string.feedback,
            Runnable { openFeedback() })

        // The card is added only to a non-empty list whose first item is not already a secondary
        // dialog. Unlike the location card, it is never queued when the list is empty.
        dialogItem.type = FeedNewsAdapter.TYPE_DIALOG_SECONDARY
        val items = adapter.data
        if (items?.isEmpty() == false) {
            if ((items[0] as NewsItem).type != FeedNewsAdapter.TYPE_DIALOG_SECONDARY) {
                adapter.addData(0, dialogItem)
            }
        }
    }

    private fun openMarketRating() {
        FeedbackAnalytics.logEvent(requireContext(), "ClickRateUs")
        rateUsClicked = true
        // The rated flag is stored before the store page opens. If no activity can handle the
        // market URI, the exception is swallowed, and the card still won't be offered again.
        storage2!!.hasRatedUs(true)
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse("market://details?id=" + requireActivity().packageName)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    private fun openFeedback() {
        FeedbackAnalytics.logEvent(requireContext(), "ClickFeedback")
        // Records the feedback click time and resets rateUsOff to -1, so the next check follows
        // the feedback branch with its longer day gap.
        storage2!!.putLong("rateUsFeedback", System.currentTimeMillis())
        storage2!!.putLong("rateUsOff", -1L)
        TerminalLauncher.launchFragmentWithTheme(requireContext(), JustFeedbackFragment::class.java, 0, null)
    }

    class GuideSpotlightListener : com.takusemba.spotlight.OnTargetStateChangedListener<com.takusemba.spotlight.SimpleTarget> {
        override fun onStarted(target: com.takusemba.spotlight.SimpleTarget) {}

        override fun onEnded(target: com.takusemba.spotlight.SimpleTarget) {}
    }

    /**
     * Places a spotlight over the feed_account_more_btn of the row at position. It does nothing if
     * that row is not laid out or lacks the button.
     */
    fun showGuideSpotlight(position: Int) {
        val view = LayoutInflater.from(requireContext())
                .inflate(R.layout.layout_guide_follow_cover, null)
        val itemView: View? = recyclerView.layoutManager.findViewByPosition(position)
        itemView?.let {
            var targetLoc = it.findViewById<View>(R.id.feed_account_more_btn)
            targetLoc?.let { itB ->
                val location = IntArray(2).also { itArray ->
                    itArray.indices.forEach { i ->
                        itArray[i] = 0
                    }
                }
                itB.getLocationOnScreen(location)
                // The overlay is padded down to the button's on-screen y. The circle's centre is
                // 26dp in from the row's right edge and halfway down the button, with a 22dp
                // radius.
                view.setPadding(0, location[1], 0, 0)
                val spotlightTarget = com.takusemba.spotlight.SimpleTarget.Builder(requireActivity()).setRadius(DisplayUtil.dpToPx(requireActivity(), 22f).toFloat())
                    .setOverlay(view)
                    .setOnSpotlightStartedListener(GuideSpotlightListener())
                    .setPoint(it.width - DisplayUtil.dpToPx(requireContext(), 26f), (location[1] + (itB.height / 2)).toFloat())
                    .build()
                com.takusemba.spotlight.Spotlight.with(requireActivity()).setOverlayColor(Color.parseColor("#88000000")).setDuration(160L).setAnimation(DecelerateInterpolator(2f)).setTargets(spotlightTarget).setClosedOnTouchedOutside(true).start()
            }
        }
    }

    override fun onDataLoaded(
        nextPage: Boolean,
        newsList: ArrayList<NewsItem>,
        remoteDataIndeed: Boolean
    ) {
        log("post list->${newsList.size}")
        val processedList = arrangeNewsList(nextPage, newsList)
        // Runs at most once per fragment instance: only for local (not remote) data, with nextPage
        // set and a non-empty list. Setting adLoaded also allows onDestroyView to save items
        // later.
        if(!remoteDataIndeed && !adLoaded && nextPage && newsList.isNotEmpty()){
            storage.deleteNewsItems(null)
            adLoaded = true
        }

        if(nextPage && adapter.data.isEmpty() && parentFragment is HomeFragment) {
            // The app bar collapses 1.5 seconds after the first page arrives, provided the parent
            // is HomeFragment. isDestroyed is checked because the delayed Runnable can fire after
            // the fragment is gone.
            Handler().postDelayed(Runnable {
                if (isDestroyed) {
                    return@Runnable
                }
                (parentFragment as HomeFragment).collapseAppBar()
            }, 1500)
        }
        super.onDataLoaded(nextPage, processedList, remoteDataIndeed)
    }

    /**
     * Reorders only when nextPage is set and the adapter is still empty. In that case items that
     * pass shouldDisplayNews go to norm, highlight-rule items go into the highlight card, and the
     * rest go to processedList. For example, unviewed A, once-viewed B and unviewed highlight C
     * give norm [B], card [C] and list [A]. Topping the card up to three from list then norm, when
     * none is excluded, moves A and B in, leaving only the card.
     */
    private fun arrangeNewsList(nextPage: Boolean, newsList: ArrayList<NewsItem>): ArrayList<NewsItem> {
        var processedList = newsList
        if (nextPage && adapter.data.isEmpty()) {
            val highlight = NewsItem()
            // view type of the highlight card
            highlight.type = 61
            val norm = ArrayList<NewsItem>()
            processedList = ArrayList()

            for (item in newsList) {
                if (shouldDisplayNews(item)) {
                    norm.add(item)
                } else if (HighlightRules.instance.isHighlight(item)) {
                    highlight.addHighlight(item)
                } else {
                    processedList.add(item)
                }
            }

            norm.sortWith(ViewedCountComparator)

            moveToHighlights(highlight, processedList)
            moveToHighlights(highlight, norm)

            val highlights = highlight.getHighlights()

            if (highlights.isNotEmpty()) {
                processedList.add(0, highlight)
            }

            processedList.addAll(norm)
        }

        // Only the second item of the incoming list decides whether the premium card is attempted.
        // The card is added at index 0 of newsList itself.
        if (processedList.isNotEmpty() && newsList.size > 1) {
            val pos = 1
            val item = newsList[pos]
            if (!item.isAdvertising) {
                showGoPremiumPost(newsList)
            }
        }
        return processedList
    }

    /**
     * Also copies the stored view count into item.viewedCount, which ViewedCountComparator later
     * relies on. Advertising items always return false. Pinned posts need pinnedViewThreshold
     * views, highlight-rule posts need 2, and all others need 1.
     */
    private fun shouldDisplayNews(item: NewsItem): Boolean {
        val viewCount = storage.getPostViewCount(item.id)
        item.viewedCount = viewCount
        log("counting: ${item.title}, ${item.display} -> $viewCount")
        val isAdvertising = item.isAdvertising

        if (isAdvertising) {
            return false
        }
        return if (item.isPinnedType) {
            viewCount >= pinnedViewThreshold
        } else if (HighlightRules.instance.isHighlight(item)) {
            viewCount >= 2
        } else {
            viewCount > 0
        }
    }

    /**
     * Takes items from the front of newsList into the card until it holds 3. Items rejected by
     * shouldNotDisplayAsHighlight are skipped in place, and index advances only for them, because
     * removeAt shifts the next item into the current slot.
     */
    private fun moveToHighlights(highlight: NewsItem, newsList: ArrayList<NewsItem>) {
        var index = 0
        while (true) {
            if (highlight.getHighlights().size >= 3) {
                break
            }
            if (newsList.size > index) {
                val item = newsList[index]

                if (item.shouldNotDisplayAsHighlight()) {
                    log("index++:" + ++index)
                } else {
                    highlight.getHighlights().add(item)
                    newsList.removeAt(index)
                }
            } else {
                break
            }
        }
    }

    /**
     * Orders items by viewedCount ascending, so the least-viewed posts lead the norm section.
     */
    object ViewedCountComparator: Comparator<NewsItem> {
        override fun compare(o1: NewsItem, o2: NewsItem): Int {
            return compareViewedCount(o1, o2)
        }

        internal fun compareViewedCount(item1: NewsItem, item2: NewsItem): Int {
            return item1.viewedCount - item2.viewedCount
        }
    }

    private fun showGoPremiumPost(newsItems: ArrayList<NewsItem>) {
        var ctx = requireContext()

        val premiumPrefs = PremiumPrefs(ctx)
        if (premiumPrefs.isLocked) {
            return
        }

        if(isDestroyed){
            return
        }

        Analytics.reportWithValue(requireContext(), "GoPremiumPost", "trigger")

        ctx = requireContext()
        val configs = SolatConfigs(ctx)
        val now = System.currentTimeMillis()
        // A missing timestamp is set to now, so the first card appears only after a full gap.
        // diffHour is floored. With the default of 72, a gap of 73 hours shows the card and
        // exactly 72 does not.
        var lastTime = storage2!!.getLong("last_display_go_premium_post", 0)
        if (lastTime == 0L) {
            storage2!!.putLong("last_display_go_premium_post", now)
            lastTime = now
        }
        val diffHour = (now - lastTime) / 3600000L
        val premiumPostShowGapHour = configs.get(SolatConfigs.ConfigKeys.premiumPostShowGapHour, 72) as Int
        if (diffHour > premiumPostShowGapHour) {
            var existGoPremium = false
            // At most one premium card may exist in the adapter at a time. Finding an existing one
            // returns early and leaves the timestamp untouched.
            for (item in adapter.data) {
                if (item is GoPremiumItem) {
                    existGoPremium = true
                    break
                }
            }
            if (existGoPremium) {
                return
            }

            Analytics.reportWithValue(requireContext(), "GoPremiumPost", "show")

            // The banner image config key is chosen by the default locale's language code, and any
            // code other than "ms" or "in" uses the English key.
            val currentLanguage = Locale.getDefault().language
            val defaultImgUri = when(currentLanguage){
                "ms"-> configs.get(SolatConfigs.ConfigKeys.premiumPostBannerImgMs, "drawable://2130837913") as String
                "in"-> configs.get(SolatConfigs.ConfigKeys.premiumPostBannerImgId, "drawable://2130837912") as String
                else-> configs.get(SolatConfigs.ConfigKeys.premiumPostBannerImgEn, "drawable://2130837911") as String
            }

            val goPremiumPostItem = GoPremiumItem(defaultImgUri)
            newsItems.add(0, goPremiumPostItem)
            storage2!!.putLong("last_display_go_premium_post", now)
        }
    }

    open fun setupAdapterListener(): FeedNewsAdapter {
        return HighlightNewsAdapter(this, getNewsProvider(), size)
    }

    override fun onDestroyView() {
        // Saving happens only after adLoaded was set in onDataLoaded and only when the list holds
        // items.
        if (adapter.data?.isEmpty() == false && adLoaded) {
            val newsItemCount = 9
            adapter.data?.let {
                // endIndex is newsItemCount + 1, capped by size. With 5 items this saves all 5;
                // with 25 items it saves subList(0, 10), which is 10 items.
                val endIndex = newsItemCount + 1
                storage.saveNewsItems(it.subList(0, Math.min(endIndex, it.size)))
            }
        }
        super.onDestroyView()
    }


}
