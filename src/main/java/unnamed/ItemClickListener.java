/*
 * Turns touches on a RecyclerView into row and child click callbacks. Each intercepted event goes
 * to a gesture detector that is kept with its RecyclerView in two fields. The detector's tap-up
 * and long-press callbacks both call dispatch. dispatch finds the row under the touch and its
 * adapter position, then reports the first registered child view that is shown and holds the
 * touch, or else the row itself.
 */
package unnamed;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Set;

/**
 * Item touch listener for a RecyclerView bound to a {@link BaseItemAdapter}: a tap on a row reports
 * {@link #onItemClick}, a long press {@link #onItemLongClick}; a tap on a child view the row registered
 * with {@link BaseViewHolder#addOnClickListener(int)} reports {@link #onItemChildClick} instead
 * ({@link BaseViewHolder#addOnLongClickListener(int)}: {@link #onItemChildLongClick}).
 * Add it with {@code recyclerView.addOnItemTouchListener(...)}.
 */
public abstract class ItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;

    public abstract void onItemClick(BaseItemAdapter<?, ?> adapter, View view, int position);

    public void onItemLongClick(BaseItemAdapter<?, ?> adapter, View view, int position) {
    }

    public void onItemChildClick(BaseItemAdapter<?, ?> adapter, View view, int position) {
    }

    public void onItemChildLongClick(BaseItemAdapter<?, ?> adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Built on the first event, and again when events come from a different RecyclerView, so
        // dispatch looks up rows in the one being touched.
        if (recyclerView != rv || gestureDetector == null) {
            recyclerView = rv;
            gestureDetector = new GestureDetectorCompat(rv.getContext(), new GestureListener());
        }
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the gesture to the RecyclerView and its children, so scrolling
        // and their own handlers keep working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(e);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // onSingleTapUp fires on the tap's up without waiting to rule out a double tap.
            dispatch(e, false);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            dispatch(e, true);
        }
    }

    private void dispatch(MotionEvent e, boolean longPress) {
        RecyclerView rv = recyclerView;
        // Nothing is reported unless the adapter is a BaseItemAdapter, a row lies under the touch
        // and its holder has an adapter position.
        if (rv == null || !(rv.getAdapter() instanceof BaseItemAdapter)) {
            return;
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null) {
            return;
        }
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(row);
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        BaseItemAdapter<?, ?> adapter = (BaseItemAdapter<?, ?>) rv.getAdapter();
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder baseHolder = (BaseViewHolder) holder;
            // A long press checks only the long-click ids and a tap only the click ids. The first
            // id whose view matches wins, and the return below keeps the row callback from firing
            // too.
            Set<Integer> ids = longPress ? baseHolder.getChildLongClickViewIds() : baseHolder.getChildClickViewIds();
            for (Integer id : ids) {
                View child = baseHolder.getView(id);
                if (child != null && child.isShown() && contains(rv, child, e)) {
                    if (longPress) {
                        onItemChildLongClick(adapter, child, position);
                    } else {
                        onItemChildClick(adapter, child, position);
                    }
                    return;
                }
            }
        }
        if (longPress) {
            onItemLongClick(adapter, row, position);
        } else {
            onItemClick(adapter, row, position);
        }
    }

    /** Whether the touch falls inside the child view (screen coordinates). */
    private static boolean contains(RecyclerView rv, View child, MotionEvent e) {
        int[] rvLocation = new int[2];
        rv.getLocationOnScreen(rvLocation);
        int[] location = new int[2];
        child.getLocationOnScreen(location);
        // The event holds coordinates relative to the RecyclerView, and adding its screen position
        // makes them comparable with the child's. For example, with the RecyclerView at (0, 200)
        // and a touch at (50, 30), the point (50, 230) lies in a 20×20 child at (40, 220). The
        // right and bottom edges are exclusive.
        float x = rvLocation[0] + e.getX();
        float y = rvLocation[1] + e.getY();
        return x >= location[0] && x < location[0] + child.getWidth()
                && y >= location[1] && y < location[1] + child.getHeight();
    }
}
