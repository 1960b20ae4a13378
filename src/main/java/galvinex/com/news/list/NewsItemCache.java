/*
 * Process-wide holder of news list items in a SparseArray keyed by an integer type. The static
 * instance starts as null. Companion.getInstance creates it on first use, while the static
 * getInstance returns whatever is set, possibly null. setItems stores a list under key 0 and
 * replaces any earlier one.
 */
package galvinex.com.news.list;

import android.util.SparseArray;

import galvinex.com.news.entity.INewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻list的缓存
 */
public final class NewsItemCache {

  public static final class Companion {
    private Companion() {
    }

    public final NewsItemCache getInstance() {
      if (NewsItemCache.getInstance() == null) {
        NewsItemCache.setInstance(new NewsItemCache());
      }
      NewsItemCache cache = NewsItemCache.getInstance();
      return cache;
    }
  }

  private static NewsItemCache instance;

  public static final Companion Companion = new Companion();
  private final SparseArray<ArrayList<INewsItem>> itemsByType = new SparseArray<>();

  public static final NewsItemCache getInstance() {
    return instance;
  }

  public static final void setInstance(NewsItemCache whatever) {
    instance = whatever;
  }

  public final void setItems(List<? extends INewsItem> items) {
    // The list must be an ArrayList, or this cast throws ClassCastException; it is stored as
    // given.
    itemsByType.put(0, (ArrayList) items);
  }

}
