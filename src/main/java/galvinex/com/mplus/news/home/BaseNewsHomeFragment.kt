/*
 * Supplies the news provider, author request and list adapter for a home news tab and merges
 * loaded pages into that adapter. Loaded data is prefixed with queued pendingItems, and each
 * update prepends to or replaces the list depending on the hasMore flag kept from the previous
 * update. Poll change events are mapped to the row holding the poll, directly or through its
 * related polls, and that row is partially rebound.
 */
package galvinex.com.mplus.news.home

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.galvinex.solat.storage.GeneralStorage
import common.network.SolatConfigs
import galvinex.com.mplus.news.DefaultNewsAdapter
import galvinex.com.mplus.news.UserPreferenceStore
import galvinex.com.mplus.news.NewsProvider
import galvinex.com.mplus.tabs.home.BaseHomeFragment
import galvinex.com.news.detail.impl.polls.PollPostInfo
import galvinex.com.news.entity.INewsItem
import galvinex.com.news.entity.v2.NewsItem
import galvinex.com.news.list.NewsListAdapter
import galvinex.com.news.list.BaseNewsFragment
import galvinex.com.news.provider.NewsService
import galvinex.com.news.provider.UserSession
import org.greenrobot.eventbus.Subscribe
import unnamed.Analytics
import unnamed.BaseMultiItemAdapter
import unnamed.BaseViewHolder
import unnamed.CodedItem
import unnamed.NewsLocalStore
import unnamed.ViewTypes

open class BaseNewsHomeFragment : BaseNewsFragment<NewsItem>() {
  private var newsProvider: NewsService? = null
  var newsRequest: UserSession? = null
  lateinit var mGeneralStorage: GeneralStorage
  /** The same GeneralStorage as mGeneralStorage, under the name NewsHomeFragment reads it. */
  val storage2: GeneralStorage?
    get() = mGeneralStorage

  var startTime: Long = 0L
    private set

  /**
   * Value from the previous updateAdapterData call; false with a non-empty list makes the next
   * update prepend.
   */
  private var hasMore = false


  lateinit var configs: SolatConfigs


  public override fun createAdapter(): BaseMultiItemAdapter<NewsItem, BaseViewHolder> {
    return loadInitialData() as BaseMultiItemAdapter<NewsItem, BaseViewHolder>
  }

  @Subscribe
  open fun onPollChangeEvent(event: PollPostInfo) {
    var index = adapter.getData().indexOf(event.post)
    if (index < 0) {
      // look for the poll among each item's related polls
      for (subI in adapter.getData()) {
        if (subI.relatedPolls.contains(event.post)) {
          // found it!
          index = adapter.getData().indexOf(subI)
          break
        }
      }
    }
    Analytics.log("PollsViewHelper", "event: ${size}  from: ${event.index}  index:${index}")

    // An event whose index equals this fragment's size is not applied; otherwise the payload asks
    // for a partial rebind of that row.
    if(index >= 0 && event.index!=size) {
      event.post.updateStatus(event.post)
      adapter.notifyItemChanged(index, NewsListAdapter.payloadUpdate)
    }
  }

  override fun getNewsProvider(): NewsService {
    // Created once on first use and reused afterwards.
    if (newsProvider == null) newsProvider = NewsProvider()
    return newsProvider!!
  }

  override fun openNewsDetail(news: INewsItem) {
    val parent = parentFragment
    // Inside a BaseHomeFragment, opening the detail is handed to the parent's runTask instead of
    // running at once.
    if (parent is BaseHomeFragment) {
      parent.runTask(Runnable { super.openNewsDetail(news) })
    } else super.openNewsDetail(news)
  }

  override fun getAuthorRequest(refreshing: Boolean): UserSession {
    // The first call creates the store; later calls mark it dirty when refreshing.
    if (newsRequest == null) newsRequest = UserPreferenceStore(null)
    else (newsRequest as UserPreferenceStore).setDirty(refreshing)
    val empty = adapter.data?.isEmpty() ?: true
    (newsRequest as UserPreferenceStore).setEnabled(empty)
    // Enabled only while the list is empty, and then never dirty; a refresh with items shown gives
    // dirty true and enabled false.
    if (empty) (newsRequest as UserPreferenceStore).setDirty(false)
    return newsRequest!!
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    from = arguments?.getString("from")
    startTime = System.currentTimeMillis()
    configs = SolatConfigs(context)
    mGeneralStorage = GeneralStorage(context)
    // Assigned before the super call so the lateinit configs and mGeneralStorage are set before
    // the base setup runs.
    super.onViewCreated(view, savedInstanceState)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    (adapter as NewsListAdapter<NewsItem>).onDetach()
  }

  open fun loadInitialData(): NewsListAdapter<NewsItem> {
    return DefaultNewsAdapter(this, this.getNewsProvider(), size)
  }

  override fun updateAdapterData(items: List<NewsItem>?, hasMore: Boolean) {
    if (items != null) {
      // With 10 rows shown and hasMore false from the previous update, 3 new items go on top for
      // 13 rows; otherwise the list is replaced.
      if (!adapter.data.isEmpty() && !this@BaseNewsHomeFragment.hasMore)
        adapter.addData(0, items.toMutableList())
      else adapter.setNewData(items.toMutableList())
      recyclerView.smoothScrollToPosition(0)
    }
    this@BaseNewsHomeFragment.hasMore = hasMore
  }

  override fun onDataLoaded(firstPage: Boolean, data: MutableList<NewsItem>?, hasMore: Boolean) {
    data?.addAll(0, pendingItems)
    // Pending items are cleared only when data exists, so they survive a load that returns no
    // data.
    if (data != null) pendingItems.clear()
    super.onDataLoaded(firstPage, data, hasMore)
  }

  override fun getDataList(): ArrayList<NewsItem> =
    NewsLocalStore(context).queryNewsItems(listFilter)

  open val listFilter: CodedItem?
      get() = null

  override fun getSize(): Int =
    ViewTypes.TYPE_ONE

  open fun scrollToTop() {
    recyclerView.scrollToPosition(0)
  }

  fun scrollToPosition(position: Int) {
    // Assumes a LinearLayoutManager; offset 0 puts the item at the top edge.
    val layoutManager = recyclerView.getLayoutManager()
    (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
  }

  fun refreshData2() {
    log("refresh")
    scrollToTop()
    swipeRefreshLayout.setRefreshing(true)
    refreshData()
  }

  fun forceRefresh() {
    adapter.clearData()
    refreshData2()
  }


  /**
   * Items queued to be prepended to the next loaded data in onDataLoaded.
   */
  val pendingItems = ArrayList<NewsItem>()

  var from: String? = null
    private set
}
