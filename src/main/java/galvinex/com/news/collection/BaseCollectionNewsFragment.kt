/*
 * Base for list screens that show locally stored collection news. The items come from the "data"
 * argument rather than a remote provider, so loading, reloading, refresh and the news and author
 * providers are turned off here. onViewCreated builds the adapter before calling super, and
 * createAdapter returns that same instance, so createAdapter must not run before onViewCreated.
 */
package galvinex.com.news.collection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import galvinex.com.news.R
import galvinex.com.news.collection.v2.CollectionNewsItem
import galvinex.com.news.list.BaseNewsFragment
import galvinex.com.news.list.NewsListAdapter
import galvinex.com.news.provider.NewsListProviderFactory
import galvinex.com.news.provider.NewsService
import galvinex.com.news.provider.UserSession
import unnamed.BaseMultiItemAdapter
import unnamed.BaseViewHolder
import unnamed.ViewTypes

/**
 * 本地收藏类新闻列表的基类
 */
abstract class BaseCollectionNewsFragment : BaseNewsFragment<CollectionNewsItem>() {


    @Suppress("UNCHECKED_CAST")
    override fun getDataList(): ArrayList<CollectionNewsItem> {
        // Throws if the "data" entry is missing, because a null result cannot be cast to the
        // non-null list type.
        return arguments.getSerializable("data") as ArrayList<CollectionNewsItem>
    }

    /**
     * Reading this before onViewCreated assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var adapter2: NewsListAdapter<CollectionNewsItem>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter starts with an empty list, and its item visibility callbacks do nothing.
        adapter2 = object : NewsListAdapter<CollectionNewsItem>(this@BaseCollectionNewsFragment, NewsListProviderFactory.createProvider(), ArrayList(), ViewTypes.TYPE_THREE) {
            override fun onItemVisible(position: Int) {}

            override fun onItemHidden(position: Int) {}

            override fun convert(pe1: BaseViewHolder?, item: CollectionNewsItem?, payloads: MutableList<Any>?) {
                // The base binding runs first so that it cannot undo the hiding done below.
                super.convert(pe1, item, payloads)
                // 收藏列表不显示点赞、评论、更多和关注
                pe1?.setVisible(R.id.feed_like_count, false)
                pe1?.setVisible(R.id.feed_comment_count, false)
                pe1?.setVisible(R.id.feed_account_more_btn, false)
                pe1?.setVisible(R.id.feed_account_follow_group, false)
            }
        }
        // This call comes after adapter2 is assigned, so createAdapter has an instance to return.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun createAdapter(): BaseMultiItemAdapter<CollectionNewsItem, BaseViewHolder> {
        return adapter2
    }

    override fun showEmptyState() {
        showEmpty(false);
    }

    override fun createNothingView(): View? {
        return LayoutInflater.from(context).inflate(R.layout.layout_nothing_yet, null)
    }

    override fun loadData(sourceFrom: String?, isPreloadRetry: Boolean) {

    }

    override fun getNewsProvider(): NewsService? {
        return null
    }

    override fun getAuthorRequest(isRefresh: Boolean): UserSession? {
        return null
    }

    override fun isRefreshEnabled(): Boolean {
        return false;
    }

    override fun reload() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
