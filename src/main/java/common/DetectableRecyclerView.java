package common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * smoothScrollBy is overridden with an empty body, so calls to it on this view do nothing.
 */
public class DetectableRecyclerView extends RecyclerView {
    public DetectableRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    // 重写为空实现
    @Override
    public void smoothScrollBy(final int x, final int y) {
    }
}
