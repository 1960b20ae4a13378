// Stand-in for the Fragmentation swipeback library (me.yokeyword:fragmentation-swipeback, not served here): only the members this app calls.
package me.yokeyword.fragmentation_swipeback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/** A SupportFragment whose view can be dragged away from the left edge to pop it. */
public class SwipeBackFragment extends SupportFragment {

    /** Wraps the fragment's view in a layout that pops the fragment on a swipe from the left edge. */
    public View attachToSwipeBack(View view) {
        if (view == null) {
            return null;
        }
        SwipeBackLayout layout = new SwipeBackLayout(view.getContext(), this);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        layout.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (lp != null) {
            layout.setLayoutParams(lp);
        }
        return layout;
    }

    /** View of the fragment below this one in the same container (hidden while this one is on top), or null. */
    private View viewBelow() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return null;
        }
        List<Fragment> fragments = fm.getFragments();
        int i = fragments.indexOf(this);
        for (i = i - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded() && f.getId() == getId()) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Unlike the library's SwipeBackLayout, which drags with a ViewDragHelper, draws a shadow and
     * scrim behind the page and also closes on a rightward fling, this class moves the view by
     * hand, draws neither, and closes only when the view is released more than 30 percent of its
     * width to the right.
     */
    private static final class SwipeBackLayout extends FrameLayout {
        private static final int EDGE_DP = 20;
        private static final float CLOSE_FRACTION = 0.3f;

        private final SwipeBackFragment fragment;
        private final int edge;
        private final int touchSlop;
        private boolean tracking;
        private boolean dragging;
        private float downX;
        private float downY;
        /** The covered fragment's view, shown while dragging so it appears behind this one. */
        private View below;
        private int belowVisibility;

        SwipeBackLayout(Context context, SwipeBackFragment fragment) {
            super(context);
            this.fragment = fragment;
            this.edge = (int) (EDGE_DP * context.getResources().getDisplayMetrics().density);
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        private View content() {
            return getChildCount() > 0 ? getChildAt(0) : null;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    // Only a touch within 20dp of the left edge can start a drag here, while the
                    // library can also be set to swipe from the right edge or both edges.
                    tracking = downX <= edge;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (tracking && !dragging) {
                        float dx = ev.getX() - downX;
                        float dy = ev.getY() - downY;
                        if (dx > touchSlop && dx > Math.abs(dy)) {
                            startDrag();
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    break;
                default:
                    tracking = false;
                    break;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            View content = content();
            if (content == null) {
                return false;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    tracking = downX <= edge;
                    return tracking;
                case MotionEvent.ACTION_MOVE:
                    if (tracking) {
                        float dx = ev.getX() - downX;
                        if (!dragging && dx > touchSlop) {
                            startDrag();
                        }
                        if (dragging) {
                            content.setTranslationX(Math.max(0f, dx));
                        }
                    }
                    return tracking;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        settle(content, ev.getActionMasked() == MotionEvent.ACTION_UP
                                && content.getTranslationX() > getWidth() * CLOSE_FRACTION);
                    }
                    tracking = false;
                    dragging = false;
                    return true;
                default:
                    return tracking;
            }
        }

        private void startDrag() {
            dragging = true;
            below = fragment.viewBelow();
            if (below != null) {
                belowVisibility = below.getVisibility();
                below.setVisibility(View.VISIBLE);
            }
        }

        private void settle(final View content, final boolean close) {
            content.animate()
                    .translationX(close ? getWidth() : 0f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            content.animate().setListener(null);
                            if (close && fragment.isAdded()) {
                                fragment.popForSwipeBack();
                            } else if (below != null) {
                                below.setVisibility(belowVisibility);
                            }
                            below = null;
                        }
                    })
                    .start();
        }
    }
}
