/*
 * Tracks which RecyclerView rows are on screen and reports changes to a
 * ListItemVisibilityListener. attachVisibilityListener adds a scroll listener that, on each scroll
 * callback, reads each child's Integer tag as its index and judges visibility from screen
 * coordinates. It then calls onItemVisible for indices that just entered the set and onItemHidden
 * for those that left it. Finally it saves the set for the next pass. Rows without an Integer tag
 * are logged and skipped.
 */
package galvinex.com.news.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import unnamed.Analytics;

/**
 * 实现列表可视区的条目的监听
 */
public class ListItemVisibilityHelper {
  /**
   * State lives inside the anonymous listener, so each call attaches its own independent tracker,
   * and nothing is reported before the first scroll callback.
   */
  public static void attachVisibilityListener(RecyclerView listView, final ListItemVisibilityListener listener) {
    listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      /**
       * 当前可视的条目索引
       */
      private Set<Integer> visibleItems = new HashSet<>();

      /**
       * 整个列表滚动的距离
       */
      private int scrolledDistance = 0;

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        scrolledDistance += dy;
        int scrollView = scrolledDistance;
        int viewHeight = recyclerView.getHeight();
        Set<Integer> currentVisibleItems = new HashSet<>();

        // Only attached children are checked, so a row that is recycled away drops out of the
        // current set and is reported hidden.
        int count = recyclerView.getChildCount();
        for (int ix = 0; ix < count; ix++) {
          View listItem = recyclerView.getChildAt(ix);
          Object tag = listItem.getTag();
          int[] itemPosition = new int[2];
          listItem.getLocationOnScreen(itemPosition);

          if (tag == null) {
            Analytics.log("ListViewItemDetachHelper", "tag from list item is null");
          } else if (!(tag instanceof Integer)) {
            Analytics.log("ListViewItemDetachHelper", "tag from list item is not int");
          } else {
            Integer itemIdx = (Integer) tag;
            int itemHeight = listItem.getHeight();
            // deltaY is the list's bottom edge on screen minus the item's bottom edge. For example,
            // with a list bottom of 1000, an item top of 900 and a height of 200: -100 is not greater
            // than -100, so the item is not visible. A top of 850 gives -50, which counts as visible.
            int[] listPosition = new int[2];
            recyclerView.getLocationOnScreen(listPosition);
            int deltaY = listPosition[1] + recyclerView.getHeight() - (itemPosition[1] + itemHeight);
            // 部分可视
            if (deltaY > -0.5f * itemHeight) {
              Analytics.log("ListViewItemDetachHelper", "add current ->" + itemIdx);
              currentVisibleItems.add(itemIdx);
            }
          }
        }
        // The difference between the sets gives the changes; for example, a previous set of
        // {2,3,4} and a current set of {3,4,5} report 5 as visible and 2 as hidden.
        Set<Integer> appearItems = new HashSet<>();
        appearItems.addAll(currentVisibleItems);
        appearItems.removeAll(visibleItems);
        for (Integer entry : appearItems) {
          if (entry != null) {
            listener.onItemVisible(entry);
          }
        }
        Set<Integer> gone = new HashSet<>();
        gone.addAll(visibleItems);
        gone.removeAll(currentVisibleItems);
        for (Integer entry : gone) {
          if (entry != null) {
            listener.onItemHidden(entry);
          }
        }
        // The saved set is replaced only after both kinds of notification, so the next pass
        // compares against this one.
        visibleItems.clear();
        visibleItems.addAll(currentVisibleItems);
      }

      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

      }
    });
  }

}
