/*
 * Inserts ad slots into a news list and fills them with ads from an ad-manager class named at
 * runtime. setItems clears the position-keyed caches and inserts a placeholder at index
 * REPLACE_STEP. Binding a type-50 row starts a load for that position and attaches any agent that
 * has already responded there. Agent callbacks, binds and visibility events share the maps and
 * sets keyed by adapter position, and onDetach releases all attached agents.
 */
package galvinex.com.news.list

import android.os.Handler
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.View
import common.network.SolatConfigs
import galvinex.com.common.AppInfo
import galvinex.com.news.R
import galvinex.com.news.ads.AdManager
import galvinex.com.news.ads.AdManager.Key
import galvinex.com.news.ads.AdListener
import galvinex.com.news.entity.INewsItem
import galvinex.com.news.provider.NewsService
import unnamed.Analytics
import unnamed.BaseViewHolder
import unnamed.PremiumPrefs
import unnamed.SDKPrefs
import unnamed.SettingsStore

abstract class BaseAdNewsAdapter<T : INewsItem>(fragment: BaseNewsFragment<*>, provider: NewsService, items: MutableList<T>?, listType: Int) : NewsListAdapter<T>(fragment, provider, items, listType) {

    private var resumed: Boolean = false
    private var loadAttempts = 0
    private val ACTION_AD = 10
    private val ACTION_REPLACE = 11
    private val INITIAL_AD_POS = 12
    private val TYPE_NEWS = 1
    private val TYPE_AD = 3
    private val MAX_AD = 4

    private val TAG = "BaseAdNewsAdapter"

    //在 REPLACE_STEP 位置插入占位符
    private var REPLACE_STEP = 4
    private var AD_STEP = 6
    private var AD_PER_PAGE = 4


    private var handler = Handler()
    private var enabled = true
    private val vibrationEnabled: Boolean

    private var agents: ArrayList<AdManager>? = ArrayList()
    /**
     * Agent that last responded at each position, read by displayAd and onItemHidden.
     */
    private var agentsMap: SparseArray<AdManager> = SparseArray()
    /**
     * Positions with a load in flight; loadAd adds before its range check, so an out-of-range
     * position stays marked until onReceiveItems or clearCaches removes it.
     */
    private var loadingPos: HashSet<Int> = HashSet()
    private var itemMap: SparseArray<AdNewsItem> = SparseArray()
    /**
     * Positions already paused and counted, so each one is counted at most once per item set.
     */
    private var displayPos: HashSet<Int> = HashSet()
    /**
     * Ads received since the last setItems; once it holds MAX_AD entries, insertReplacements adds
     * no more placeholders.
     */
    private var loadedItems: HashSet<INewsItem> = HashSet()
    private var replaceCandidates = SparseIntArray()


    private var language: String? = null
    /**
     * Running display total, read from and written back to the settings store under "list", so it
     * carries over between adapters.
     */
    private var adDisplayCount: Int = 0
    private var akConfig: AdListener

    private lateinit var billingConfigs: PremiumPrefs

    init {
        val context = fragment.context
        this.akConfig = SolatConfigs(fragment.context) as AdListener
        this.billingConfigs = PremiumPrefs(context)

        val store = SettingsStore.getInstance(context)
        this.adDisplayCount = store.getAdDisplayCount("list")
        this.language = store.getSection()
        this.vibrationEnabled = store.isVibrationEnabled()
    }

    override fun setItems(items: List<T>?) {
        super.setItems(items)
        clearCaches()
        insertReplacements(0)
    }

    override fun insertItems(position: Int, items: List<T>?) {
        // Taken before the insert, so it is the index of the first new row; inserts at position 0
        // add no placeholder.
        val startingAdPos = mData?.size ?: 0
        super.insertItems(position, items)
        if (position != 0) {
            insertReplacements(startingAdPos)
        }
    }

    private fun clearCaches() {
        agentsMap.clear()
        loadingPos.clear()
        itemMap.clear()
        displayPos.clear()
        loadedItems.clear()
    }

