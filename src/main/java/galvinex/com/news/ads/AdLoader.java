package galvinex.com.news.ads;

public interface AdLoader {
    /**
     * Both nested listener interfaces are empty and carry no callbacks.
     */
    interface LoadListener {
    }

    interface ViewListener {
    }

    void refresh();

    void setLoadListener(LoadListener l);

    void setViewListener(ViewListener l);
}
