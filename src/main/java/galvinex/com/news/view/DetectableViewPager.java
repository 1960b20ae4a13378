/*
 * ViewPager that declines to intercept touches while blocked, when more than one pointer is down,
 * or when the superclass throws IllegalArgumentException, leaving those events to its children.
 */
package galvinex.com.news.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class DetectableViewPager extends ViewPager {

	private boolean interceptBlocked = false;

	public DetectableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		log("on intercept");
		if (interceptBlocked) return false;

		int pointerCount = event.getPointerCount();
		log("pointer count: " + pointerCount);

		// Multi-touch gestures are never taken from the children.
		if (pointerCount > 1) return false;

		// The exception is printed and swallowed, so the event goes on to the children.
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();

			return false;
		}
	}

	private void log(String msg) {
		Log.d("DetectableViewPager", msg);
	}
}
