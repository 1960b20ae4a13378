// Stand-in for the Spotlight library (com.takusemba:spotlight, not served here): only the members this app calls.
package com.takusemba.spotlight;

import android.app.Activity;
import android.graphics.PointF;
import android.view.View;

/** One highlighted spot: a circle of the given radius around a point, plus a view drawn over the overlay. */
public class SimpleTarget {
    final PointF point;
    final float radius;
    final View overlay;
    final OnTargetStateChangedListener<SimpleTarget> listener;

    private SimpleTarget(PointF point, float radius, View overlay, OnTargetStateChangedListener<SimpleTarget> listener) {
        this.point = point;
        this.radius = radius;
        this.overlay = overlay;
        this.listener = listener;
    }

    public static class Builder {
        private final Activity activity;
        private PointF point;
        private View pointView;
        private float radius = 100f;
        private View overlay;
        private OnTargetStateChangedListener<SimpleTarget> listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        /** The view laid over the dimmed screen (e.g. an explanation). */
        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        @SuppressWarnings("unchecked")
        public Builder setOnSpotlightStartedListener(OnTargetStateChangedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Centre of the spot: the centre of the view on screen, measured when the spotlight shows it. */
        public Builder setPoint(View view) {
            this.pointView = view;
            this.point = null;
            return this;
        }

        public Builder setPoint(PointF point) {
            this.point = new PointF(point.x, point.y);
            this.pointView = null;
            return this;
        }

        public Builder setPoint(float x, float y) {
            return setPoint(new PointF(x, y));
        }

        public SimpleTarget build() {
            PointF p = point;
            if (p == null && pointView != null) {
                int[] location = new int[2];
                pointView.getLocationInWindow(location);
                p = new PointF(location[0] + pointView.getWidth() / 2f, location[1] + pointView.getHeight() / 2f);
            }
            if (p == null) {
                p = new PointF(0f, 0f);
            }
            return new SimpleTarget(p, radius, overlay, listener);
        }
    }
}
