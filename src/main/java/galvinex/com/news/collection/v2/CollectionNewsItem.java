/*
 * Stores a news item as a row of the CollectNewsItem table, adding a collection type, a creation
 * time and a flag to the inherited fields. The copy constructor fills the inherited fields from
 * any INewsItem, and equality compares ids alone.
 */
package galvinex.com.news.collection.v2;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import galvinex.com.news.detail.comments.AbstractUser;
import galvinex.com.news.entity.INewsItem;
import galvinex.com.news.entity.v2.NewsItem;

@Table(name = "CollectNewsItem")
public class CollectionNewsItem extends NewsItem {

    @Column(name = "collectionType")
    public int collectionType;

    @Column(name = "createTime")
    public long createTime;

    @Column(name = "collectFlag")
    public int collectFlag;

    public CollectionNewsItem() {

    }

    /**
     * Copies the fields that every INewsItem exposes; fields not set here keep their defaults.
     */
    public CollectionNewsItem(INewsItem newsItem) {
        this.id = newsItem.getNewsId();
        this.type = newsItem.getType();
        this.title = newsItem.getTitle();
        this.coverUrl = newsItem.getHeadImg();
        this.shareUrl = newsItem.getShareUrl();
        // Daily verse and sub-type exist only on NewsItem, so other sources leave them unset.
        if (newsItem instanceof NewsItem) {
            NewsItem restNewsItem = (NewsItem) newsItem;
            this.dailyVerse = ((NewsItem) newsItem).dailyVerse;
            this.subType = restNewsItem.subType;
        }

        AbstractUser authorUser = newsItem.getAuthor();
        // Without an author, the three author fields stay at their defaults.
        if (authorUser != null) {
            this.authorId = authorUser.getId();
            this.author = authorUser.getName();
            this.authorPicture = authorUser.getPicture();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two items with the same id are equal whatever their collection fields hold.
        return o != null && o instanceof CollectionNewsItem && id.equals(((CollectionNewsItem) o).id);
    }
}
