/*
 * Sets per-cell offsets for grids. getItemOffsets asks the layout manager for the span count and
 * the cell's column, then splits the space so that the left and right shares of a cell always add
 * up to the same total and the shares of neighbouring cells meet as one full space. The column
 * comes from the cell's layout params and falls back to the adapter position modulo the span
 * count.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Even spacing between the cells of a grid. Mode 0 puts the space only between cells; mode 1 also
 * around the outer edges. Build it with
 * {@code new GridSpacingDecoration.Builder(context).setMode(0).setSpaceRes(R.dimen.x).build()}.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public static final int MODE_BETWEEN = 0;
    public static final int MODE_WITH_EDGES = 1;

    private final int space;
    private final int mode;

    protected GridSpacingDecoration(int space, int mode) {
        this.space = space;
        this.mode = mode;
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        // Any other layout manager, or none, counts as a single column.
        return 1;
    }

    private static int spanIndex(View view, RecyclerView parent, int position, int spanCount) {
        ViewGroupParams params = new ViewGroupParams(view);
        // ViewGroupParams gives -1 for other params, and then the column is derived; for example,
        // position 7 in 3 columns gives column 1.
        if (params.spanIndex >= 0) {
            return params.spanIndex;
        }
        return position % spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view without an adapter position gets zero offsets.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int spanCount = spanCount(parent);
        int column = spanIndex(view, parent, position, spanCount);
        // With edges, space 12 and 3 columns, the left/right offsets are 12/4 for column 0, 8/8
        // for column 1 and 4/12 for column 2, so outer edges and gaps are all 12. The first row is
        // taken as positions below spanCount.
        if (mode == MODE_WITH_EDGES) {
            outRect.left = space - column * space / spanCount;
            outRect.right = (column + 1) * space / spanCount;
            outRect.top = position < spanCount ? space : 0;
            outRect.bottom = space;
        } else {
            // Any mode other than 1 lands here. With space 12 and 3 columns the offsets are 0/8,
            // 4/4 and 8/0, so gaps are 12 and outer edges 0. Only rows after the first get top
            // space.
            outRect.left = column * space / spanCount;
            outRect.right = space - (column + 1) * space / spanCount;
            outRect.top = position >= spanCount ? space : 0;
            outRect.bottom = 0;
        }
    }

    /** Span index of a cell as its layout manager placed it, -1 if unknown. */
    private static final class ViewGroupParams {
        final int spanIndex;

        ViewGroupParams(View view) {
            Object params = view.getLayoutParams();
            if (params instanceof GridLayoutManager.LayoutParams) {
                spanIndex = ((GridLayoutManager.LayoutParams) params).getSpanIndex();
            } else if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                spanIndex = ((StaggeredGridLayoutManager.LayoutParams) params).getSpanIndex();
            } else {
                spanIndex = -1;
            }
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Stays 0 unless setSpaceRes is called, and then build adds no spacing.
         */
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
            // Converted to whole pixels at this call, through the builder's context.
            this.space = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public GridSpacingDecoration build() {
            return new GridSpacingDecoration(space, mode);
        }
    }
}