    /**
     * Returns early after disable(), when the premium lock is set, or once MAX_AD ads have
     * arrived. Only a startingPos of 0 inserts a row; other values just pass the guards and bump
     * loadAttempts.
     */
    private fun insertReplacements(startingPos: Int) {
        if (!enabled) {
            return
        }
        if (billingConfigs.isLocked()) {
            return
        }

        if (loadedItems.size >= MAX_AD) {
            return
        }

        // The created agent is discarded; it only checks that the configured class can be
        // instantiated, and a null result stops the insert.
        createAgent() ?: return
        loadAttempts += 1

        when (startingPos) {
            0 -> {
                // With REPLACE_STEP 4 and a ten-item list, the row goes in at index 4 and the old
                // rows 4..9 shift to 5..10; lists of four items or fewer get no row.
                val pos = REPLACE_STEP
                val items = getItems()
                if (items?.size ?: 0 > pos) {
                    val item = getItems()?.get(pos)
                    // An ad already cached in itemMap for this index is inserted instead of a new
                    // placeholder; the log lines only tell the cases apart.
                    var ad: AdNewsItem? = itemMap.get(pos.toInt())
                    if (ad == null) {
                        if (loadingPos.contains(pos.toInt())) {
                            Analytics.log(TAG, "in loading: " + pos)
                        }
                        ad = createReplacementItem(pos.toInt())
                    } else if (item == ad) {
                        Analytics.log(TAG, "already loaded: " + pos)
                    } else {
                        Analytics.log(TAG, "ad is not null: " + pos)
                    }

                    getItems()?.add(pos, ad as T)
                }
            }
        }
    }

    /**
     * The placeholder's id is the position as text, so index 4 gives "4"; its title is the loading
     * string and both link and head image point at a bundled drawable.
     */
    private fun createReplacementItem(pos: Int): AdNewsItem {
        val fragment = getFragment()
        val context = fragment.context

        var newsItem = AdNewsItem();
        Analytics.log(TAG, String.format("add replacement at %d", pos))
        newsItem.setNewsId(pos.toString())
        newsItem.setTitle(context.getString(R.string.loading))
        newsItem.setSummary("")
        newsItem.setLink("drawable://" + R.drawable.news_item_replace_photo)
        newsItem.setHeadImg("drawable://" + R.drawable.news_item_replace_photo)

        this@BaseAdNewsAdapter.replaceCandidates.put(pos, pos)

        return newsItem
    }

    /**
     * Repeated binds of the same row return at the loadingPos check. The category is only logged,
     * and if no agent can be created the position stays marked without any load running.
     */
    private fun loadAd(pos: Int) {
        Analytics.log(TAG, "try loadAds: " + pos)
        if (this@BaseAdNewsAdapter.loadingPos.contains(pos)) {
            Analytics.log(TAG, "loadAds return")
            return
        }

        this@BaseAdNewsAdapter.loadingPos.add(pos)
        if (pos >= itemCount) {
            Analytics.log(TAG, "$pos >= ${itemCount}. return")
            return
        }


        val item = getItem(pos)
        var which = getAdCategory(item.getType())

        var agent: AdManager?
        agent = createAgent()
        if (agent != null) {
            agent.load(getFragment().context, SDKPrefs.MODEL_NEWS)
            //广告id， 无论成败，都入队
            attachAgent(agent, pos, loadAttempts)
        }

        Analytics.log(TAG, String.format("loading ad at %d, using %d. ", pos, which))
    }

