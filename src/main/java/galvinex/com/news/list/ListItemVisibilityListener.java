package galvinex.com.news.list;

/**
 * News item visibility listener
 */
public interface ListItemVisibilityListener {
  /**
   * itemId is the Integer tag set on the item view, not its adapter position.
   */
  void onItemVisible(int itemId);

  void onItemHidden(int itemId);
}
