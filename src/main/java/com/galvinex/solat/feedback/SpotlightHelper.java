/*
 * Highlights a view or a screen point with a spotlight over an activity. show builds one target
 * with a 22dp radius, using the given view as its overlay and a SpotlightListener whose callbacks
 * do nothing. It then starts a Spotlight with a semi-transparent black backdrop and a 240 ms
 * decelerating animation, which closes on a touch outside the target. Any other target type shows
 * nothing.
 */
package com.galvinex.solat.feedback;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.Spotlight;

import unnamed.DefaultConstructorMarker;
import unnamed.DisplayUtil;

public final class SpotlightHelper {

    private static final int STATE_ONE = 1;
    private static final int STATE_TWO = 2;
    private static final int STATE_THREE = 3;


    public static final SpotlightCompanion Companion = new SpotlightCompanion((DefaultConstructorMarker) null);


    public static final class SpotlightCompanion {

        private SpotlightCompanion() {
        }

        public SpotlightCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final void show(Activity activity, View view, Object target) {
            // A View target goes to setPoint(View) and a PointF to setPoint(PointF); any other
            // object returns without showing anything.
            boolean viewTarget = target instanceof View;
            // only a view or a point can be highlighted
            if (viewTarget || target instanceof PointF) {
                // dpToPx turns 22dp into pixels for the current display, so the circle keeps the
                // same physical size at any density.
                com.takusemba.spotlight.SimpleTarget.Builder builder = (com.takusemba.spotlight.SimpleTarget.Builder) ((com.takusemba.spotlight.SimpleTarget.Builder) new com.takusemba.spotlight.SimpleTarget.Builder(activity).setRadius(DisplayUtil.dpToPx((Context) activity, 22.0F))).setOverlay(view).setOnSpotlightStartedListener((OnTargetStateChangedListener) (new SpotlightListener()));
                if (viewTarget) {
                    builder.setPoint((View) target);
                } else {
                    builder.setPoint((PointF) target);
                }

                com.takusemba.spotlight.SimpleTarget spotlightTarget = builder.build();
                Spotlight.with(activity).setOverlayColor(Color.parseColor("#88000000")).setDuration(240L).setAnimation((TimeInterpolator) (new DecelerateInterpolator(2.0F))).setTargets(new com.takusemba.spotlight.SimpleTarget[]{spotlightTarget}).setClosedOnTouchedOutside(true).start();
            }
        }
    }
}
