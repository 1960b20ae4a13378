/*
 * Immutable pairing of a poll post with an index and a highlight flag. The post is checked
 * non-null on construction and is exposed, with the index, through getters.
 */
package galvinex.com.news.detail.impl.polls;

import galvinex.com.news.entity.v2.NewsItem;

import kotlin.jvm.internal.Intrinsics;

public final class PollPostInfo {
    private final boolean highlighted;
    private final int index;
    private final NewsItem post;

    public final NewsItem getPost() {
        return this.post;
    }

    public PollPostInfo(NewsItem newsItem, int index, boolean highlighted) {
        Intrinsics.checkParameterIsNotNull(newsItem, "post");
        this.post = newsItem;
        this.index = index;
        this.highlighted = highlighted;
    }

    public final int getIndex() {
        return this.index;
    }
}
