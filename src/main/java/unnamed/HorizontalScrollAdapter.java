/*
 * Adapts a HorizontalScrollView to ScrollAdapter so the over-scroll decor can query its horizontal
 * edges.
 */
package unnamed;

import android.view.View;
import android.widget.HorizontalScrollView;

public class HorizontalScrollAdapter implements ScrollAdapter {

    protected final HorizontalScrollView scrollView;

    public HorizontalScrollAdapter(HorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public View getView() {
        return scrollView;
    }

    @Override
    public boolean canScrollBackward() {
        // True exactly when the view cannot scroll further left, meaning it sits at its start
        // edge.
        return !scrollView.canScrollHorizontally(-1);
    }

    @Override
    public boolean canScrollForward() {
        // True exactly when the view cannot scroll further right, meaning it sits at its end edge.
        return !scrollView.canScrollHorizontally(1);
    }
}
