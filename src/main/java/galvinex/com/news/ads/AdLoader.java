package galvinex.com.news.ads;

public interface AdLoader {
    /**
     * LoadListener carries no callbacks; ViewListener has only onDone, empty by default.
     */
    interface LoadListener {
    }

    interface ViewListener {
        /** The ad was shown and closed. */
        default void onDone() {
        }
    }

    void refresh();

    void setLoadListener(LoadListener l);

    void setViewListener(ViewListener l);
}
