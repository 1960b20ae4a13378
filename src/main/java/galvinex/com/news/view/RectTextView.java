/*
 * Text view forced square by replacing its measured height with its measured width.
 */
package galvinex.com.news.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class RectTextView extends AppCompatTextView {

	public RectTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RectTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int width = getMeasuredWidth();
		
		// Text is measured under the original height spec and is not remeasured for the square
		// height.
		setMeasuredDimension(width, width);
	}
}
