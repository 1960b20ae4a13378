/*
 * Immutable pairing of a news item with an integer index; both values are set in the constructor
 * and only read afterwards.
 */
package unnamed;

import galvinex.com.news.entity.INewsItem;

public final class NewsItemIndex {
    private final INewsItem newsItem;
    private final int index;

    public NewsItemIndex(INewsItem newsP, int index) {
        this.newsItem = newsP;
        this.index = index;
    }

    public final INewsItem getNewsItem() {
        return this.newsItem;
    }

    public final int getIndex() {
        return this.index;
    }
}
