/*
 * Favourites screen whose list is read from local database rows with collectionType 1, each tagged
 * with source "favourite" and passed through create(). Collect-changed events keep the shown list
 * in step, removing a row whose item was uncollected and adding one that was newly collected.
 */
package galvinex.com.news.collection

import com.activeandroid.query.Select
import galvinex.com.news.collection.v2.CollectionNewsItem
import galvinex.com.news.entity.v2.NewsItem
import unnamed.NewsItemPosition
import unnamed.ViewTypes

/**
 * 收藏列表页
 */
class FavouriteNewsFragment : BaseCollectionNewsFragment() {


    @Suppress("UNCHECKED_CAST")
    override fun getDataList(): ArrayList<CollectionNewsItem> {
        val data = Select()
                .from(CollectionNewsItem::class.java)
                .where("collectionType = ?", 1)
                .execute<CollectionNewsItem>() as ArrayList
        data.forEach {
            it.source = "favourite"
            it.create()
        }
        return data
    }

    override fun getSize(): Int {
        return ViewTypes.TYPE_THREE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCollectChangedEvent(event: NewsItemPosition) {
        // Events whose position equals getSize(), which is TYPE_THREE, are ignored.
        if (event.position != getSize()) {
            if (adapter.data != null) {
                for (i in 0 until adapter.data.size) {
                    val collect = adapter.data[i]
                    // Only the first row with a matching newsId is handled, and the method then
                    // returns without reaching the add step.
                    if (collect.newsId == event.newsItem.newsId) {
                        //收藏状态仍然是开启的，不用处理就行
                        if (!storage.isCollected(event.newsItem)) {
                            // For example, if row 2 matches and its item is no longer collected,
                            // removeAt(2) drops it.
                            adapter.removeAt(i)
                        }
                        return
                    }
                }
                //把item加进去
                val newsItem = event.newsItem
                if (storage.isCollected(newsItem)) {
                    // Plain NewsItems are wrapped before being added, and other types are not
                    // added.
                    if (newsItem is NewsItem) {
                        adapter.add(CollectionNewsItem(newsItem))
                    } else if (newsItem is CollectionNewsItem) {
                        adapter.add(newsItem)
                    }
                }
            }
        }
    }

}
