package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Over-scroll along the x axis: the counterpart of VerticalOverScrollDecor for horizontal lists
 * and HorizontalScrollView.
 */
public class HorizontalOverScrollDecor extends AbstractOverScrollDecor {

    public HorizontalOverScrollDecor(ScrollAdapter scrollAdapter) {
        // Same distances as the vertical decor: forward 3, backward 1, release -2.
        this(scrollAdapter, 3, 1, -2);
    }

    public HorizontalOverScrollDecor(ScrollAdapter scrollAdapter, float forwardDistanceDp, float backwardDistanceDp, float releaseDistanceDp) {
        super(scrollAdapter, releaseDistanceDp, forwardDistanceDp, backwardDistanceDp);
    }

    @Override
    protected ScrollDetector createScrollDetector() {
        return new HorizontalScrollDetector();
    }

    @Override
    protected ViewProperty createViewProperty() {
        return new HorizontalViewProperty();
    }

    @Override
    protected void translateView(View view, float newOffset) {
        view.setTranslationX(newOffset);
    }

    @Override
    protected void translateViewOnTouch(View view, float newOffset, MotionEvent event) {
        view.setTranslationX(newOffset);
        // Shifts the event so its first pointer's x equals newOffset.
        event.offsetLocation(newOffset - event.getX(0), 0);
    }

    protected static class HorizontalViewProperty extends ViewProperty {
        public HorizontalViewProperty() {
            property = View.TRANSLATION_X;
        }

        @Override
        protected void readFromView(View view) {
            offset = view.getTranslationX();
            size = view.getWidth();
        }
    }

    protected static class HorizontalScrollDetector extends ScrollDetector {
        @Override
        public boolean detectScroll(View view, MotionEvent event) {
            // Needs at least one historical sample to measure a delta.
            if (event.getHistorySize() == 0)
                return false;

            float delta = event.getX(0) - event.getHistoricalX(0, 0);
            float axisDelta = Math.abs(event.getY(0) - event.getHistoricalY(0, 0));
            // Mostly vertical moves are rejected; a tie counts as horizontal.
            if (axisDelta > Math.abs(delta))
                return false;

            offset = view.getTranslationX();
            this.delta = delta;
            // Forward means the finger moves right (towards the start edge).
            isForward = delta > 0;
            return true;
        }
    }
}
