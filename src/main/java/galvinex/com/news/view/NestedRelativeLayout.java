/*
 * RelativeLayout that acts as a nested-scrolling child. Nested-scrolling calls go to a
 * NestedScrollingChildHelper, and onTouchEvent splits each vertical drag between the parent, which
 * is offered it before and after, and this layout's own scroll position. Per-gesture state is
 * lastTouchY, nestedOffsetY and a VelocityTracker held from the first down or move until up,
 * cancel or a second pointer. On release, an upward flick becomes a nested fling, and up or cancel
 * also ends the nested scroll. Steps are logged through Analytics.
 */
package galvinex.com.news.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;

import unnamed.Analytics;

public class NestedRelativeLayout extends RelativeLayout implements NestedScrollingChild {

    public static final String TAG = NestedRelativeLayout.class.getSimpleName();

    /**
     * Created in the three-argument constructor, which the other two constructors chain to. Every
     * nested-scrolling override uses it.
     */
    private NestedScrollingChildHelper childHelper;
    /**
     * Reused output array: index 1 is this layout's window shift reported by the parent.
     */
    private final int[] scrollOffset = new int[2];
    /**
     * Index 1 is the vertical pixels the parent consumed in pre-scroll, reset before each
     * dispatch.
     */
    private final int[] scrollConsumed = new int[2];
    /**
     * Running sum of the parent's shifts in the current gesture, cleared on down and added to each
     * incoming event.
     */
    private int nestedOffsetY;
    /**
     * Previous touch y corrected for parent shifts; it is the baseline for the next move's delta.
     */
    private int lastTouchY;
    private VelocityTracker velocityTracker = null;

    public NestedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChildHelper();
    }

    public NestedRelativeLayout(Context context) {
        this(context, null);
    }

    public NestedRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Enables nested scrolling at construction so a parent can cooperate from the first gesture.
     */
    private void initChildHelper() {
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        Analytics.log(TAG, "startNestedScroll");
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        Analytics.log(TAG, "stopNestedScroll");
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                        int[] offsetInWindow) {
        Analytics.log(TAG, "dispatchNestedScroll");
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed,
                                           int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        Analytics.log(TAG, "dispatchNestedFling: " + velocityY + ", " + consumed);
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Analytics.log(TAG, "onTouchEvent: " + ev.getAction());

        // Copy taken before the accumulated shift is applied. It carries only this event's parent
        // shifts, goes to super on a plain move and is recycled on every path.
        final MotionEvent vtev = MotionEvent.obtain(ev);
        final int actionMaskedMotionEvent = MotionEventCompat.getActionMasked(ev);

        if (actionMaskedMotionEvent == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        // Raw y is kept before shifting the original, so deltas are measured in the event's own
        // coordinates.
        int eventToTouchedPoint = (int) ev.getY();
        ev.offsetLocation(0, nestedOffsetY);

        switch (actionMaskedMotionEvent & MotionEvent.ACTION_MASK) {
            // Resets the tracker, sets the baseline and asks a parent to join vertical nested
            // scrolling.
            case MotionEvent.ACTION_DOWN:
                initVelocityTracker();
                velocityTracker.addMovement(ev);
                lastTouchY = eventToTouchedPoint;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                vtev.recycle();
                return super.onTouchEvent(ev);

            case MotionEvent.ACTION_MOVE:
                // A move without a tracker just obtains one and carries on, so a gesture whose
                // down was missed still feeds the velocity.
                ensureVelocityTracker();
                velocityTracker.addMovement(ev);
                // For example, last 500 and now 470 gives dy 30, a drag upward.
                int dy = lastTouchY - eventToTouchedPoint;

                scrollConsumed[1] = 0;
                // Whatever the parent consumes is removed from dy. For example, 30 minus 10 leaves
                // 20, and its window shift moves the copy and the running offset.
                if (dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset)) {
                    dy -= scrollConsumed[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }

                final int oldY = getScrollY();
                lastTouchY = eventToTouchedPoint - scrollOffset[1];
                // Clamped at 0 only. For example, scrollY 15 and dy -40 gives consumed -15 and
                // unconsumed -25 passed on to the parent.
                final int newScrollY = Math.max(0, oldY + dy);
                final int dyConsumed = newScrollY - oldY;
                final int dyUnconsumed = dy - dyConsumed;

                // If the parent shifts the layout after the scroll, the baseline, the copy and the
                // running offset all absorb that shift.
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
                    lastTouchY -= scrollOffset[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                // The layout's own handling runs only when the parent neither consumed nor shifted
                // anything; otherwise the move is swallowed.
                if (scrollConsumed[1] == 0 && scrollOffset[1] == 0) {
                    boolean handled = super.onTouchEvent(vtev);
                    vtev.recycle();
                    return handled;
                }

                vtev.recycle();
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Ensures velocity can be read. A tracker obtained here has no samples, so it
                // reports 0 and no fling is sent.
                ensureVelocityTracker();
                velocityTracker.computeCurrentVelocity(1000);
                float xVel = velocityTracker.getXVelocity();
                float yVel = velocityTracker.getYVelocity();
                Analytics.log(TAG, "onTouchEvent: " + xVel + ", " + yVel);
                // Only an upward flick, a negative y velocity, is passed on as a positive,
                // consumed fling.
                if (yVel < 0) {
                    dispatchNestedFling(xVel, -yVel, true);
                }
                recycleVelocityTracker();
                // A second finger going down keeps the nested scroll running; only up and cancel
                // stop it.
                if (actionMaskedMotionEvent != MotionEvent.ACTION_POINTER_DOWN) {
                    stopNestedScroll();
                }
                break;
            // Other actions, for example a secondary pointer going up, are dropped without
            // reaching RelativeLayout.
            default:
                vtev.recycle();
                return false;
        }

        vtev.recycle();
        // Release paths hand the shifted event to the inherited touch handling.
        return super.onTouchEvent(ev);
    }

    /**
     * Clears an existing tracker rather than obtaining a new one.
     */
    private void initVelocityTracker() {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        else
            velocityTracker.clear();
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
