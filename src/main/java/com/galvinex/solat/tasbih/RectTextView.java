/*
 * Forces a square shape: normal text measurement picks the width, then the height is set to match
 * it.
 */
package com.galvinex.solat.tasbih;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class RectTextView extends AppCompatTextView {
    public RectTextView(Context context) {
        super(context);
    }

    public RectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run first so getMeasuredWidth holds the width chosen under the incoming spec; the
        // height spec is then overridden.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth(); // get the measured width of the TextView
        setMeasuredDimension(width, width); // set height of TextView to it's width
    }
}
