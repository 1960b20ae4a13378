/*
 * Adapts a RecyclerView to ScrollAdapter, choosing a horizontal or vertical edge checker once from
 * the layout manager's orientation. The two edge queries pass through to that checker unless
 * scrollLocked is set, in which case both report false and IdleState never starts an over-scroll.
 */
package unnamed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class RecyclerScrollAdapter implements ScrollAdapter {

    protected final RecyclerView recyclerView;
    protected final ScrollChecker checker;
    /**
     * Starts false; while it is true both edge checks return false.
     */
    protected boolean scrollLocked = false;

    public RecyclerScrollAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        // The layout manager must be set before construction: a null manager fails both instanceof
        // tests and throws, as does any manager that is neither LinearLayoutManager nor
        // StaggeredGridLayoutManager nor one of their subclasses.
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        int orientation; //1 - vertical, else - horizontal
        if (lm instanceof LinearLayoutManager)
            orientation = ((LinearLayoutManager) lm).getOrientation();
        else if (lm instanceof StaggeredGridLayoutManager)
            orientation = ((StaggeredGridLayoutManager) lm).getOrientation();
        else throw new IllegalArgumentException(
                    "Recycler views with custom layout managers are not supported by this adapter out of the box." +
                            "Try implementing and providing an explicit 'impl' parameter to the other c'tors, " +
                            "or otherwise create a custom adapter subclass of your own.");

        // Only the HORIZONTAL value selects the horizontal checker; every other orientation value
        // falls through to the vertical one.
        checker = orientation == LinearLayoutManager.HORIZONTAL
            ? new HorizontalScrollChecker()
            : new VerticalScrollChecker();
    }

    @Override
    public View getView() {
        return recyclerView;
    }

    @Override
    public boolean canScrollBackward() {
        return !scrollLocked && checker.canScrollBackward();
    }

    @Override
    public boolean canScrollForward() {
        return !scrollLocked && checker.canScrollForward();
    }

    protected interface ScrollChecker {
        boolean canScrollBackward();
        boolean canScrollForward();
    }

    /**
     * Direction -1 means left and 1 means right; each method returns true when the view cannot
     * scroll any further that way.
     */
    protected class HorizontalScrollChecker implements ScrollChecker {
        @Override
        public boolean canScrollBackward() {
            return !recyclerView.canScrollHorizontally(-1);
        }

        @Override
        public boolean canScrollForward() {
            return !recyclerView.canScrollHorizontally(1);
        }
    }

    /**
     * Direction -1 means up and 1 means down; each method returns true when the view cannot scroll
     * any further that way, so canScrollBackward holds at the top of the list.
     */
    protected class VerticalScrollChecker implements ScrollChecker {
        @Override
        public boolean canScrollBackward() {
            return !recyclerView.canScrollVertically(-1);
        }

        @Override
        public boolean canScrollForward() {
            return !recyclerView.canScrollVertically(1);
        }
    }
}
