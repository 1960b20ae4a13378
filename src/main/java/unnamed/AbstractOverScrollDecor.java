/*
 * Turns drags past a scrolling view's edge into an over-scroll effect that moves the view itself
 * and then animates it back. onTouch passes move, up and cancel events to the current state:
 * IdleState, MoveState or ReleaseAnimator. Each switch goes through changeState, which calls the
 * new state's onEnter with the previous state. IdleState writes touchState when a drag begins,
 * MoveState reads it and writes velocity, and ReleaseAnimator reads both when it builds its
 * animation. Subclasses supply the axis-specific ViewProperty, ScrollDetector and translation
 * methods.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public abstract class AbstractOverScrollDecor implements View.OnTouchListener, OverScrollDecor {

    /**
     * Supplies the decorated view and the two edge checks that IdleState uses to decide whether a
     * drag starts an over-scroll.
     */
    protected final ScrollAdapter scrollAdapter;

    /**
     * Written by IdleState when an over-scroll starts and read by MoveState and ReleaseAnimator
     * until the gesture ends.
     */
    protected final TouchState touchState = new TouchState();

    /**
     * The three states are built once in the constructor and reused for every gesture.
     */
    protected final ReleaseAnimator releaseState;
    protected final MoveState moveState;
    protected final IdleState idleState;

    /**
     * Starts as idleState; in this class only the constructor and changeState assign it.
     */
    protected OverScrollState currentState;
    /**
     * Both listeners start as no-op objects so the states can call them without null checks;
     * setOverScrollUpdateListener swaps a null argument for a no-op.
     */
    protected OverScrollStateListener stateListener = new OverScrollListeners.NoOpStateListener();
    protected OverScrollUpdateListener updateListener = new OverScrollListeners.NoOpUpdateListener();

    /**
     * Offset change per millisecond from the latest move that had a nonzero time span, written by
     * MoveState.onMove and read by ReleaseAnimator to decide whether to overshoot before
     * returning.
     */
    protected float velocity;

    /**
     * The release distance comes first here, so subclasses that take it last must reorder it when
     * calling super.
     */
    public AbstractOverScrollDecor(ScrollAdapter adapter, float releaseDistanceDp, float forwardDistanceDp, float backwardDistanceDp) {

        scrollAdapter = adapter;

        // ReleaseAnimator calls createViewProperty, and the MoveState and IdleState field
        // initializers call createScrollDetector, while the subclass constructor body has not yet
        // run, so those factory methods must not depend on subclass fields.
        releaseState = new ReleaseAnimator(releaseDistanceDp);
        moveState = new MoveState(forwardDistanceDp, backwardDistanceDp);
        idleState = new IdleState();

        currentState = idleState;

        initView();
    }

    protected abstract ViewProperty createViewProperty();


    protected abstract ScrollDetector createScrollDetector();

    protected abstract void translateView(View view, float newOffset);

    protected abstract void translateViewOnTouch(View view, float newOffset, MotionEvent event);


    /**
     * Only move, up and cancel reach the states; down and other actions return false so the view
     * handles them itself. When a state returns true the event is consumed and the view does not
     * scroll itself for it.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                Log.d("OverScrollDecor", "handleMoveTouchEvent: I'm in 0");
                return currentState.onMove(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return currentState.onUp(event);
            default:
                return false;
        }
    }

    @Override
    public void setOverScrollUpdateListener(OverScrollUpdateListener listener) {
        updateListener = listener == null ? new OverScrollListeners.NoOpUpdateListener() : listener;
    }

    public View getView() {
        return scrollAdapter.getView();
    }

    /**
     * The new state is made current before onEnter runs, and the old one is passed along so
     * listeners receive the old and the new state ids.
     */
    protected void changeState(OverScrollState newState) {
        OverScrollState previousState = currentState;
        currentState = newState;
        currentState.onEnter(previousState);
    }

    protected void initView() {
        View view = this.getView();
        view.setOnTouchListener(this);
        // Turns off the platform's own edge effect so only this translation shows at the edges.
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Ids reported to the listeners are 0 for idle, 1 or 2 for moving (by start direction) and 3
     * for release.
     */
    protected interface OverScrollState {
        void onEnter(OverScrollState previousState);

        int getStateId();

        boolean onMove(MotionEvent event);

        boolean onUp(MotionEvent event);
    }

    /**
     * Runs the release animation and reports each animated offset; when the animation ends it
     * returns the decor to idle.
     */
    protected class ReleaseAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, OverScrollState {
        protected final ViewProperty viewProperty;

        protected final float releaseDistance;
        protected final float releaseScale;

        protected final Interpolator interpolator;

        public ReleaseAnimator(float releaseDistanceDp) {
            releaseDistance = releaseDistanceDp;
            // Twice the release distance, used as the divisor of the squared velocity when
            // computing the overshoot target.
            releaseScale = releaseDistanceDp * 2;
            interpolator = new DecelerateInterpolator();
            viewProperty = createViewProperty();
        }

        @Override
        public int getStateId() {
            return 3;
        }

        @Override
        public void onEnter(OverScrollState previousState) {
            // Listeners hear about the switch before the animation starts.
            stateListener.onOverScrollStateChange(AbstractOverScrollDecor.this, previousState.getStateId(), getStateId());
            Animator animator = createReleaseAnimator();
            // The listener goes on the outer animator, so for the sequential set onAnimationEnd
            // fires once, after both parts.
            animator.addListener(this);
            animator.start();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The children are built with ObjectAnimator.ofFloat, so the animated value is a Float
            // holding the view's current offset.
            float value = (float) animation.getAnimatedValue();
            updateListener.onOverScrollUpdate(AbstractOverScrollDecor.this, 3, value);
        }

        @Override
        public boolean onMove(MotionEvent event) {
            // Moves and releases during the animation are consumed, so they neither scroll the
            // view nor start a new over-scroll.
            return true;
        }

        @Override
        public boolean onUp(MotionEvent event) {
            return true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            changeState(idleState);
        }

        protected Animator createReleaseAnimator() {
            View view = scrollAdapter.getView();

            // Refreshes offset and size from the view's current translation before they are used
            // below.
            viewProperty.readFromView(view);

            // With no velocity, or velocity pointing against the drag's start direction, the view
            // goes straight back; otherwise it first overshoots and then returns.
            if (velocity == 0
                    || velocity < 0 && touchState.startedForward
                    || velocity > 0 && !touchState.startedForward)
                return createReturnAnimator(viewProperty.offset);

            // Example with the vertical defaults, release distance -2: velocity 4 gives 4 / 2 = 2
            // ms; a negative result is clamped to 0.
            float duration = -velocity / releaseDistance;
            if (duration < 0)
                duration = 0;


            // With release scale -4 and velocity 4 this is offset + (-16) / (-4) = offset + 4.
            float targetOffset = viewProperty.offset + (-velocity * velocity) / releaseScale;
            Animator animator1 = createDurationAnimator(view, (int) duration, targetOffset);
            Animator animator2 = createReturnAnimator(targetOffset);

            AnimatorSet animatorSet = new AnimatorSet();
            // The overshoot runs first, then the return animation starts from its end value.
            animatorSet.playSequentially(animator1, animator2);
            return animatorSet;
        }

        @Override
        public void onAnimationStart(Animator animator) { }

        @Override
        public void onAnimationCancel(Animator animator) { }

        @Override
        public void onAnimationRepeat(Animator animator) { }

        protected ObjectAnimator createDurationAnimator(View view, int duration, float targetOffset) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, viewProperty.property, targetOffset);
            animator.setDuration(duration);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(this);
            return animator;
        }

        protected ObjectAnimator createReturnAnimator(float currentOffset) {
            View view = scrollAdapter.getView();
            float dragValue = Math.abs(currentOffset);
            // Duration is proportional to the share of the view size being travelled: offset 150
            // on a 600 px view gives 800 * 0.25 = 200 ms, offset 300 gives 400 ms. The 200 ms
            // floor covers short distances.
            int duration = (int) (800 * (dragValue / viewProperty.size));

            // The return target is the offset recorded when the over-scroll started, not zero.
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, viewProperty.property, touchState.startOffset);
            animator.setDuration(Math.max(duration, 200));
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(this);
            return animator;
        }
    }

    /**
     * Active while the finger drags the view past the edge; translates the view and records
     * velocity until the drag returns to the start offset or ends.
     */
    protected class MoveState implements OverScrollState {
        protected final float forwardDistance;
        protected final float backwardDistance;

        /**
         * This state uses its own detector, separate from IdleState's, so it runs detection again
         * on the event IdleState passes on.
         */
        final ScrollDetector detector = createScrollDetector();
        int direction;

        public MoveState(float forwardDistanceDp, float backwardDistanceDp) {
            forwardDistance = forwardDistanceDp;
            backwardDistance = backwardDistanceDp;
        }

        @Override
        public int getStateId() {
            return direction;
        }

        @Override
        public void onEnter(OverScrollState previousState) {
            // 1 when the over-scroll started forward, 2 when it started backward; getStateId
            // reports this value.
            direction = touchState.startedForward ? 1 : 2;
            stateListener.onOverScrollStateChange(AbstractOverScrollDecor.this, previousState.getStateId(), getStateId());
        }

        @Override
        public boolean onMove(MotionEvent event) {
            Log.d("OverScrollDecor", "handleMoveTouchEvent: I'm in");
            // A different first pointer means the tracked finger is gone, so the view is released
            // instead of following the new pointer.
            if (touchState.pointerId != event.getPointerId(0)) {
                changeState(releaseState);
                return true;
            }

            View view = scrollAdapter.getView();
            // Events the detector rejects are still consumed so the view does not scroll in the
            // middle of an over-scroll.
            if (!detector.detectScroll(view, event))
                return true;

            // Drags away from the start direction and back use different divisors. With the
            // vertical defaults (forward 3, backward 1), after a forward start a forward delta of
            // 30 px moves the view 10, a backward delta of -30 moves it -30.
            float offsetDelta = detector.delta / (detector.isForward == touchState.startedForward ? forwardDistance : backwardDistance);
            float newOffset = detector.offset + offsetDelta;
            Log.d("OverScrollDecor", "handleMoveTouchEvent: " + offsetDelta + ", " + newOffset);
            // Crossing back over the start offset against the start direction snaps the view
            // there, reports offset 0 and returns to idle, so the view never overshoots to the
            // other side while being dragged.
            if ((touchState.startedForward && !detector.isForward && newOffset <= touchState.startOffset)
                    || (!touchState.startedForward && detector.isForward && newOffset >= touchState.startOffset)) {
                // the scroll returned to the starting position, so put the view back there
                // and return to idle
                Log.d("OverScrollDecor", "handleMoveTouchEvent: translate View");
                translateViewOnTouch(view, touchState.startOffset, event);
                updateListener.onOverScrollUpdate(AbstractOverScrollDecor.this, direction, 0);
                changeState(idleState);
                return true;
            }

            // Stops ancestors from intercepting the rest of the gesture while the view is being
            // over-scrolled.
            if (view.getParent() != null)
                view.getParent().requestDisallowInterceptTouchEvent(true);

            // Measured against the oldest historical sample, which exists because detectScroll
            // returned true only with history present; a zero time span keeps the previous
            // velocity rather than dividing by zero. Example: offsetDelta 10 over 16 ms gives
            // 0.625.
            long eventTimeDelta = event.getEventTime() - event.getHistoricalEventTime(0);
            if (eventTimeDelta > 0)
                velocity = offsetDelta / eventTimeDelta;

            translateView(view, newOffset);
            updateListener.onOverScrollUpdate(AbstractOverScrollDecor.this, direction, newOffset);

            return true;
        }

        @Override
        public boolean onUp(MotionEvent event) {
            // Returning false lets the view also process the up or cancel event while the release
            // animation starts.
            changeState(releaseState);
            return false;
        }
    }

    /**
     * Waits for a drag that pushes the view past a reported edge and then hands control to
     * MoveState.
     */
    protected class IdleState implements OverScrollState {
        final ScrollDetector detector = createScrollDetector();

        @Override
        public void onEnter(OverScrollState previousState) {
            stateListener.onOverScrollStateChange(AbstractOverScrollDecor.this, previousState.getStateId(), getStateId());
        }

        @Override
        public int getStateId() {
            return 0;
        }

        @Override
        public boolean onMove(MotionEvent event) {
            Log.d("OverScrollDecor", "handleMoveTouchEvent: I'm in 1");

            View view = scrollAdapter.getView();
            // Without a detected scroll the event is left to the view, which keeps scrolling
            // normally.
            if (!detector.detectScroll(view, event))
                return false;

            Log.d("OverScrollDecor", "booleans: " + scrollAdapter.canScrollForward() + ", " + detector.isForward);
            // Proceeds only when canScrollBackward is true and the drag is forward, or
            // canScrollForward is true and the drag is backward. With RecyclerScrollAdapter in
            // vertical mode that is: at the top with the finger moving down, or at the bottom with
            // the finger moving up.
            if ((!scrollAdapter.canScrollBackward() || !detector.isForward) &&
                    (!scrollAdapter.canScrollForward() || detector.isForward))
                return false;

            Log.d("OverScrollDecor", "handleMoveTouchEvent: started");
            // Records the tracked pointer, the rest offset and the start direction before entering
            // MoveState, whose onEnter reads startedForward.
            touchState.pointerId = event.getPointerId(0);
            touchState.startOffset = detector.offset;
            touchState.startedForward = detector.isForward;

            changeState(moveState);
            // The same event is processed at once by MoveState, so the first movement already
            // translates the view.
            return moveState.onMove(event);
        }

        @Override
        public boolean onUp(MotionEvent event) {
            return false;
        }
    }

    /**
     * Per-gesture data shared between the states; its fields are overwritten each time IdleState
     * starts an over-scroll.
     */
    protected static class TouchState {
        protected int pointerId;
        protected float startOffset;
        protected boolean startedForward;
    }

    /**
     * The animated view property together with the current offset and view size, valid after
     * readFromView.
     */
    protected static abstract class ViewProperty {
        public Property<View, Float> property;

        public float offset;
        public float size;

        protected abstract void readFromView(View view);
    }

    /**
     * Results of the latest detectScroll call; offset, delta and isForward are set only when it
     * returns true.
     */
    protected static abstract class ScrollDetector {
        public float offset;
        public float delta;
        public boolean isForward;

        protected abstract boolean detectScroll(View view, MotionEvent event);
    }
}
