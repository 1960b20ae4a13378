/*
 * A ListView that ignores the height limit from its parent and measures against a very large
 * AT_MOST height, so it sizes itself to the full height of its rows.
 */
package galvinex.com.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FixedListView extends ListView {
    public FixedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift by 2 keeps the size inside the bits MeasureSpec uses for size, because the top
        // two bits hold the mode.
        int heightMeasureSpecInternal = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpecInternal);
    }
}
