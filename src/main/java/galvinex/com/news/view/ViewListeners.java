package galvinex.com.news.view;

/**
 * Scroll callbacks of the detectable scroll views.
 */
public interface ViewListeners {

    void setOnScrollListener(ThreeIntListener listener);

    void setOnScrollChangedListener(FourIntListener listener);

    /**
     * Bottom of the visible area, the content height it is compared with, and the height of the
     * excluded view.
     */
    interface ThreeIntListener {
        void onMove(int position, int scrollHeight, int excludeHeight);
    }

    /**
     * Raw scroll change: new left/top, old left/top.
     */
    interface FourIntListener {
        void onRegion(int l, int t, int oldl, int oldt);
    }
}
