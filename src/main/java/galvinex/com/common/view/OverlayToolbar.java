package galvinex.com.common.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Child views such as navigation and menu buttons still receive touches first. Only the bar itself
 * passes them through.
 */
public class OverlayToolbar extends Toolbar {
    public OverlayToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Never consume touch events, so they pass through to the views underneath.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
