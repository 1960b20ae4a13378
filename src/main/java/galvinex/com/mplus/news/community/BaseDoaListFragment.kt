/*
 * Lists one author's community doa posts. It reads the author from the "author" argument and
 * builds the feed URL from that author's user id and the subclass's authorId. Items bind through a
 * CommunityNewsAdapter, which both adapter hooks get from createAdapter2. Every loaded item has
 * follow disabled, and a NewsItemHolder event on the event bus starts a visible refresh.
 */
package galvinex.com.mplus.news.community

import android.os.Bundle
import android.view.View
import com.galvinex.solat.common.ServerUrls
import galvinex.com.mplus.news.FeedNewsAdapter
import galvinex.com.mplus.news.NewsProvider
import galvinex.com.mplus.news.home.BaseNewsHomeFragment
import galvinex.com.news.detail.comments.AbstractUser
import galvinex.com.news.detail.impl.community.NewsItemHolder
import galvinex.com.news.entity.INewsItem
import galvinex.com.news.entity.v2.NewsItem
import galvinex.com.news.list.NewsListAdapter
import galvinex.com.news.provider.NewsService
import org.greenrobot.eventbus.Subscribe
import unnamed.BaseMultiItemAdapter
import unnamed.BaseViewHolder

abstract class BaseDoaListFragment : BaseNewsHomeFragment() {
    var author: AbstractUser? = null
        private set

    override fun createAdapter(): BaseMultiItemAdapter<NewsItem, BaseViewHolder> {
        return createAdapter2()
    }

    override fun loadInitialData(): NewsListAdapter<NewsItem> {
        return createAdapter2()
    }

    abstract val authorId: String?

    open fun createAdapter2(): FeedNewsAdapter {
        return CommunityNewsAdapter(this, getNewsProvider(), size)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // The author must be set before super.onViewCreated, which may load data through the URL
        // below. A missing argument makes the non-null cast throw.
        author = arguments?.getSerializable("author") as AbstractUser
        super.onViewCreated(view, bundle)
    }

    override fun getNewsProvider(): NewsService {
        return object : NewsProvider() {
            override fun provideUrl(): String {
                // For example, user id "42" and authorId "7" give baseUrl +
                // "content/post/author/42/7".
                return ServerUrls.baseUrl +
                        "content/post/author/" + author?.getUserId() + "/" + authorId
            }
        }
    }

    override fun onDataLoaded(success: Boolean, list: MutableList<NewsItem>?, willHasMore: Boolean) {
        super.onDataLoaded(success, list, willHasMore)
        // Items are flagged only after the superclass has handled the list.
        if (list == null) return
        for (newsItem in list) {
            newsItem.disableFollow = true
        }
    }

    @Subscribe
    fun onPostCreated(event: NewsItemHolder) {
        getSwipeRefreshLayout().isRefreshing = true
        refreshData()
    }

    /**
     * Tapping a post opens no detail screen.
     */
    override fun openNewsDetail(news: INewsItem) {}
}
