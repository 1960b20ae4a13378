/*
 * Scroll view that acts as a nested-scrolling child. Each nested-scrolling call goes to a
 * NestedScrollingChildHelper, and onTouchEvent offers every vertical drag to the nested-scrolling
 * parent before and after its own share. Touch state carries across events: lastTouchY holds the
 * previous touch y, and nestedOffsetY holds the total window shift the parent has reported. A
 * VelocityTracker lives from a down, or from the first move that has no tracker, until up, cancel
 * or a second pointer. On release, an upward flick is reported to the parent as a nested fling,
 * and many steps are logged through Analytics.
 */
package galvinex.com.news.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ScrollView;

import unnamed.Analytics;

public class CustomNestedScrollView extends ScrollView implements NestedScrollingChild {

    public static final String TAG = CustomNestedScrollView.class.getSimpleName();

    /**
     * Created in the constructor; every nested-scrolling override dereferences it.
     */
    private NestedScrollingChildHelper childHelper;
    /**
     * Reused output array: index 1 receives how far the parent moved this view in the window
     * during a dispatch.
     */
    private final int[] scrollOffset = new int[2];
    /**
     * Index 1 receives the vertical pixels the parent consumed in pre-scroll. It is reset to 0
     * before each dispatch.
     */
    private final int[] scrollConsumed = new int[2];
    /**
     * Sum of the parent's window shifts during one gesture, reset on down. Each incoming event is
     * offset by it so coordinates stay in one frame.
     */
    private int nestedOffsetY;
    /**
     * Y of the previous event, corrected for parent shifts, used to compute each move's delta.
     */
    private int lastTouchY;
    /**
     * Null between gestures; onTouchEvent obtains and recycles it.
     */
    private VelocityTracker velocityTracker = null;

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChildHelper();
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Installs the helper and enables nested scrolling, so a parent can take part from the first
     * gesture.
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
        Analytics.log(TAG, "dispatchNestedScroll: " + dyConsumed + ", " + dyUnconsumed);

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

        // Unshifted copy of the event. Only offsets found during this event are applied to it, and
        // it goes to super on a plain move; every path recycles it.
        final MotionEvent vtev = MotionEvent.obtain(ev);
        final int actionMaskedMotionEvent = MotionEventCompat.getActionMasked(ev);

        // A new gesture clears the accumulated offset before it is applied below.
        if (actionMaskedMotionEvent == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        // Read before the offset is applied, so lastTouchY and dy use the event's own coordinates.
        int eventToTouchedPoint = (int) ev.getY();
        // From here on, the tracker and the super calls on down, tracking start and release see
        // this shifted event.
        ev.offsetLocation(0, nestedOffsetY);

        switch (actionMaskedMotionEvent & MotionEvent.ACTION_MASK) {
            // Starts a fresh tracker, records the baseline y and asks a parent to join vertical
            // nested scrolling.
            case MotionEvent.ACTION_DOWN:
                initVelocityTracker();
                velocityTracker.addMovement(ev);
                lastTouchY = eventToTouchedPoint;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                vtev.recycle();
                return super.onTouchEvent(ev);

            case MotionEvent.ACTION_MOVE:
                // no tracker yet: start tracking from this event
                if (beginTouchTracking(ev)) {
                    // Once tracking starts, this move is handled like a down: the baseline is set,
                    // nested scrolling is started and the event is passed to super.
                    lastTouchY = eventToTouchedPoint;
                    startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                    vtev.recycle();
                    return super.onTouchEvent(ev);
                }

                velocityTracker.addMovement(ev);
                // A positive dy means the finger moved up. For example, last 500 and now 470 gives
                // dy 30.
                int dy = lastTouchY - eventToTouchedPoint;

                // Cleared so the check after the dispatches reads 0 when the parent consumes
                // nothing.
                scrollConsumed[1] = 0;
                // The parent may take part of dy first. For example, dy 30 with 10 consumed leaves
                // 20 for this view, and the parent's window shift is folded into the copy and the
                // running offset.
                if (dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset)) {
                    Log.d(TAG, "dispatchNestedPreScroll -> " + scrollConsumed[1]);
                    dy -= scrollConsumed[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }

                // Computes consumption without scrolling, with the new position clamped at 0. For
                // example, scrollY 15 and dy -40 gives consumed -15 and unconsumed -25 for the
                // parent.
                final int oldY = getScrollY();
                // The next baseline removes the parent's window shift, so that shift is not
                // counted as finger movement.
                lastTouchY = eventToTouchedPoint - scrollOffset[1];
                final int newScrollY = Math.max(0, oldY + dy);
                final int dyConsumed = newScrollY - oldY;
                final int dyUnconsumed = dy - dyConsumed;

                // Reports what this view took and what is left over. If the parent moves the view,
                // the baseline, the copy and the running offset are corrected by the same shift.
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
                    Log.d(TAG, "dispatchNestedScroll -> " + scrollOffset[1]);
                    lastTouchY -= scrollOffset[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                // ScrollView scrolls itself only when the parent neither consumed nor moved
                // anything; otherwise the move is swallowed and false is returned.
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
                // The tracker is null if this gesture saw no down or move. Units of 1000 give
                // velocity in pixels per second.
                if (velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float xVel = velocityTracker.getXVelocity();
                    float yVel = velocityTracker.getYVelocity();
                    Analytics.log(TAG, "on touch up or cancel: " + xVel + ", " + yVel);
                    // Only a negative y velocity, an upward finger flick, is reported. Its sign is
                    // flipped to positive and the fling is marked as consumed.
                    if (yVel < 0) {
                        dispatchNestedFling(xVel, -yVel, true);
                    }
                }
                // Released on every release path, so the next gesture's down or first move obtains
                // a new tracker.
                recycleVelocityTracker();
                break;
            // Other actions, such as a non-primary pointer going up, are dropped without reaching
            // ScrollView.
            default:
                vtev.recycle();
                return false;
        }

        // Release paths end here, handing the shifted event to ScrollView so it can finish its own
        // scroll or fling.
        vtev.recycle();
        return super.onTouchEvent(ev);
    }

    /**
     * Reuses a tracker left from an earlier gesture by clearing it rather than obtaining another.
     */
    private void initVelocityTracker() {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        else
            velocityTracker.clear();
    }

    /**
     * Returns true only when no tracker exists, that is, when a move arrives without a down seen
     * by this view. In that case it obtains a tracker, relabels the event as ACTION_SCROLL before
     * recording it, clears the running offset and stops any nested scroll, which the caller then
     * restarts. The relabeled event is also what super.onTouchEvent receives.
     */
    private boolean beginTouchTracking(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
            ev.setAction(MotionEvent.ACTION_SCROLL);
            nestedOffsetY = 0;
            ev.offsetLocation(0, 0);
            velocityTracker.addMovement(ev);
            stopNestedScroll();

            return true;
        }

        return false;
    }

    /**
     * Set to null after recycling so later events can tell that no gesture is being tracked.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
