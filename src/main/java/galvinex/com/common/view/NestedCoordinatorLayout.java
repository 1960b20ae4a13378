/*
 * A CoordinatorLayout that is also a nested-scrolling child. Each scroll or fling it receives from
 * a descendant goes first to the CoordinatorLayout's own handling, then to its own
 * nested-scrolling parent through a NestedScrollingChildHelper. Each on* callback is paired with
 * the matching start, dispatch or stop call, so the outer parent sees the same start, pre-scroll,
 * scroll, fling and stop sequence as this layout. Every constructor creates the helper before
 * calling setNestedScrollingEnabled(true), because the overridden setter uses it.
 */
package galvinex.com.common.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.View;

public class NestedCoordinatorLayout extends CoordinatorLayout implements NestedScrollingChild {
    /**
     * Holds this layout's link to the outer nested-scrolling parent. All the NestedScrollingChild
     * methods below delegate to it.
     */
    private NestedScrollingChildHelper nestedScrollingHelper;

    public NestedCoordinatorLayout(Context context) {
        super(context);
        nestedScrollingHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    public NestedCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        nestedScrollingHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    public NestedCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        nestedScrollingHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Both calls always run, because both are evaluated before the OR. The result is true if
        // either the layout's own handling accepted the scroll or an outer parent took part.
        boolean supportResult = super.onStartNestedScroll(child, target, nestedScrollAxes);
        boolean startSelf = startNestedScroll(nestedScrollAxes);
        return startSelf || supportResult;
    }

    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
        // Ends the outer nested scroll after the layout's own stop handling, which closes the
        // start/stop pair opened in onStartNestedScroll.
        stopNestedScroll();
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Let this layout's own handling consume first
        int[][] consumedArray = new int[2][2];
        // The parent is offered only what is left of dx/dy after this layout consumed its
        // part.
        super.onNestedPreScroll(target, dx, dy, consumedArray[0]);

        // Then offer the scroll to the nested scrolling parent
        dispatchNestedPreScroll(dx - consumedArray[0][0], dy - consumedArray[0][1], consumedArray[1], null);

        // Report the combined consumption
        consumed[0] = consumedArray[0][0] + consumedArray[1][0];
        // For example, dy = 30, the layout consumes 10, the parent is offered 20 and takes 5, so
        // consumed[1] is 15. Both rows start at zero, so a part nobody consumes adds nothing.
        consumed[1] = consumedArray[0][1] + consumedArray[1][1];
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // The outer parent gets the same consumed and unconsumed amounts the descendant reported.
        // Passing null for offsetInWindow means no window shift is tracked.
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Both are evaluated, and the fling counts as handled if the layout or the outer parent
        // claims it.
        boolean supportResult = super.onNestedPreFling(target, velocityX, velocityY);
        boolean selfResult = dispatchNestedPreFling(velocityX, velocityY);
        return selfResult || supportResult;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        boolean supportResult = super.onNestedFling(target, velocityX, velocityY, consumed);
        // The consumed flag from the descendant is passed up unchanged.
        boolean selfResult = dispatchNestedFling(velocityX, velocityY, consumed);
        return selfResult || supportResult;
    }

    /**
     * Goes to the helper rather than the platform View state, so isNestedScrollingEnabled and
     * dispatching read the same flag.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollingHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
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
