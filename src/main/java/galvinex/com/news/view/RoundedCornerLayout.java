/*
 * RelativeLayout that paints a mask over itself after normal drawing. The mask is a white bitmap
 * with a rounded rectangle cleared out, so only the corner areas outside the rounding show white.
 * The radius is one twentieth of the canvas height and is recomputed on each draw, and each layout
 * pass triggers a redraw.
 */
package galvinex.com.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundedCornerLayout extends RelativeLayout {

	private float cornerRadius;

	/**
	 * Holds the most recently created mask, which draw replaces on every call.
	 */
	private Bitmap cornerMask;
	private Paint maskPaint;

	public RoundedCornerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context, attrs, 0);
	}

	public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint(context, attrs, defStyleAttr);
	}

	/**
	 * Drawing is enabled because a layout otherwise skips its own draw pass and the mask would
	 * never be painted.
	 */
	private void initPaint(Context context, AttributeSet attrs, int defStyleAttr) {
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		setWillNotDraw(false);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Integer division: a 300 px canvas gives a radius of 15, and heights under 20 give 0.
		cornerRadius = (canvas.getHeight() / 20);

		// createMask reads cornerRadius, so the radius must be set before this call.
		cornerMask = createMask(canvas.getWidth(), canvas.getHeight());
		canvas.drawBitmap(cornerMask, 0, 0, maskPaint);
	}

	private Bitmap createMask(int width, int height) {
		Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(mask);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, width, height, paint);

		// CLEAR erases the pixels inside the rounded rectangle, leaving white only in the four
		// corner areas.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);

		return mask;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Redraws after layout so the mask is rebuilt at the new size.
		invalidate();
	}
}
