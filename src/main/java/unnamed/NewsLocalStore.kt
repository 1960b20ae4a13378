/*
 * Keeps the user's news state on the device: news and collection rows through ActiveAndroid
 * queries, and per-post counters and flags plus per-author notification switches in a private
 * preferences file. Collection rows are keyed by newsId and collectionType, where collect uses
 * type 1 and markAsRead uses type 2. A collectFlag of 1 marks a favourite and 2 marks a removed
 * one. setCollected picks the highlighted flag, then updateCollection writes the row and posts a
 * NewsCardItem on EventBus.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.activeandroid.query.Delete
import com.activeandroid.query.Select
import com.activeandroid.query.Update
import galvinex.com.news.collection.v2.CollectionNewsItem
import galvinex.com.news.entity.INewsItem
import galvinex.com.news.entity.v2.NewsItem
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList

/**
 * 主要用于本地保存用户浏览记录。
 */
class NewsLocalStore(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("news_info", Context.MODE_PRIVATE)

    /**
     * codedItem.label is used as the raw WHERE clause and code as the row limit, newest first; a
     * null codedItem returns an empty list without running a query.
     */
    fun queryNewsItems(codedItem: CodedItem?): ArrayList<NewsItem> {
        if (codedItem == null) return ArrayList<NewsItem>()
        return Select().from(NewsItem::class.java)
                .where(codedItem.label).orderBy("publishedAt DESC").limit(codedItem.code).execute<NewsItem>() as ArrayList<NewsItem>
    }

    /**
     * A null codedItem deletes every NewsItem row.
     */
    fun deleteNewsItems(codedItem: CodedItem?) {
        if (codedItem == null) {
            Delete().from(NewsItem::class.java).execute<NewsItem>()
        } else {
            Delete().from(NewsItem::class.java).where(codedItem.label).limit(codedItem.code).orderBy("publishedAt DESC").execute<NewsItem>()
        }
    }

    fun saveNewsItems(list: List<NewsItem>?) {
        if (list == null || list.isEmpty()) return
        for (item in list) {
            // Items whose id is null are skipped.
            if (item.id != null) {
                item.save()
            }
        }
    }

    fun getNewsItem(id: String): NewsItem? {
        return Select().from(NewsItem::class.java).where("newsId = ?", id).executeSingle()
    }

    /**
     * True for a type-1 row of this newsId whose collectFlag is not 2.
     */
    fun isCollected(item: INewsItem): Boolean {
        return Select().from(CollectionNewsItem::class.java).where("newsId = ? and collectionType = ? and collectFlag != ?",
                item.newsId, 1, 2).exists()
    }

    fun updateCollection(item: INewsItem, collected: Boolean, collectionType: Int,
                                 createTime: Long, highlighted: Boolean) {
        // Looks up the row by newsId and collectionType, but the Update calls below filter by
        // newsId only, so they change every row of that post.
        var collectionItem: CollectionNewsItem? = Select().from(CollectionNewsItem::class.java).where("newsId = ? and collectionType = ?",
                item.newsId, collectionType).executeSingle()

        if (highlighted) {
            if (collectionItem != null) {
                // On an existing row, a highlighted call changes something only when collected is
                // true; otherwise the row stays as it is.
                if (collected) {
                    // 更新为收藏，collectFlag=1
                    Update(CollectionNewsItem::class.java).set("collectFlag = ?", 1).where("newsId = ?", item.newsId).execute()
                }
            } else {
                // newsId is unique in this table too: a read-history row of this post becomes this row
                collectionItem = Select().from(CollectionNewsItem::class.java).where("newsId = ?", item.newsId)
                        .executeSingle() ?: CollectionNewsItem(item)
                collectionItem.createTime = createTime
                collectionItem.collectionType = collectionType
                if (collected) {
                    collectionItem.collectFlag = 1
                }
                collectionItem.save()
            }
        } else {
            // When the call is not highlighted but collected is true, an existing row is flagged
            // 2; otherwise a new row with type 1 and flag 2 is saved.
            if (collected) {
                if (collectionItem != null) {
                    // 更新为取消收藏，collectFlag=2
                    Update(CollectionNewsItem::class.java).set("collectFlag = ?", 2).where("newsId = ?", item.newsId).execute()
                } else {
                    collectionItem = CollectionNewsItem(item)
                    collectionItem.type = 1
                    collectionItem.collectFlag = 2
                    collectionItem.save()
                }
            } else {
                // 取消收藏/取消已读(收藏标准：collectFlag=1)
                if (collectionItem != null) {
                    collectionItem.delete()
                }
            }
        }

        // An event is posted only when a row was found or created, even one just deleted:
        // TYPE_THREE for collectionType 2, TYPE_ONE for 1, and nothing for other types.
        if (collectionItem != null) {
            if (collectionType == 2) {
                EventBus.getDefault().post(NewsCardItem(NewsCardItem.TYPE_THREE, collectionItem, highlighted))
            } else if (collectionType == 1) {
                EventBus.getDefault().post(NewsCardItem(NewsCardItem.TYPE_ONE, collectionItem, highlighted))
            }
        }
    }

    /**
     * highlighted is false only for type 1 on an item that is already collected, which makes
     * collect a toggle. The first collect(item, true) saves a row with collectFlag 1; a second
     * call finds it collected and sets collectFlag to 2.
     */
    fun setCollected(item: INewsItem, collected: Boolean, collectionType: Int, createTime: Long): Boolean {
        var highlighted = true
        if (collectionType == 1) {
            if (isCollected(item)) {
                highlighted = false
            }
        }

        updateCollection(item, collected, collectionType, createTime, highlighted)
        return highlighted
    }

    fun collect(item: INewsItem, collected: Boolean, createTime: Long): Boolean {
        return setCollected(item, collected, 1, createTime)
    }

    /**
     * 标记为已读
     */
    fun markAsRead(item: INewsItem, createTime: Long) {
        // Only a NewsItem gets its hasRead column set; every item then gets a type-2 update with
        // highlighted true and collected false.
        if (item is NewsItem) {
            Update(NewsItem::class.java).set("hasRead = 1").where("newsId = ?", item.newsId).execute()
        }

        setCollected(item, false, 2, createTime)
    }

    fun hasRead(id: String): Boolean {
        return Select().from(NewsItem::class.java).where("hasRead = 1 and newsId = ?", id).exists()
    }

    fun getPostViewCount(id: String): Int {
        return prefs.getInt("post-viewed-$id", 0)
    }

    fun incrementPostViewCount(id: String, increment: Int) {
        // Adds increment to the stored count, which starts from 0 when the key is absent; apply
        // writes asynchronously.
        prefs.edit().putInt("post-viewed-$id", getPostViewCount(id) + increment).apply()
    }

    fun isPostLiked(id: String): Boolean {
        return prefs.getBoolean("post-like-$id", false)
    }

    fun setPostLiked(id: String, liked: Boolean) {
        prefs.edit().putBoolean("post-like-$id", liked).apply()
    }

    fun hasComment(id: String): Boolean {
        return prefs.getBoolean("comment-$id", false)
    }

    fun setComment(id: String, commented: Boolean) {
        prefs.edit().putBoolean("comment-$id", commented).apply()
    }

    fun isNotificationEnabled(authorId: String): Boolean {
        return prefs.getBoolean("notification_$authorId", false)
    }

    fun setNotificationEnabled(authorId: String, enabled: Boolean) {
        prefs.edit().putBoolean("notification_$authorId", enabled).apply()
    }
}
