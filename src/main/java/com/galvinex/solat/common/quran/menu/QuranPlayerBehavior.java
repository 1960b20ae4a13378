/*
 * Slides the player down off the screen as content scrolls and back up as it scrolls the other
 * way. The offset starts at minus the action bar height and stays between that value and the
 * child's height. Reaching the child's height by scrolling posts an EmptyMenuItem on the default
 * EventBus. A downward fling animates over 400 ms to the child's height and posts an EmptyMenuItem
 * when the animation ends; any other fling animates back to minus the header height. There is no
 * animating flag, so scroll events during a fling still set the translation directly.
 */
package com.galvinex.solat.common.quran.menu;

import android.animation.Animator;
import android.content.Context;
import android.support.design.R;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;

import org.greenrobot.eventbus.EventBus;

/**
 * Slides the player out with nested scrolling and posts an {@link EmptyMenuItem} once it is fully hidden.
 */
public class QuranPlayerBehavior extends CoordinatorLayout.Behavior<View> {

	private int headerHeight;

	private boolean childLaidOut = false;
	private int currentOffset = 0;

	public QuranPlayerBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Uses the support library's default action bar height, truncated to whole pixels.
		headerHeight = (int) context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
	}

	@Override
	public void onAttachedToLayoutParams(CoordinatorLayout.LayoutParams p) {
		super.onAttachedToLayoutParams(p);
		Log.d("PlayerBehavior", "onAttachedToLayoutParams: ");
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
		Log.d("PlayerBehavior", "onDependentViewChanged: ");
		return super.onDependentViewChanged(parent, child, dependency);
	}

	@Override
	public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
		Log.d("PlayerBehavior", "2onLayoutChild: " + child.getTranslationY());
		// Only the first layout applies the starting offset.
		if (!childLaidOut) {
			childLaidOut = true;
			currentOffset = -headerHeight;
			child.setTranslationY(-headerHeight);
		}
		return super.onLayoutChild(parent, child, layoutDirection);
	}

	@Override
	public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child,
									View target, float velocityX, float velocityY) {
		Log.d("PlayerBehavior", "onNestedPreFling: " + velocityY + ", visibility: " + child.getVisibility());
		// A GONE child is left untouched and its stored offset is not changed.
		if (child.getVisibility() == View.GONE) return false;
		ViewPropertyAnimator animate = child.animate();
		animate.setDuration(400);
		if (velocityY > 0) {
			// Uses the measured height, so the fully hidden position tracks the child's current
			// size.
			currentOffset = child.getHeight();
			animate.translationY(currentOffset);
			// Replaces any earlier listener; only the end callback acts.
			animate.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					EventBus.getDefault().post(new EmptyMenuItem());
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
		} else {
			currentOffset = -headerHeight;
			// The animator keeps its listener for later animations, so clearing it stops this
			// upward slide from posting EmptyMenuItem when it ends.
			animate.setListener(null);
			animate.translationY(-headerHeight);
		}
		// Never consumes the fling.
		return false;
	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child,
								  View target, int dx, int dy, int[] consumed) {
		if (dy < 0) {
			// With a header height of 56, an offset of -40 and dy of -30, this gives max(-56, -70)
			// = -56.
			currentOffset = Math.max(-headerHeight, currentOffset + dy);
		} else {
			// With a child height of 200, an offset of 180 and dy of 30, this gives min(200, 210)
			// = 200, which triggers the post below.
			currentOffset = Math.min(child.getHeight(), currentOffset + dy);
			// At the limit, it translates to the limit, posts EmptyMenuItem and returns. Every further
			// downward event at the limit posts again.
			if (currentOffset == child.getHeight()) {
				child.setTranslationY(currentOffset);
				EventBus.getDefault().post(new EmptyMenuItem());
				return;
			}
		}
		Log.d("PlayerBehavior", "onNestedPreScroll: " + currentOffset);
		child.setTranslationY(currentOffset);
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
									   View directTargetChild, View target, int nestedScrollAxes) {
		// Takes part in every nested scroll, whatever its axis.
		return true;
	}
}
