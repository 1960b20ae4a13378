/*
 * Holds one NewsItem in a final field with no accessor.
 */
package galvinex.com.news.detail.impl.community;

import galvinex.com.news.entity.v2.NewsItem;

public final class NewsItemHolder {
    private final NewsItem item;

    public NewsItemHolder(NewsItem item) {
        this.item = item;
    }
}
