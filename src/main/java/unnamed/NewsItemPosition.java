/*
 * Immutable pairing of a news item with an integer position; both values are set in the
 * constructor and only read through the getters.
 */
package unnamed;

import galvinex.com.news.entity.INewsItem;

public final class NewsItemPosition {
    private final INewsItem newsItem;
    private final int position;

    public NewsItemPosition(INewsItem newsP, int position) {
        this.newsItem = newsP;
        this.position = position;
    }

    public final INewsItem getNewsItem() {
        return this.newsItem;
    }

    public final int getPosition() {
        return this.position;
    }
}
