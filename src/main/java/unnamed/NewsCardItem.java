/*
 * Immutable holder for a list position, a news item and a highlighted flag, plus card-type
 * constants numbered 1 to 4. The static Companion offers getters for TYPE_ONE and TYPE_THREE.
 */
package unnamed;

import galvinex.com.news.entity.INewsItem;

public final class NewsCardItem {
    private final int position;
    private final INewsItem news;
    private final boolean highlighted;

    public static final Companion Companion = new Companion();
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    /**
     * Stores the three values as given, with no null or range checks.
     */
    public NewsCardItem(int position, INewsItem news, boolean highlighted) {
        this.position = position;
        this.news = news;
        this.highlighted = highlighted;
    }

    /**
     * Companion objects
     */
    public static final class Companion {
        private Companion() {
        }

        public final int getTypeOne() {
            return NewsCardItem.TYPE_ONE;
        }

        public final int getTypeThree() {
            return NewsCardItem.TYPE_THREE;
        }

    }

}
