/*
 * NestedScrollView that meets the ViewListeners contract, but both setters discard the listener
 * passed to them.
 */
package galvinex.com.news.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class DetectableNestedScrollView extends NestedScrollView implements ViewListeners {

	public DetectableNestedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnScrollListener(ThreeIntListener listener) {

	}

	@Override
	public void setOnScrollChangedListener(FourIntListener scrollListener) {

	}
}
