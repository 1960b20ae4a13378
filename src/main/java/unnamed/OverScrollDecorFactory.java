/*
 * Builds over-scroll decors by wrapping a RecyclerView or a HorizontalScrollView in the matching
 * ScrollAdapter.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.widget.HorizontalScrollView;

public class OverScrollDecorFactory {

    public static OverScrollDecor createForRecyclerView(RecyclerView recyclerView, int orientation) {
        // Orientation 0 gives the vertical decor and 1 gives the horizontal one; any other value
        // throws IllegalArgumentException. The adapter picks its own checker from the layout
        // manager, not from this argument.
        switch (orientation) {
            case 0:
                return new VerticalOverScrollDecor(new RecyclerScrollAdapter(recyclerView));
            case 1:
                return new HorizontalOverScrollDecor(new RecyclerScrollAdapter(recyclerView));
            default:
                throw new IllegalArgumentException("orientation");
        }
    }

    public static OverScrollDecor createForHorizontalScrollView(HorizontalScrollView scrollView) {
        return new HorizontalOverScrollDecor(new HorizontalScrollAdapter(scrollView));
    }
}
