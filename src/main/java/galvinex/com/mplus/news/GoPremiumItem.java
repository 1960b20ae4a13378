/*
 * Go-premium feed entry: takes its type from FeedNewsAdapter and uses the given image string as
 * its cover URL.
 */
package galvinex.com.mplus.news;

import galvinex.com.news.entity.v2.NewsItem;

public final class GoPremiumItem extends NewsItem {
  public GoPremiumItem(String img) {
    super();
    this.type = FeedNewsAdapter.Companion.getTYPE_GO_PREMIUM();
    this.coverUrl = img;
  }
}
