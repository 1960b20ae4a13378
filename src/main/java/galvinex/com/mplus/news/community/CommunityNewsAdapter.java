/*
 * Feed adapter that adds the DOA item type, drawn with the item_news_feed_doa layout, to the
 * default adapter; all other binding is inherited.
 */
package galvinex.com.mplus.news.community;

import galvinex.com.mplus.R;
import galvinex.com.mplus.news.DefaultNewsAdapter;
import galvinex.com.mplus.news.home.BaseNewsHomeFragment;
import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.news.provider.NewsService;

public final class CommunityNewsAdapter extends DefaultNewsAdapter {
  public CommunityNewsAdapter(BaseNewsHomeFragment fragment, NewsService provider, int viewType) {
    super(fragment, provider, viewType);
    addItemType(NewsItem.NewsType.DOA, R.layout.item_news_feed_doa);
  }
}
