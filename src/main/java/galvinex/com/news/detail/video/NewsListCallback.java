/*
 * Callback that receives a loaded list of news items, or of any NewsItem subtype.
 */
package galvinex.com.news.detail.video;

import galvinex.com.news.entity.v2.NewsItem;

import java.util.List;

public interface NewsListCallback {
    void onNewsLoaded(List<? extends NewsItem> newsItemList);
}
