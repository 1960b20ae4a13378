// Stand-in for the ad network behind the app's AdHelper (no network SDK is named in the code, none is served here):
// a plain ad for a placement that loads at once and shows nothing. It keeps the ads handed out, for a test to see.
package ads;

import galvinex.com.news.ads.AdLoader;
import java.util.ArrayList;
import java.util.List;

public final class PlainAd implements AdLoader {
    private static final List<PlainAd> HANDED_OUT = new ArrayList<>();

    private final int placement;
    private LoadListener loadListener;
    private ViewListener viewListener;
    private int refreshes;

    public PlainAd(int placement) {
        this.placement = placement;
        synchronized (HANDED_OUT) {
            HANDED_OUT.add(this);
        }
    }

    /** The ads handed out so far, oldest first. */
    public static List<PlainAd> handedOut() {
        synchronized (HANDED_OUT) {
            return new ArrayList<>(HANDED_OUT);
        }
    }

    /** Forgets the ads handed out. */
    public static void clear() {
        synchronized (HANDED_OUT) {
            HANDED_OUT.clear();
        }
    }

    public int placement() {
        return placement;
    }

    public int refreshes() {
        return refreshes;
    }

    @Override
    public void refresh() {
        refreshes++;
    }

    @Override
    public void setLoadListener(LoadListener l) {
        loadListener = l;
    }

    @Override
    public void setViewListener(ViewListener l) {
        viewListener = l;
    }
}
