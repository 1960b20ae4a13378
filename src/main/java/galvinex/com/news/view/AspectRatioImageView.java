/*
 * Image view whose height follows its measured width at a fixed width:height ratio, 80:35 by
 * default. The setters reject non-positive values before storing them.
 */
package galvinex.com.news.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class AspectRatioImageView extends AppCompatImageView {

	private int widthRatio = 80;
	private int heightRatio = 35;

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRatios(context, attrs, 0, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initRatios(context, attrs, defStyleAttr, 0);
	}

	/**
	 * Returns early when there are no attributes; otherwise it only validates the current ratios
	 * and reads no attribute values.
	 */
	private void initRatios(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		if (attrs == null) {
			return;
		}

		checkRatio(widthRatio);
		checkRatio(heightRatio);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width  = getMeasuredWidth();
		// Height is width / widthRatio * heightRatio, rounded. For example, a width of 800 at
		// 80:35 gives 800 / 80 * 35 = 350.
		int height = Math.round(width / (float)widthRatio * heightRatio);

		setMeasuredDimension(width, height);
	}

	public int getWidthRatio() {
		return widthRatio;
	}

	public void setWidthRatio(int widthRatio) {
		checkRatio(widthRatio);
		this.widthRatio = widthRatio;
	}

	public int getHeightRatio() {
		return heightRatio;
	}

	public void setHeightRatio(int heightRatio) {
		checkRatio(heightRatio);
		this.heightRatio = heightRatio;
	}

	/**
	 * Zero or negative ratios throw here, because onMeasure divides by widthRatio and a negative
	 * heightRatio would give a negative height.
	 */
	private void checkRatio(int ratio) {
		if (ratio <= 0)
			throw new IllegalArgumentException("ratio > 0");
	}
}
