/*
 * getItemOffsets clears the offsets, then adds space only under linear, non-grid layout managers.
 * The row's adapter position decides the space before it, and being the last row decides the space
 * after it. The space goes to top/bottom in vertical lists and to left/right in horizontal ones.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing between the rows of a linear list (grids are left to {@link GridSpacingDecoration}). Mode 0
 * puts the space only between rows; mode 1 also before the first and after the last row. Build it with
 * {@code new ListSpacingDecoration.Builder(context).setMode(0).setSpaceRes(R.dimen.x).build()}.
 */
public class ListSpacingDecoration extends RecyclerView.ItemDecoration {
    public static final int MODE_BETWEEN = 0;
    public static final int MODE_WITH_EDGES = 1;

    private final int space;
    private final int mode;

    protected ListSpacingDecoration(int space, int mode) {
        this.space = space;
        this.mode = mode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so it has to be ruled out on its own.
        if (!(layoutManager instanceof LinearLayoutManager) || layoutManager instanceof GridLayoutManager) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // Without an adapter, every row counts as last.
        boolean last = adapter == null || position == adapter.getItemCount() - 1;
        // With space 8, mode 0 gives rows 1 and up 8 before and nothing after. Mode 1 gives every
        // row 8 before and the last row also 8 after. Any other mode value acts like mode 0.
        int before = position > 0 || mode == MODE_WITH_EDGES ? space : 0;
        int after = last && mode == MODE_WITH_EDGES ? space : 0;
        if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL) {
            outRect.top = before;
            outRect.bottom = after;
        } else {
            outRect.left = before;
            outRect.right = after;
        }
    }

    public static class Builder {
        private final Context context;
        private int space;
        private int mode = MODE_BETWEEN;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setSpaceRes(int dimenRes) {
            // Read as whole pixels. The space stays 0 if this is never called.
            this.space = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public ListSpacingDecoration build() {
            return new ListSpacingDecoration(space, mode);
        }
    }
}
