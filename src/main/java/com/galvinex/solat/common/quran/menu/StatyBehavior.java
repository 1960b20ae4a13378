/*
 * Keeps the child's offset between minus the action bar height and zero, starting at minus the
 * height. Positive dy moves it toward zero and negative dy moves it back. With a height of 56 and
 * an offset of -56, dy 20 gives min(0, -36) = -36, and dy -30 then gives max(-56, -66) = -56.
 */
package com.galvinex.solat.common.quran.menu;

import android.content.Context;
import android.support.design.R;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Keeps the child's offset between minus the action bar height and zero while content scrolls vertically.
 */
public class StatyBehavior extends CoordinatorLayout.Behavior<View> {

	/**
	 * Lower bound of the offset, with the fraction dropped from the dimension.
	 */
	private int headerHeight;

	private boolean childLaidOut = false;
	private int currentOffset = 0;

	public StatyBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = (int) context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
	}


	@Override
	public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
		Log.d("QuickReturn", "2onLayoutChild: " + child.getTranslationY());
		// Applies the starting offset once, so later layouts do not reset the scrolled position.
		if (!childLaidOut) {
			childLaidOut = true;
			currentOffset = -headerHeight;
			child.setTranslationY(-headerHeight);
		}
		return super.onLayoutChild(parent, child, layoutDirection);
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
									   View directTargetChild, View target,
									   int nestedScrollAxes) {
		// Horizontal-only nested scrolls are refused, so none of the callbacks below run for them.
		return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
	}

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
							   int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		// Adds no behavior of its own; only the pre-scroll callback moves the child.
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
	}

	@Override
	public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child,
									View target, float velocityX, float velocityY) {
		Log.d("QuickReturn", "onNestedPreFling: " + velocityY);
		// Reapplies the last clamped offset without changing it, then defers to the default fling
		// handling.
		child.setTranslationY(currentOffset);
		return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child,
								  View target, int dx, int dy, int[] consumed) {
		// This handler sets no consumed values, so the target still scrolls by the full dy.
		if (dy < 0) {
			currentOffset = Math.max(-headerHeight, currentOffset + dy);
		} else {
			currentOffset = Math.min(0, currentOffset + dy);
		}
		child.setTranslationY(currentOffset);
		Log.d("QuickReturn", "onNestedPreScroll: " + currentOffset);
	}
}
