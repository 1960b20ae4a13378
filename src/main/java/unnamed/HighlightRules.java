package unnamed;

import galvinex.com.news.entity.v2.NewsItem;

/**
 * Decides which feed posts belong in the highlight card at the top of the home feed (type 61,
 * drawn by HighlightNewsAdapter). A post qualifies when its source is "highlight" (the source
 * NewsItem.addHighlight gives a highlighted post) and it is a kind the card can show at all:
 * shouldNotDisplayAsHighlight rules out ads, pinned posts, daily verses, polls, topics and doa.
 */
public final class HighlightRules {
    public static final HighlightRules instance = new HighlightRules();

    private static final String SOURCE_HIGHLIGHT = "highlight";

    private HighlightRules() {
    }

    public boolean isHighlight(NewsItem item) {
        if (item == null || item.shouldNotDisplayAsHighlight()) {
            return false;
        }
        return SOURCE_HIGHLIGHT.equals(item.source);
    }
}
