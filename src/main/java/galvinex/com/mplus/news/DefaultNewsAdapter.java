/*
 * Feed adapter that hands its fragment, service and view type to FeedNewsAdapter and overrides
 * bindNewsItem with an empty body, so that hook binds nothing here.
 */
package galvinex.com.mplus.news;

import galvinex.com.mplus.news.home.BaseNewsHomeFragment;
import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.news.provider.NewsService;

import unnamed.BaseViewHolder;

public class DefaultNewsAdapter extends FeedNewsAdapter {
  public DefaultNewsAdapter(BaseNewsHomeFragment fragment, NewsService provider, int viewType) {
    super(fragment, provider, viewType);
  }

  @Override public void bindNewsItem(BaseViewHolder helper, final NewsItem item) {

  }
}
