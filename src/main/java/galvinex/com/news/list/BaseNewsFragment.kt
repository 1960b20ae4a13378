/*
 * Drives a news list screen: on view creation it registers for EventBus events, shows locally held
 * items from getDataList or, if there are none, starts a network load, and afterwards pages news
 * through the subclass's NewsService. loadData blocks overlapping requests with the loading flag,
 * which is cleared only through setLoading in the loadNewsPage callbacks. For a paging load of
 * size TYPE_ONE with a session that is not logged in, suggested authors are fetched once and
 * inserted as the second row. EventBus handlers for comments, likes, collections, follows and
 * notifications find matching rows, including polls inside item type 108 rows, and redraw them
 * with a partial update payload.
 */
package galvinex.com.news.list

import android.content.Context
import android.graphics.BitmapFactory
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import com.galvinex.solat.Analytics
import common.BitmapUtils
import galvinex.com.common.account.UserInfoHolder
import galvinex.com.common.fragment.BaseListFragment
import galvinex.com.news.R
import galvinex.com.news.author.AuthorData
import galvinex.com.news.author.SuggestedAuthorsResponse
import galvinex.com.news.detail.comments.AbstractUser
import galvinex.com.news.detail.impl.polls.PollItemListener
import galvinex.com.news.detail.impl.polls.PollShareListener
import galvinex.com.news.entity.INewsItem
import galvinex.com.news.entity.v2.NewsItem
import galvinex.com.news.provider.NewsListCallback
import galvinex.com.news.provider.NewsService
import galvinex.com.news.provider.UserSession
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.AuthorError
import unnamed.BaseItemAdapter
import unnamed.CommentAuthorIndex
import unnamed.CommentAuthorPosition
import unnamed.DisplayUtil
import unnamed.ItemClickListener
import unnamed.NewsDetailLauncher
import unnamed.NewsItemHolder
import unnamed.NewsItemIndex
import unnamed.NewsItemPosition
import unnamed.NewsLocalStore
import unnamed.RemoteCallbacks
import unnamed.SettingsStore
import unnamed.ShareDialog
import unnamed.SizedItem
import unnamed.ViewTypes

/**
 * Subclasses supply the service, the author session and the locally held list; T is the row type
 * the adapter holds, and the String type argument matches the token that loadData receives.
 */
abstract class BaseNewsFragment<T : INewsItem> : BaseListFragment<T, String>(), PollItemListener, PollShareListener, SizedItem {

    /**
     * Set true when loadData starts a request and set false only by a loadNewsPage callback; while
     * it is true, loadData returns at once.
     */
    private var loading: Boolean = false

    /**
     * Assigned in onViewCreated, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var storage: NewsLocalStore

    /**
     * The section read from SettingsStore when the view is created.
     */
    lateinit var language: String

    /**
     * Registration comes before loading so events posted during the first load reach the handlers,
     * and storage and language are set before loadInitialData runs so anything it reaches can read
     * them.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        EventBus.getDefault().register(this)
        storage = NewsLocalStore(context)
        language = SettingsStore.getInstance(context).section
        setupAdapterListener()
        log("load data on create")
        loadInitialData()
    }

    /**
     * Paired with the register call in onViewCreated, so each view lifetime registers exactly
     * once.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun setupAdapterListener() {
        recyclerView.addOnItemTouchListener(object : ItemClickListener() {
            override fun onItemClick(adapter: BaseItemAdapter<*, *>?, view: View?, i: Int) {
                // Reads the fragment's adapter rather than the callback parameter; taps on ad
                // rows, on null rows or on types that are not normal news types do nothing.
                val item = this@BaseNewsFragment.adapter.data[i]
                if (item != null && item !is AdNewsItem
                        && NewsItem.NewsType.isNormalNewsType(item.getType())) {
                    openNewsDetail(item)
                }
            }

            override fun onItemLongClick(adapter: BaseItemAdapter<*, *>?, view: View?, i: Int) {

            }

            override fun onItemChildClick(adapter: BaseItemAdapter<*, *>?, view: View?, i: Int) {
                val item = this@BaseNewsFragment.adapter.getItem(i)
                // Only the share group child reacts; the row view looked up by position is the
                // source for the bitmap capture and is null when no view is laid out at that
                // position.
                if (view?.id == R.id.feed_share_group) {
                    shareNewsItem(item, this@BaseNewsFragment.recyclerView.layoutManager.findViewByPosition(i))
                }
            }

            override fun onItemChildLongClick(adapter: BaseItemAdapter<*, *>?, view: View?, i: Int) {

            }

        })
    }

    /**
     * Poll callback; a null item is ignored.
     */
    override fun onItemClick(item: NewsItem?) {
        if (item == null) return
        openNewsDetail(item)
    }

