/*
 * RelativeLayout forced square by replacing its measured height with its measured width.
 */
package galvinex.com.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RectRelativeLayout extends RelativeLayout {

	public RectRelativeLayout(Context context) {
		super(context);
	}

	public RectRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RectRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int width = getMeasuredWidth();
		
		// Children keep the sizes measured under the original height spec; only this layout's own
		// height becomes the width, for example 320x320.
		setMeasuredDimension(width, width);
	}
}
