// Stand-in for the Spotlight library (com.takusemba:spotlight, not served here): only the members this app calls.
package com.takusemba.spotlight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dims the activity with an overlay laid on its decor view and cuts a circle around each target in
 * turn. A touch moves to the next target (when closing on touch is on); after the last the overlay
 * fades out and is removed.
 */
public class Spotlight {
    private final WeakReference<Activity> activityRef;
    private int overlayColor = 0x88000000;
    private long duration = 300L;
    private TimeInterpolator interpolator = new DecelerateInterpolator(2f);
    private final List<SimpleTarget> targets = new ArrayList<>();
    private boolean closeOnTouch = true;

    private Spotlight(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setOverlayColor(int color) {
        this.overlayColor = color;
        return this;
    }

    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public Spotlight setTargets(SimpleTarget... targets) {
        this.targets.clear();
        this.targets.addAll(Arrays.asList(targets));
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean close) {
        this.closeOnTouch = close;
        return this;
    }

    public void start() {
        Activity activity = activityRef.get();
        if (activity == null || targets.isEmpty()) {
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final SpotlightView view = new SpotlightView(activity);
        decor.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration).setInterpolator(interpolator).setListener(null).start();
        // The first target is shown at once, while the fade-in is still running. The library
        // starts it only after the overlay has faded in.
        view.show(0);
    }

    private final class SpotlightView extends FrameLayout {
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int index = -1;
        private boolean closing;

        SpotlightView(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setClickable(true);
        }

        void show(int i) {
            if (index >= 0) {
                SimpleTarget previous = targets.get(index);
                if (previous.overlay != null) {
                    removeView(previous.overlay);
                }
                if (previous.listener != null) {
                    previous.listener.onEnded(previous);
                }
            }
            index = i;
            SimpleTarget target = targets.get(i);
            if (target.overlay != null) {
                if (target.overlay.getParent() instanceof ViewGroup) {
                    ((ViewGroup) target.overlay.getParent()).removeView(target.overlay);
                }
                addView(target.overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            invalidate();
            if (target.listener != null) {
                target.listener.onStarted(target);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(overlayColor);
            if (index >= 0) {
                SimpleTarget target = targets.get(index);
                int[] own = new int[2];
                getLocationInWindow(own);
                // The circle is cut at its full radius with no animation. The library grows it
                // open when a target starts and closes it again before the next one.
                canvas.drawCircle(target.point.x - own[0], target.point.y - own[1], target.radius, clearPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (closeOnTouch && event.getActionMasked() == MotionEvent.ACTION_UP && !closing) {
                if (index < targets.size() - 1) {
                    show(index + 1);
                } else {
                    close();
                }
            }
            return true;
        }

        private void close() {
            closing = true;
            animate().alpha(0f).setDuration(duration).setInterpolator(interpolator)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            SimpleTarget last = targets.get(index);
                            if (getParent() instanceof ViewGroup) {
                                ((ViewGroup) getParent()).removeView(SpotlightView.this);
                            }
                            if (last.listener != null) {
                                last.listener.onEnded(last);
                            }
                        }
                    }).start();
        }
    }
}