    override fun onShare(it: View, item: NewsItem?) {
        // The is-check also rejects null, so only real items are shared.
        if (item is INewsItem) {
            shareNewsItem(item, it)
        }
    }


    /**
     * A subType 1 item captures the drawing cache of its feed_item_image view, and a subType 2
     * item captures feed_item_daily_verse and appends a QR code with a 6dp margin. Any other item,
     * or a missing view or cache, leaves the bitmap null, and the dialog is then anchored to the
     * recyclerView. A non-null bitmap can only come from a non-null view, so the non-null
     * ViewGroup cast in that branch holds.
     */
    private fun shareNewsItem(item: INewsItem, view: View?) {
        val shareBitmap = if (item is NewsItem && item.subType == 1) {
            var imageView: ImageView? = view?.findViewById(R.id.feed_item_image)
            imageView?.isDrawingCacheEnabled = true
            val image = imageView?.drawingCache
            if (image != null) image else null
        } else if (item is NewsItem && item.subType == 2) {
            var canvasContainer: View? = view?.findViewById(R.id.feed_item_daily_verse)
            canvasContainer?.isDrawingCacheEnabled = true
            val bitmap = canvasContainer?.drawingCache
            if (bitmap != null) BitmapUtils.appendQrCode(bitmap, BitmapFactory.decodeResource(resources, R.drawable.mg_qrcode_postcard), null, DisplayUtil.dpToPx(getContext(), 6f).toInt()) else null
        } else {
            null
        }
        if (shareBitmap != null) {
            ShareDialog(activity, item.getShareUrl(), "news", item.getNewsId())
                    .setImage(shareBitmap)
                    .setListener(object : ShareDialog.ShareListener {
                        override fun onShareTarget(platform: String) {
                            shareToPlatform(item, platform)
                        }
                    })
                    .show(view as ViewGroup, view)
        } else {
            ShareDialog(activity, item.getShareUrl(), "news", item.getNewsId())
                    .setListener(object : ShareDialog.ShareListener {
                        override fun onShareTarget(platform: String) {
                            shareToPlatform(item, platform)
                        }
                    })
                    .show(view as ViewGroup?, recyclerView)
        }
    }

    /**
     * Reports the chosen platform under the "home_list" source; does nothing when the provider is
     * null.
     */
    private fun shareToPlatform(item: INewsItem, platform: String) {
        getNewsProvider()?.share(item.getNewsId(), "home_list", platform)
    }

    abstract fun getNewsProvider(): NewsService?

    open fun onDataLoaded(isRefresh: Boolean, list: ArrayList<T>, more: Boolean) {
        if (isDestroyed) return
        loadingLayout.visibility = View.GONE
        onDataLoaded(isRefresh, list as List<T>, more)
    }

    abstract fun getAuthorRequest(isRefresh: Boolean): UserSession?

    private fun loadInitialData() {
        val news = getDataList()
        if (news.isEmpty()) {
            showEmptyState()
        } else {
            onDataLoaded(true, news, true)
            if (needsRefresh) {
                log("loadDataNeedRefresh")
                loadData("", true)
                needsRefresh = false
            }
        }
    }

