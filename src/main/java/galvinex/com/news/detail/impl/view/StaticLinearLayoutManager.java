package galvinex.com.news.detail.impl.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager that never scrolls by itself: the list lays out all its rows and
 * the enclosing scroll view does the scrolling.
 */
public class StaticLinearLayoutManager extends LinearLayoutManager {

    public StaticLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
