package unnamed;

import galvinex.com.news.entity.v2.NewsItem;

/**
 * Kind checks on feed posts. A sticky post is one the feed keeps in place whatever its view
 * count: a daily verse (old or new layout) or a poll.
 */
public final class NewsTypeChecker {
    public static final Companion Companion = new Companion();

    private NewsTypeChecker() {
    }

    public static final class Companion {
        private Companion() {
        }

        public boolean isSticky(NewsItem item) {
            if (item == null) {
                return false;
            }
            int subType = item.subType;
            return subType == NewsItem.NewsType.SUB_TYPE_DAILY_VERSE
                    || subType == NewsItem.NewsType.SUB_TYPE_DAILY_VERSE_NEW
                    || subType == NewsItem.NewsType.SUB_TYPE_POLL;
        }
    }
}
