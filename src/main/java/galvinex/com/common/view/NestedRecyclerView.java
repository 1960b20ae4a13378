/*
 * A RecyclerView that also relays nested scrolling from its descendants to its own
 * nested-scrolling parent. Each callback it receives as a parent is handled by RecyclerView first,
 * then forwarded through a NestedScrollingChildHelper using the matching start, dispatch or stop
 * call. Pre-scroll consumption is split: this view takes its part, the outer parent is offered the
 * rest, and the sum is reported back to the descendant.
 */
package galvinex.com.common.view;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class NestedRecyclerView extends RecyclerView implements NestedScrollingChild {
    /**
     * Carries this view's nested-scrolling state toward the outer parent. Each
     * NestedScrollingChild override here goes through it.
     */
    private NestedScrollingChildHelper nestedScrollingHelper;

    public NestedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nestedScrollingHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    public NestedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        nestedScrollingHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        boolean supportResult = super.onStartNestedScroll(child, target, nestedScrollAxes);
        // Both starts are evaluated before the OR. The outer scroll begins even when RecyclerView
        // itself declined.
        boolean startSelf = startNestedScroll(nestedScrollAxes);
        return startSelf || supportResult;
    }

    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
        // Stops the outer nested scroll after RecyclerView's own stop handling, which matches the
        // start made in onStartNestedScroll.
        stopNestedScroll();
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Let this view's own handling consume first
        int[][] consumedArray = new int[2][2];
        // The parent is offered what remains after this view consumed its part.
        super.onNestedPreScroll(target, dx, dy, consumedArray[0]);

        // Then offer the scroll to the nested scrolling parent
        dispatchNestedPreScroll(dx - consumedArray[0][0], dy - consumedArray[0][1], consumedArray[1], null);

        // Report the combined consumption
        consumed[0] = consumedArray[0][0] + consumedArray[1][0];
        // Worked case: dx = 12, this view consumes 12 and the parent is offered 0, so consumed[0]
        // is 12. If this view took nothing and the parent took 4, consumed[0] would be 4.
        consumed[1] = consumedArray[0][1] + consumedArray[1][1];
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Forwards the descendant's consumed and unconsumed amounts unchanged, so the outer parent
        // can use any leftover. No window offset is collected.
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        boolean supportResult = super.onNestedPreFling(target, velocityX, velocityY);
        // Either side claiming the pre-fling makes it count as consumed for the descendant.
        boolean selfResult = dispatchNestedPreFling(velocityX, velocityY);
        return selfResult || supportResult;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Both results are computed before combining, so the outer parent always sees the fling.
        boolean supportResult = super.onNestedFling(target, velocityX, velocityY, consumed);
        boolean selfResult = dispatchNestedFling(velocityX, velocityY, consumed);
        return selfResult || supportResult;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // The null check covers calls made before this constructor assigns the helper, such as a
        // call from inside the superclass constructor. Such a call is dropped, and the explicit
        // setNestedScrollingEnabled(true) after the assignment sets the flag.
        if (nestedScrollingHelper != null) {
            nestedScrollingHelper.setNestedScrollingEnabled(enabled);
        }
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        // Unlike the setter, this method and the ones below assume the helper already exists.
        return nestedScrollingHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollingHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollingHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

}
