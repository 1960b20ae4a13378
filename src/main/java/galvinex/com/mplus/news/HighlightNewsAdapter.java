/*
 * Feed adapter that draws a row of highlighted posts and counts post views. For type 61 items,
 * convert rebuilds the row's container with one inflated card per highlight and counts the first
 * two at once; other items go to the parent binding. onItemVisible adds a weighted count the first
 * time each position is seen. Both counts go to incrementPostViewCount, and the two sets stop
 * repeats from counting again.
 */
package galvinex.com.mplus.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.network.ImageLoader;

import galvinex.com.mplus.R;
import galvinex.com.mplus.news.home.BaseNewsHomeFragment;
import galvinex.com.news.entity.INewsItem;
import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.news.provider.NewsService;

import java.util.HashSet;
import java.util.List;

import unnamed.Analytics;
import unnamed.NewsDetailLauncher;
import unnamed.NewsTypeChecker;
import unnamed.BaseViewHolder;

public final class HighlightNewsAdapter extends DefaultNewsAdapter {

  /**
   * Positions already counted by onItemVisible; keyed by position, not post id, so a post shown at
   * a new position is counted again.
   */
  private final HashSet<Integer> viewedPositions = new HashSet<>();

  /** Highlight post ids already counted, so rebinding the highlight row adds no views. */
  private final HashSet<String> countedHighlightIds = new HashSet<>();

  public HighlightNewsAdapter(NewsHomeFragment fragment, NewsService provider, int viewType) {
    super((BaseNewsHomeFragment) fragment, provider, viewType);
    // 61 is the highlight row type
    addItemType(61, R.layout.item_news_feed_highlight);
  }

  @Override
  protected void convert(final BaseViewHolder helper, final NewsItem item,
      List<Object> payloads) {
    if (item != null && item.type == 61) {
      if (helper != null) {
        ViewGroup container = (ViewGroup) helper.getView(R.id.container);
        if (container != null) {
          List<NewsItem> list = item.getHighlights();
          // Clearing first stops cards from piling up when the same holder is bound again.
          container.removeAllViews();
          int index = 0;

          for (final NewsItem it : list) {

            View itemView =
                LayoutInflater.from(mContext).inflate(R.layout.item_highlight, container, false);
            // The placeholder while loading is postcard art for subtype 1 and photo art otherwise.
            ImageLoader.getInstance()
                .displayWithPlaceholder(it.coverUrl, (ImageView) itemView.findViewById(R.id.cover),
                    it.subType == 1 ? R.drawable.news_item_replace_postcard
                        : R.drawable.news_item_replace_photo);
            TextView titleTv = (TextView) itemView.findViewById(R.id.title);
            LinearLayout titlebgLayout = ((LinearLayout) itemView.findViewById(R.id.title_bg));
            View btnPlay = itemView.findViewById(R.id.btn_play);
            if (it.isVideo()) {
              btnPlay.setVisibility(View.VISIBLE);
            } else {
              btnPlay.setVisibility(View.GONE);
            }
            if (it.subType == 1) {
              titleTv.setVisibility(View.GONE);
              titlebgLayout.setVisibility(View.GONE);
            } else {
              titleTv.setVisibility(View.VISIBLE);
              titlebgLayout.setVisibility(View.VISIBLE);
            }
            titleTv.setText(it.title);
            // only the first two highlights count as seen right away
            if (index <= 1 && countedHighlightIds.add(it.id)) {
              getNotificationSettings().incrementPostViewCount(it.id, 1);
            }
            // it is final per iteration, so each card opens its own item.
            itemView.setOnClickListener(new View.OnClickListener() {
              @Override public final void onClick(View clicked) {
                NewsDetailLauncher.Companion launcher = NewsDetailLauncher.Companion;
                launcher.openNewsItem(mContext, (INewsItem) it);
              }
            });
            container.addView(itemView);
            index++;
          }
        }
      }
    } else {
      // Every other type, and a null item, goes to the parent binding.
      super.convert(helper, item, payloads);
    }
  }

  @Override public void onItemVisible(int position) {
    super.onItemVisible(position);
    if (!viewedPositions.contains(position)) {
      viewedPositions.add(position);
      final NewsItem news = getItem(position);
      // A regular post adds 2, a pinned or sticky post 1, and an ad 0; an ad is still marked
      // viewed and logged.
      int weight = isDialogItemType(news);

      Analytics.log("NewsHomeFragment",
          "viewed ->" + position + ": " + news.title + "=====add" + weight);
      getNotificationSettings().incrementPostViewCount(news.id, weight);
    }
  }

  // Weight a viewed post adds: none for ads, less for pinned and sticky posts.
  private int isDialogItemType(NewsItem it) {
    // Checks run in order, so a pinned ad still weighs 0.
    if (it.isAdvertising()) {
      return 0;
    }
    if (it.isPinnedType()) {
      return 1;
    }
    if (NewsTypeChecker.Companion.isSticky(it)) {
      return 1;
    }
    return 2;
  }
}
