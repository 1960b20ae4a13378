/*
 * Image view forced square by replacing its measured height with its measured width.
 */
package galvinex.com.news.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RectImageView extends AppCompatImageView {

	public RectImageView(Context context) {
		super(context);
	}

	public RectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int width = getMeasuredWidth();
		
		// The content is measured under the original specs first, and only the final height
		// changes. For example, width 240 yields 240x240.
		setMeasuredDimension(width, width);
	}
}
