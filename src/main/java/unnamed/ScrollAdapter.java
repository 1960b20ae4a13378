/*
 * Contract the over-scroll decor uses to reach the scrolling view and ask whether either edge
 * allows an over-scroll to start.
 */
package unnamed;

import android.view.View;

public interface ScrollAdapter {
    View getView();
    boolean canScrollBackward();
    boolean canScrollForward();
}
