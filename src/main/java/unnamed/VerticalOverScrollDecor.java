/*
 * Vertical form of the over-scroll decor, working on translationY. Its detector accepts moves that
 * are at least as vertical as they are horizontal, treats a downward finger movement as forward,
 * and uses the view height as the size for return timing.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public class VerticalOverScrollDecor extends AbstractOverScrollDecor {

    public VerticalOverScrollDecor(ScrollAdapter scrollAdapter) {
        // Defaults are forward 3, backward 1 and release -2; the super constructor takes the
        // release value first.
        this(scrollAdapter, 3, 1, -2);
    }

    public VerticalOverScrollDecor(ScrollAdapter scrollAdapter, float forwardDistanceDp, float backwardDistanceDp, float releaseDistanceDp) {
        super(scrollAdapter, releaseDistanceDp, forwardDistanceDp, backwardDistanceDp);
    }

    @Override
    protected ScrollDetector createScrollDetector() {
        return new VerticalScrollDetector();
    }

    @Override
    protected ViewProperty createViewProperty() {
        return new VerticalViewProperty();
    }

    @Override
    protected void translateView(View view, float newOffset) {
        view.setTranslationY(newOffset);
    }

    @Override
    protected void translateViewOnTouch(View view, float newOffset, MotionEvent event) {
        view.setTranslationY(newOffset);
        // Shifts the event so its first pointer's y equals the new offset.
        event.offsetLocation(0, newOffset - event.getY(0));
    }

    protected static class VerticalViewProperty extends ViewProperty {
        public VerticalViewProperty() {
            // View.TRANSLATION_Y is the property the release animators drive.
            property = View.TRANSLATION_Y;
        }

        @Override
        protected void readFromView(View view) {
            offset = view.getTranslationY();
            size = view.getHeight();
        }
    }

    protected static class VerticalScrollDetector extends ScrollDetector {
        @Override
        public boolean detectScroll(View view, MotionEvent event) {
            // A move with no historical samples has nothing to compare against and is not treated
            // as a scroll.
            if (event.getHistorySize() == 0)
                return false;

            // Compares the current position with the oldest historical sample in this event.
            float historical = event.getHistoricalY(0, 0);
            float delta = event.getY(0) - historical;
            float axisDelta = Math.abs(event.getX(0) - event.getHistoricalX(0, 0));
            // Mostly horizontal moves are rejected; equal movement on both axes, including none at
            // all, still counts as vertical.
            if (axisDelta > Math.abs(delta))
                return false;

            offset = view.getTranslationY();
            this.delta = delta;
            // A finger moving down is forward; zero movement yields delta 0 and counts as
            // backward.
            isForward = delta > 0;
            return true;
        }
    }
}
