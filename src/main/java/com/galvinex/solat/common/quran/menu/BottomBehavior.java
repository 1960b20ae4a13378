/*
 * Moves the child vertically as nested content scrolls, keeping a running offset between minus and
 * plus the action bar height. Each pre-scroll adds its dy to the offset and applies it as the
 * child's translation. A fling snaps the child straight to one limit with no animation: a positive
 * velocity goes to plus the height, anything else to minus the height. The animating flag, set by
 * a fling and cleared by a runnable posted to the handler, makes scroll and fling events ignored
 * until the handler runs that runnable.
 */
package com.galvinex.solat.common.quran.menu;

import android.content.Context;
import android.os.Handler;
import android.support.design.R;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Moves the child along with nested scrolling: a downward fling hides it, an upward one shows it.
 */
public class BottomBehavior extends CoordinatorLayout.Behavior<View> {

	/**
	 * Travel limit in pixels; getDimension returns a float and the cast drops the fraction.
	 */
	private int actionBarHeight;

	private boolean childLaidOut = false;
	/**
	 * Last translation applied, always within minus to plus actionBarHeight.
	 */
	private int currentOffset = 0;
	private boolean animating = false;

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the behavior, so the
	 * reset runnables run there.
	 */
	private Handler handler = new Handler();

	public BottomBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
		actionBarHeight = (int) context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
	}

	@Override
	public void onAttachedToLayoutParams(CoordinatorLayout.LayoutParams p) {
		super.onAttachedToLayoutParams(p);
		Log.d("Bottom", "onAttachedToLayoutParams: ");
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
		Log.d("Bottom", "onDependentViewChanged: ");
		return super.onDependentViewChanged(parent, child, dependency);
	}

	@Override
	public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
		Log.d("Bottom", "2onLayoutChild: " + child.getTranslationY());
		// Only the first layout sets the starting offset; later layouts keep whatever translation
		// scrolling has set.
		if (!childLaidOut) {
			childLaidOut = true;
			currentOffset = -actionBarHeight;
			child.setTranslationY(-actionBarHeight);
		}
		return super.onLayoutChild(parent, child, layoutDirection);
	}

	@Override
	public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child,
									View target, float velocityX, float velocityY) {
		if (animating) {
			return false;
		}
		Log.d("Bottom", "onNestedPreFling: " + currentOffset);
		ViewPropertyAnimator animate = child.animate();
		// A zero duration makes the translation below take effect at once rather than sliding.
		animate.setDuration(0);
		if (velocityY > 0) {
			// Already at the hidden limit, so no flag is set and nothing moves.
			if (currentOffset == actionBarHeight) {
				return false;
			}
			animating = true;
			// The zero delay still defers the reset until this handler next processes its queue,
			// so events delivered before then are ignored.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					animating = false;
				}
			}, 0);
			Log.d("Bottom", "hiding: ");
			currentOffset = actionBarHeight;
			animate.translationY(actionBarHeight);
		} else {
			if (currentOffset == -actionBarHeight) {
				return false;
			}
			animating = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					animating = false;
				}
			}, 0);
			Log.d("Bottom", "showing: ");
			currentOffset = -actionBarHeight;
			animate.translationY(-actionBarHeight);
		}
		// Returns false in every branch, so the target view still runs its own fling.
		return false;
	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child,
								  View target, int dx, int dy, int[] consumed) {
		Log.d("Bottom", "onNestedPreScroll: " + animating + ", " + currentOffset);
		if (animating) {
			return;
		}
		if (dy < 0) {
			if (currentOffset == -actionBarHeight) return;
			// With a height of 56, an offset of 40 and dy of -30, this gives max(-56, 10) = 10.
			currentOffset = Math.max(-actionBarHeight, currentOffset + dy);
		} else {
			if (currentOffset == actionBarHeight) return;
			// With a height of 56, an offset of 40 and dy of 30, this gives min(56, 70) = 56.
			currentOffset = Math.min(actionBarHeight, currentOffset + dy);
		}
		// No scroll is reported as consumed, so the target still scrolls by the full dy.
		child.setTranslationY(currentOffset);
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
									   View directTargetChild, View target, int nestedScrollAxes) {
		// Accepts nested scrolls on either axis from any target.
		return true;
	}
}
