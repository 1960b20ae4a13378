/*
 * Hosts the video feed: a black list whose first row is the post passed in arguments under "post",
 * followed by the videos given to onNewsLoaded. The list never loads pages itself; loadData
 * reports an empty result and pull refresh is off. Row visibility is wired into the adapter, and
 * seconds posted by the fullscreen screen go to VideoNewsAdapter.playFrom.
 */
package galvinex.com.mplus.news.videos

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import galvinex.com.mplus.R
import galvinex.com.mplus.news.home.BaseNewsHomeFragment
import galvinex.com.news.detail.video.NewsListCallback
import galvinex.com.news.detail.youtube.detail.PlaybackPositionEvent
import galvinex.com.news.entity.INewsItem
import galvinex.com.news.entity.v2.NewsItem
import galvinex.com.news.list.ListItemVisibilityListener
import galvinex.com.news.list.ListItemVisibilityHelper
import galvinex.com.news.list.NewsListAdapter
import org.greenrobot.eventbus.Subscribe
import unnamed.BaseMultiItemAdapter
import unnamed.BaseViewHolder

class VideoNewsHomeFragment : BaseNewsHomeFragment(), NewsListCallback {

    lateinit var newsItem: NewsItem

    override fun createAdapter(): BaseMultiItemAdapter<NewsItem, BaseViewHolder> {
        return loadInitialData() as BaseMultiItemAdapter<NewsItem, BaseViewHolder>
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before super.onViewCreated; loadInitialData, which createAdapter calls, reads
        // this lateinit, and reading it unassigned throws.
        newsItem = arguments.getSerializable("post") as NewsItem
        super.onViewCreated(view, savedInstanceState)

        val adapter = this.adapter
        // Only an adapter implementing ListItemVisibilityListener receives visibility changes from
        // the list.
        if (adapter is ListItemVisibilityListener) {
            ListItemVisibilityHelper.attachVisibilityListener(recyclerView, adapter)
        }

        recyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.video_black))
    }

    override fun onNewsLoaded(news: List<NewsItem>) {
        // the post tapped stays first, the related videos after it
        adapter.data = listOf(newsItem) + news
    }

    /**
     * Sent by the fullscreen screen when it closes: the second it reached.
     */
    @Subscribe
    fun onPlaybackPosition(event: PlaybackPositionEvent) {
        (adapter as VideoNewsAdapter).playFrom(event.startTime)
    }

    override fun loadInitialData(): NewsListAdapter<NewsItem> {
        // The adapter starts with the post as its only row, and size is passed as the list type.
        return VideoNewsAdapter(this, getNewsProvider(), newsItem, this.size)
    }

    override fun loadData(scrollAction: String?, isPullRefresh: Boolean) {
        // An empty result, so rows come only from the constructor and onNewsLoaded.
        onDataLoaded(isPullRefresh, ArrayList(), false)
    }

    override fun openNewsDetail(news: INewsItem) {

    }

    override fun isRefreshEnabled(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
