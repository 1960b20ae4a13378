/*
 * Immutable wrapper around one news item, set in the constructor and returned unchanged by its
 * getter.
 */
package unnamed;

import galvinex.com.news.entity.INewsItem;

public final class NewsItemHolder {
    private final INewsItem newsItem;

    public NewsItemHolder(INewsItem belongsTo) {
        this.newsItem = belongsTo;
    }

    public final INewsItem getNewsItem() {
        return this.newsItem;
    }
}
