/*
 * Paints a white filled oval with a 10dp teal ring behind the view's text. The oval is inset 6dp
 * from every edge, so a square view gets a circle and any other shape gets an ellipse.
 */
package com.galvinex.solat.tasbih;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class RoundTextView extends AppCompatTextView {

    private Paint paint = new Paint();
    private RectF arcRect = new RectF();
    private float strokeInset;

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        strokeInset = dpToPx(6f);


        paint.setStrokeWidth(dpToPx(10));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    private float dpToPx(float dp) {
        // Adds half a pixel and keeps the float, so 6dp at density 2.0 gives 12.5, not 12.
        return dp * getContext().getResources().getDisplayMetrics().density + 0.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // These are the right and bottom edges of the oval, truncated to int, not radii.
        int radius = (int) (getWidth() - strokeInset);
        int radius2 = (int) (getHeight() - strokeInset);

        arcRect.set(strokeInset, strokeInset, radius, radius2);

        // One Paint serves both passes, so its style and colour are switched before each; the fill
        // goes first so the ring covers its edge.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(arcRect, 0, 360, false, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#14B297"));
        canvas.drawArc(arcRect, 0, 360, false, paint);

        // Called last so the text is drawn over the oval.
        super.onDraw(canvas);
    }
}
