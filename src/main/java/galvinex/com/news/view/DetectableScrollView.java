/*
 * Scroll view that reports scrolling to two optional listeners. One receives the raw scroll
 * offsets. The other receives the viewport's bottom edge compared with the height of the last
 * child minus a view tagged "exclude".
 */
package galvinex.com.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

public class DetectableScrollView extends ScrollView implements ViewListeners {
	
	private ThreeIntListener    scrollListener;
	private FourIntListener     scrollChangedListener;
	private View                excludeView;
	
	public DetectableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		// Raw offsets are forwarded before the child check, so this listener fires even when there
		// are no children.
		if (null != scrollChangedListener)
			scrollChangedListener.onRegion(l, t, oldl, oldt);
		
		if (getChildCount() > 0) {
			View view = getChildAt(getChildCount() - 1);
			
			// The tagged view is looked up once and cached. While none is found, the lookup
			// repeats on each scroll and the excluded height counts as 0.
			if (null == excludeView)
				excludeView = findViewWithTag("exclude"); // exclude view;
			
			// Bottom edge is scroll top plus view height. For example, t 1200 and height 800 give
			// 2000, compared with a child of 2500 minus an excluded 300, which is 2200.
			int position = t + getHeight();
			int excludeViewHeight = null == excludeView ? 0 : excludeView.getHeight();
			int scrollHeight = view.getHeight() - excludeViewHeight;
			
			log("on scroll: " + position + ", " + scrollHeight + ", " + excludeViewHeight);
			
			if (null != scrollListener)
				scrollListener.onMove(position, scrollHeight, excludeViewHeight);
		}
	}
	
	private void log(String msg) {
		Log.d("ScrollView", msg);
	}
	
	@Override
	public void setOnScrollListener(ThreeIntListener listener) {
		scrollListener = listener;
	}
	
	@Override
	public void setOnScrollChangedListener(FourIntListener scrollListener) {
		scrollChangedListener = scrollListener;
	}
}
