/*
 * Card view forced square: after normal measuring, its height is replaced by its measured width.
 */
package galvinex.com.news.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class RectCardView extends CardView {

	public RectCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RectCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int width = getMeasuredWidth();
		
		// The requested height is ignored. For example, width 300 gives 300x300 whatever the
		// height spec was.
		setMeasuredDimension(width, width);
	}
}