    /**
     * Builds the class named by AppInfo through its no-argument constructor; a missing class, a
     * failing constructor or a wrong type all land in the catch and give null.
     */
    fun createAgent(): AdManager? {
        val strAdAgent = AppInfo.getAdsAgentClassName()
        try {
            val obj = Class.forName(strAdAgent).newInstance()
            return obj as AdManager
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Of the callbacks wired here only onReceiveItems acts; the agent is kept in agents so
     * onDetach can release it.
     */
    private fun attachAgent(agent: AdManager, pos: Int, loadAttempts: Int) {
        agents?.add(agent)

        agent.setListener(object : AdManager.Callback {
            override fun onLoadCompleted(platformName: String?) {

            }

            override fun onLoadFailed(exception: Exception?, platformName: String?) {

            }

            override fun onAdOpened(platformName: String?) {

            }

            override fun onAdClosed(platformName: String?, adId: String?) {

            }

            override fun onAdClicked(platformName: String?) {

            }

            override fun onAdUnfilled(platformName: String?, adId: String?) {

            }

            override fun onReceiveItems(items: MutableMap<String, Any>?) {

                // Any earlier agent at this position is released and replaced by this one, whether
                // or not an item came back.
                loadingPos.remove(pos)
                var candidate = agentsMap.get(pos)
                if (candidate != null) {
                    candidate.release()
                }
                agentsMap.put(pos, agent)

                // A received item is cached, counted toward MAX_AD, and notifyItemChanged rebinds
                // the row so that convert attaches the agent.
                var adItem = items?.get(Key.KEY_ITEM) as AdNewsItem?
                if (adItem != null) {
                    itemMap.put(pos, adItem)

                    Analytics.log(TAG, String.format("loading in ${loadingPos.contains(pos)}"))
                    Analytics.log(TAG, String.format("${getItem(pos).getTitle()}"))
                    loadedItems.add(adItem)
                    notifyItemChanged(pos)
                }

            }
        })
        agent.resume()
    }


    /**
     * The first display of a position that has an agent pauses it and counts once; later binds
     * only re-attach the container. The store is written whenever the position is still uncounted,
     * even with no agent, so such a position can still be counted later.
     */
    private fun displayAd(pos: Int, item: INewsItem, container: View) {
        Analytics.log(TAG, "displayAd at $pos, ${item.getTitle()}")


        var agent = agentsMap.get(pos)
        //每个广告位置，只会pause 一次

        if (!displayPos.contains(pos)) {
            if (agent != null) {
                agent.pause()
                displayPos.add(pos)
                this@BaseAdNewsAdapter.adDisplayCount += 1
            }

            val store = SettingsStore.getInstance(getFragment().context)
            store.setAdDisplayCount("list", this@BaseAdNewsAdapter.adDisplayCount)
        }

        if (agent != null) {
            agent.attach(container)
        }
    }

    /**
     * Takes the hundreds digit of the type: 1250 % 1000 is 250, and 250 / 100 gives 2; type 50
     * gives 0.
     */
    private fun getAdCategory(type: Int): Int {
        return type % 1000 / 100
    }


    /**
     * Rows of type 50 take the ad path and get their position as view tag; an ad row at position 0
     * is left unbound.
     */
    override fun convert(holder: BaseViewHolder?, item: T?, payloads: MutableList<Any>?) {
        //类型 50 为广告条目
        if ((item?.getType() ?: 0) == 50) {
            var pos = holder!!.getPosition()
            if (pos > 0) {
                loadAd(pos)
                displayAd(pos, item!!, holder.itemView);
                bindNewsItem(holder, item)

                val itemView = holder.getItemView()
                if (itemView != null) {
                    itemView.setTag(pos)
                }
            }
        } else {
            super.convert(holder, item, payloads)
        }
    }

    override fun onItemVisible(pos: Int) {

    }

    /**
     * A row leaving view calls show on its position's agent, if one exists.
     */
    override fun onItemHidden(pos: Int) {
        var agent = agentsMap.get(pos)
        if (agent != null) {
            Analytics.log(TAG, "onDetached: " + pos)
            agent.show()
        } else {
            Analytics.log(TAG, "onDetached: get null at " + pos)
        }
    }

    override fun onDetach() {
        super.onDetach()
        resumed = true

        for (x in agents!!) {
            x.release()
        }
    }


    abstract fun bindNewsItem(holder: BaseViewHolder, item: T)

    /**
     * Blocks only later placeholder inserts; rows and loads already under way stay as they are.
     */
    fun disable() {
        enabled = false
    }


}