    /**
     * The refresh spinner starts at once, and the load runs 2000 ms later when Wi-Fi is enabled,
     * otherwise on the next pass of the handler's looper. The isDestroyed check is needed because
     * the fragment may be gone when the delayed task runs.
     */
    open fun showEmptyState() {
        swipeRefreshLayout.isRefreshing = true
        val isWifiEnabled = (context.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if (isDestroyed) return
                log("onLocalDataEmpty")
                loadData("", true)
            }
        }, if (isWifiEnabled) 2000 else 0)
    }

    /**
     * Suggested authors are requested only for a paging load, size TYPE_ONE, a non-null session
     * that is not logged in, and no earlier request. An error falls back to a plain page load.
     * setHasMore(false) runs right after the request is sent, before any response.
     */
    override fun loadData(token: String?, isRefresh: Boolean) {
        log("loadData: $token, $isRefresh, $loading")
        if (loading) return
        loading = true

        val service = getNewsProvider()
        val authorRequest = getAuthorRequest(isRefresh)
        if (size == ViewTypes.TYPE_ONE && !isRefresh && authorRequest != null && !authorRequest.isLoggedIn() && !suggestedRequested) {
            suggestedRequested = true
            service?.getSuggested(listState, object : RemoteCallbacks.ResponseListener<SuggestedAuthorsResponse> {
                override fun onResponse(response: SuggestedAuthorsResponse) {
                    loadNewsPage(authorRequest, isRefresh, response.getData())
                }
            }, object : RemoteCallbacks.ErrorCallback {
                override fun onError(error: AuthorError) {
                    if (!isDestroyed) loadNewsPage(authorRequest, isRefresh, null)
                }
            })
        } else {
            loadNewsPage(authorRequest, isRefresh, null)
        }
        listState.setHasMore(false)
    }

    /**
     * On success, the suggested author card is inserted at index 1 only if the list has at least
     * two items; with five items it becomes the second of six, and with one item it is dropped. An
     * empty or null list is reported to Analytics with props but is still passed on, as an empty
     * list when null. The author and polls are forwarded only after the list is shown.
     */
    private fun loadNewsPage(userSession: UserSession?, isRefresh: Boolean, authorData: AuthorData?) {
        getNewsProvider()?.getNews(userSession, object : NewsListCallback {
            override fun onSuccess(news: MutableList<NewsItem>?, props: String, author: AbstractUser?, polls: List<AbstractUser>?) {
                if (isDestroyed) return
                log("loadDataSuccessfully")
                setLoading(false)
                adapter.loadMoreComplete()
                swipeRefreshLayout.isRefreshing = false

                if (authorData != null && (news?.size ?: 0) > 1 && news != null) {
                    news.add(1, NewsItem(authorData))
                }
                if (news == null || news.isEmpty()) {
                    Analytics.reportWithValue(context, "GetPostFailed", props)
                }
                onDataLoaded(isRefresh, if (news == null) ArrayList<T>() else news as ArrayList<T>, false)

                if (author != null) onUserUpdated(author)
                if (polls != null) onPollsUpdated(polls)
            }

            // Only a paging load marks load-more as failed; a refresh just stops the spinner
            // before the error toast.
            override fun onFailure() {
                if (isDestroyed) return
                setLoading(false)
                Analytics.reportWithValue(context, "GetPostFailed", "timeout")
                if (!isRefresh) {
                    adapter.loadMoreFail()
                }
                swipeRefreshLayout.isRefreshing = false
                Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Hook for the author returned with a page; empty by default.
     */
    open fun onUserUpdated(info: AbstractUser) {}

    /**
     * Hook for the polls returned with a page; empty by default.
     */
    open fun onPollsUpdated(list: List<AbstractUser>) {}

    open override fun applyNightBackground(night: Boolean) {
        view?.setBackgroundColor(if (night) ContextCompat.getColor(context, R.color.theme_night_descend)
        else ContextCompat.getColor(context, R.color.theme_day_descend))
    }

    open fun openNewsDetail(news: INewsItem) {
        NewsDetailLauncher.openNewsItemFrom(context, news, "home_list")
    }

    /**
     * The color depends on isAdEnabled: the night color when it is true, the day color otherwise.
     */
    override fun createNothingView(): View? {
        var view = super.createNothingView()
        view?.setBackgroundColor(ContextCompat.getColor(context,
                if (SettingsStore.getInstance().isAdEnabled) R.color.theme_night_descend else R.color.theme_day_descend))
        return view
    }

    /**
     * The first match wins. A row with the same news id takes the comments directly. Otherwise, in
     * an item type 108 row, the related poll equal to the event item is updated, and the outer row
     * at index i is redrawn.
     */
    @Subscribe fun onCommentAddedEvent(event: NewsItemHolder) {
        if (adapter.data != null) {
            for ((i, news) in adapter.data.withIndex()) {
                if (news.getNewsId() == event.newsItem.getNewsId()) {
                    updateItemComments(news, event.newsItem, i)
                    break
                } else if (news is NewsItem && news.getItemType() == 108 && news.getRelatedPolls().contains(event.newsItem)) {
                    val index = news.getRelatedPolls().indexOf(event.newsItem)
                    val item = news.getRelatedPolls()[index]
                    updateItemComments(item, event.newsItem, i)
                    break
                }
            }
        }
    }

    /**
     * The payload lets the adapter rebind only the changed parts instead of fully rebinding the
     * row.
     */
    open fun updateItemComments(it: INewsItem, target: INewsItem, i: Int) {
        it.setComments(target.getComments())
        adapter.notifyItemChanged(i, NewsListAdapter.payloadUpdate)
    }

    @Subscribe fun onLikeChangedEvent(event: NewsItemIndex) {
        // Events whose index equals this size are ignored. Like changes update the first
        // matching row or poll and then stop.
        if (event.index != size && adapter.data != null && event.newsItem is NewsItem) {
            // updated is never reset, but the loop breaks as soon as it turns true, so at most one
            // row is changed.
            var updated = false
            for (i in adapter.data.indices) {
                val item = adapter.data[i]
                if (item.getNewsId() == (event.newsItem as NewsItem).getNewsId()) {
                    item.setLikes((event.newsItem as NewsItem).getLikes())
                    updated = true
                } else if (item is NewsItem && item.getItemType() == 108 && item.getRelatedPolls().contains(event.newsItem)) {
                    val index = item.getRelatedPolls().indexOf(event.newsItem)
                    val poll = item.getRelatedPolls()[index]
                    poll.setLikes((event.newsItem as NewsItem).getLikes())
                    updated = true
                }
                if (updated) {
                    adapter.notifyItemChanged(i, NewsListAdapter.payloadUpdate)
                    break
                }
            }
        }
    }

    /**
     * No data is copied; only the first matching row or the row holding the matching poll is
     * redrawn. Subclasses may override this.
     */
    @Subscribe open fun onCollectChangedEvent(event: NewsItemPosition) {
        if (event.position != size && adapter.data != null) {
            for (i in adapter.data.indices) {
                val item = adapter.data[i]
                if (item.getNewsId() == event.newsItem.getNewsId() || item is NewsItem && item.getItemType() == 108 && item.getRelatedPolls().contains(event.newsItem)) {
                    adapter.notifyItemChanged(i, NewsListAdapter.payloadUpdate)
                    break
                }
            }
        }
    }

    @Subscribe fun onUserLogin(event: UserInfoHolder) {
        (adapter as NewsListAdapter<T>).onLoginEvent(event)
    }

    /**
     * Unlike the like handler, this one has no break, so every row by that author is updated. Rows
     * with no author are skipped by the safe call. In item type 108 rows, polls whose authorId
     * matches also take the follow state.
     */
    @Subscribe fun onAuthorFollowChangedEvent(event: CommentAuthorPosition) {
        if (event.position != size && adapter.data != null) {
            for (i in adapter.data.indices) {
                val item = adapter.data[i]
                if (item.getAuthor()?.getUserId() == event.author.getUserId()) {
                    if (item is NewsItem && item.getItemType() == 108 && item.getRelatedPolls().size > 0) {
                        for (poll in item.getRelatedPolls()) {
                            if (poll.authorId == event.author.getUserId()) {
                                poll.getAuthor().setFollowed(event.author.getFollowed())
                            }
                        }
                    }
                    item.getAuthor().setFollowed(event.author.getFollowed())
                    log("post author ${item.getAuthor().getUserName()} followed-> ${item.getAuthor().getFollowed()}")
                    adapter.notifyItemChanged(i, NewsListAdapter.payloadUpdate)
                }
            }
        }
    }

    /**
     * Every row by the author is redrawn so it can show the new state; no data is copied into the
     * row.
     */
    @Subscribe fun onNotificationChangedEvent(event: CommentAuthorIndex) {
        if (event.index != size && adapter.data != null) {
            for (i in adapter.data.indices) {
                val item = adapter.data[i]
                if (item.getAuthor()?.getUserId() == event.author.getUserId()) {
                    adapter.notifyItemChanged(i, NewsListAdapter.payloadUpdate)
                    log("post author ${item.getAuthor().getUserName()} notification")
                }
            }
        }
    }


    /**
     * True until the first loadInitialData that finds cached items has started its refresh.
     */
    private var needsRefresh = true

    fun setLoading(isLoading: Boolean) {
        loading = isLoading
    }

    /**
     * Set before the suggested request is sent, so it is never sent again by this fragment, even
     * after a failure.
     */
    private var suggestedRequested = false

    /**
     * An empty result makes loadInitialData go through showEmptyState.
     */
    abstract fun getDataList(): ArrayList<T>

    /**
     * Passed to getSuggested, and marked as having no more data on every loadData call.
     */
    val listState: PagingState = PagingState()
}
