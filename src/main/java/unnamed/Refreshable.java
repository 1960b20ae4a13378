package unnamed;

/**
 * A screen that can reload its content on demand; BottomMenuFactory adds a refresh entry for it.
 */
public interface Refreshable {
    void refresh();
}
