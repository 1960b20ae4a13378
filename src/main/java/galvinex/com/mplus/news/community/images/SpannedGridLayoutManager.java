/*
 * Lays out a vertically scrolling grid in which each item may cover several columns and rows of
 * cells; a cell's height is the column width divided by cellRatio. On each layout pass,
 * assignSpans walks all items in order, asks the SpanSizeLookup for each item's size and packs
 * items left to right into the first free cells. It records each item's cell range and the first
 * position of each row. Rows joined by a tall item share one start position, so fillRow lays such
 * a group out as one block. Only rows near the screen stay attached: scrolling adds a block at the
 * leading edge and recycles one past the trailing edge, and children stay in adapter order.
 */
package galvinex.com.mplus.news.community.images;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SpannedGridLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Height in pixels of one grid row, recomputed by updateCellSize on every layout pass.
     */
    private int cellSize;
    /**
     * Scratch rectangle that receives a child's decoration insets during measuring.
     */
    private final Rect cellBounds = new Rect();
    /**
     * Column width divided by row height; 1.0 gives square cells.
     */
    private float cellRatio = 1.0f;
    /**
     * Holds spanCount + 1 x coordinates; column c runs from columnEdges[c] to columnEdges[c + 1].
     */
    private int[] columnEdges;
    private int firstPosition;
    private int firstRow;
    private int lastPosition;
    private int lastRow;
    /**
     * Set by scrollToPosition so the next layout puts firstRow at the top instead of keeping the
     * current child offset.
     */
    private boolean pendingScroll;
    /**
     * Entry r is the first position of the block that contains row r; rows covered by a multi-row
     * item repeat the value of the row above.
     */
    private List<Integer> rowStarts;
    private SparseArray<SpanRange> spanRanges;
    private SpanSizeLookup spanSizeLookup;
    private int spanCount = 1;
    /**
     * The row just below the tallest column after assignSpans, used to clamp the anchor row.
     */
    private int totalRows;

    public interface SpanSizeLookup {
        SpanSize getSpanSize(int i);
    }

    private static class SpanRange {
        final int columnSpan;
        final int columnStart;
        final int rowSpan;
        final int rowStart;

        SpanRange(int rowStart, int rowSpan, int columnStart, int columnSpan) {
            this.rowStart = rowStart;
            this.rowSpan = rowSpan;
            this.columnStart = columnStart;
            this.columnSpan = columnSpan;
        }
    }

    public SpannedGridLayoutManager(SpanSizeLookup spanSizeLookup, int spanCount, float cellRatio) {
        this.spanSizeLookup = spanSizeLookup;
        this.spanCount = spanCount;
        this.cellRatio = cellRatio;
        setAutoMeasureEnabled(true);
    }

    @Keep
    public SpannedGridLayoutManager(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning true makes RecyclerView run a pre-layout pass, which is why assignSpans
        // converts pre-layout positions.
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Cell size and spans are rebuilt on every pass, so width changes and data changes take
        // effect.
        updateCellSize();
        assignSpans(recycler, state);
        int firstTop = 0;
        if (state.getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            this.firstRow = 0;
            fixAnchor();
            return;
        }
        int top;
        int paddingTop = getPaddingTop();
        if (this.pendingScroll) {
            // Row 0 is placed so that firstRow starts at y = 0; firstRow 4 with cellSize 360 gives
            // top = -1440.
            top = -(this.firstRow * this.cellSize);
            this.pendingScroll = false;
        } else if (getChildCount() != 0) {
            firstTop = getDecoratedTop(getChildAt(0));
            // Keeps the current offset: a first child at -100 on firstRow 3 with cellSize 360
            // gives top = -100 - 1080 = -1180 for row 0.
            top = firstTop - (this.firstRow * this.cellSize);
            fixAnchor();
        } else {
            top = paddingTop;
        }
        // Attached views go to scrap so fillRow can add them back in position order from the
        // anchor row.
        detachAndScrapAttachedViews(recycler);
        int row = this.firstRow;
        int remainingSpace = getHeight() - firstTop;
        // Rows are filled from the anchor row down to the last row; lastPosition already equals
        // the anchor's first item before its row is laid out.
        while (remainingSpace > 0 && row < getRowCount()) {
            remainingSpace -= fillRow(row, top, recycler, state);
            row = getRowEnd(row);
        }
        recycleUnusedViews(recycler, state, top);
    }

    // Places every item into the grid and records the first position of each row
    private void assignSpans(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        this.spanRanges = new SparseArray<>(itemCount);
        this.rowStarts = new ArrayList<>();
        addRowStart(0, 0);
        // For each column, the row just below the lowest item placed in it so far.
        int[] columnBottoms = new int[this.spanCount];
        int position = 0;
        int column = 0;
        int row = 0;
        while (position < itemCount) {
            SpanSize spanSize;
            // An item that has no post-layout position maps to -1, and its span is then read from
            // its attached view.
            int adapterPosition = recycler.convertPreLayoutPositionToPostLayout(position);
            if (adapterPosition != -1) {
                spanSize = this.spanSizeLookup.getSpanSize(adapterPosition);
            } else {
                spanSize = getSpanSize(position);
            }
            if (spanSize.columns > this.spanCount) {
                spanSize.columns = this.spanCount;
            }
            boolean keepColumn;
            // An item wider than the columns left in this row wraps to the next row.
            if (spanSize.columns + column > this.spanCount) {
                row++;
                addRowStart(row, position);
                keepColumn = false;
            } else {
                keepColumn = true;
            }
            while (true) {
                // The cursor moves right while the column under it is still covered at this row,
                // and wraps when the item no longer fits.
                if (keepColumn) {
                    if (columnBottoms[column] > row) {
                        column++;
                        if (spanSize.columns + column > this.spanCount) {
                            row++;
                            addRowStart(row, position);
                            keepColumn = false;
                            continue;
                        }
                        keepColumn = true;
                        continue;
                    }
                    this.spanRanges.put(position, new SpanRange(row, spanSize.rows, column, spanSize.columns));
                    for (int offset = 0; offset < spanSize.columns; offset++) {
                        columnBottoms[column + offset] = spanSize.rows + row;
                    }
                    if (spanSize.rows > 1) {
                        // Trace with ImagePostSpanSizeLookup and 3 columns: item 0 (2x2) takes
                        // rows 0-1, columns 0-1, and row 1 gets start 0, so rowStarts is [0, 0].
                        // Item 1 takes row 0, column 2. Item 2 wraps to row 1, where addRowStart
                        // keeps 0, and lands in column 2. Item 3 opens row 2, giving [0, 0, 3].
                        int rowStart = getRowStart(row);
                        for (int extraRow = 1; extraRow < spanSize.rows; extraRow++) {
                            addRowStart(row + extraRow, rowStart);
                        }
                    }
                    column += spanSize.columns;
                    position++;
                    break;
                }
                // After a wrap, the scan restarts at column 0 of the new row.
                column = 0;
                keepColumn = true;
            }
        }
        this.totalRows = columnBottoms[0];
        for (int index = 1; index < columnBottoms.length; index++) {
            if (columnBottoms[index] > this.totalRows) {
                this.totalRows = columnBottoms[index];
            }
        }
    }

    /**
     * Reads the span that fillRow last stored on the attached view for this position, or 1x1 when
     * no such view is attached.
     */
    private SpanSize getSpanSize(int position) {
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (position == getPosition(child)) {
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                return new SpanSize(layoutParams.columnSpan, layoutParams.rowSpan);
            }
        }
        return SpanSize.DEFAULT;
    }

    private void addRowStart(int row, int position) {
        // The first value recorded for a row wins, so a later call for a row already claimed by a
        // tall item changes nothing.
        if (getRowCount() < row + 1) {
            this.rowStarts.add(Integer.valueOf(position));
        }
    }

    private int getFirstPositionInRow(int position) {
        // Returns the row on which the item at position starts, or -1 once position reaches the
        // number of stored ranges.
        return position < this.spanRanges.size() ? this.spanRanges.get(position).rowStart : -1;
    }

    private int getRowCount() {
        return this.rowStarts.size();
    }

    /**
     * Returns the first row after the block containing row; with rowStarts [0, 0, 3], getRowEnd(0)
     * and getRowEnd(1) are both 2.
     */
    private int getRowEnd(int row) {
        int rowStart = getRowStart(row);
        row++;
        while (row < getRowCount() && getRowStart(row) == rowStart) {
            row++;
        }
        return row;
    }

    private int getRowStart(int row) {
        return this.rowStarts.get(row).intValue();
    }

    private int getLastPositionInRow(int row, RecyclerView.State state) {
        // With rowStarts [0, 0, 3], row 0 ends at position 2; the last block ends at the last
        // item.
        row = getRowEnd(row);
        if (row != getRowCount()) {
            return getRowStart(row) - 1;
        }
        return state.getItemCount() - 1;
    }

    /**
     * Lays out every item of the block that starts at row and returns the block's height in
     * pixels, or 0 when any of its items changed. top is the y of row 0, not of this row.
     */
    private int fillRow(int row, int top, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int rowStart = getRowStart(row);
        int lastPositionInRow = getLastPositionInRow(row, state);
        // Blocks above firstRow are inserted at index 0 and all others appended, so child index k
        // always holds position firstPosition + k.
        int childIndex = row < this.firstRow ? 0 : getChildCount();
        int position = rowStart;
        boolean itemChanged = false;
        while (position <= lastPositionInRow) {
            View view = recycler.getViewForPosition(position);
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            itemChanged |= layoutParams.isItemChanged();
            SpanRange spanRange = this.spanRanges.get(position);
            addView(view, childIndex);
            // Width is the distance between column edges and height is rowSpan cells; margins and
            // decoration insets come off both.
            measureChildWithDecorations(view,
                    getChildMeasureSpec(this.columnEdges[spanRange.columnStart + spanRange.columnSpan] - this.columnEdges[spanRange.columnStart],
                            1073741824, 0, layoutParams.width, false),
                    getChildMeasureSpec(spanRange.rowSpan * this.cellSize, 1073741824, 0, layoutParams.height, true));
            int left = layoutParams.leftMargin + this.columnEdges[spanRange.columnStart];
            int cellTop = top + spanRange.rowStart * this.cellSize;
            int childTop = layoutParams.topMargin + cellTop;
            layoutDecorated(view, left, childTop, left + getDecoratedMeasuredWidth(view), childTop + getDecoratedMeasuredHeight(view));
            // The spans stay on the view so getSpanSize can read them when the item later has no
            // post-layout position.
            layoutParams.columnSpan = spanRange.columnSpan;
            layoutParams.rowSpan = spanRange.rowSpan;
            position++;
            childIndex++;
        }
        // Widens the attached range when this block starts before firstPosition or ends after
        // lastPosition.
        if (rowStart < this.firstPosition) {
            this.firstPosition = rowStart;
            this.firstRow = getFirstPositionInRow(this.firstPosition);
        }
        if (lastPositionInRow > this.lastPosition) {
            this.lastPosition = lastPositionInRow;
            this.lastRow = getFirstPositionInRow(this.lastPosition);
        }
        // A changed block reports 0, so onLayoutChildren subtracts nothing for it and keeps
        // filling rows.
        if (itemChanged) {
            return 0;
        }
        SpanRange firstRange = this.spanRanges.get(rowStart);
        SpanRange lastRange = this.spanRanges.get(lastPositionInRow);
        // For the rows 0-1 block in the assignSpans trace this is (1 + 1 - 0) * cellSize.
        return (lastRange.rowStart + lastRange.rowSpan - firstRange.rowStart) * this.cellSize;
    }

    private void recycleUnusedViews(RecyclerView.Recycler recycler, RecyclerView.State state, int top) {
    }

    private void recycleRowsFrom(int row, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Views are removed from the last position back, so the child indices of earlier positions
        // stay valid; the anchor or the end then moves past the removed block.
        int rowStart = getRowStart(row);
        int lastPositionInRow = getLastPositionInRow(row, state);
        for (int position = lastPositionInRow; position >= rowStart; position--) {
            removeAndRecycleViewAt(position - this.firstPosition, recycler);
        }
        if (row == this.firstRow) {
            this.firstPosition = lastPositionInRow + 1;
            this.firstRow = getFirstPositionInRow(this.firstPosition);
        }
        if (row == this.lastRow) {
            this.lastPosition = rowStart - 1;
            this.lastRow = getFirstPositionInRow(this.lastPosition);
        }
    }

    private void updateCellSize() {
        // Integer division comes first: width 1080 with no padding and 3 columns gives 360, and
        // cellRatio 2.0 would give 180.
        this.cellSize = (int) Math.floor((int) Math.floor((getWidth() - getPaddingLeft() - getPaddingRight()) / this.spanCount) * (1.0f / this.cellRatio));
        computeColumnEdges();
    }

    private void reset() {
        this.rowStarts = null;
        this.spanRanges = null;
        this.firstPosition = 0;
        this.firstRow = 0;
        this.lastPosition = 0;
        this.lastRow = 0;
        this.cellSize = 0;
        this.pendingScroll = false;
    }

    private void fixAnchor() {
        // Clamps firstRow to getMaxAnchorRow so the rows below it can fill the view, then
        // collapses the attached range to the anchor row's first position; fillRow widens it
        // again.
        int maxAnchorRow = getMaxAnchorRow();
        if (this.firstRow > maxAnchorRow) {
            this.firstRow = maxAnchorRow;
        }
        this.firstPosition = getRowStart(this.firstRow);
        this.lastRow = this.firstRow;
        this.lastPosition = this.firstPosition;
    }

    private int getMaxAnchorRow() {
        // For example getHeight() = 1920 with cellSize 360 gives ceil(5.33) + 1 = 7 rows. Fewer total rows
        // than that anchor at row 0.
        int visibleRows = ((int) Math.ceil((double) (((float) getHeight()) / ((float) this.cellSize)))) + 1;
        // Otherwise the anchor is the starting row of the block that contains row totalRows -
        // visibleRows, so it never falls inside a tall item.
        return this.totalRows < visibleRows ? 0 : getFirstPositionInRow(getRowStart(this.totalRows - visibleRows));
    }

    // Spreads the pixels left over by the integer division across the columns
    private void computeColumnEdges() {
        this.columnEdges = new int[(this.spanCount + 1)];
        int totalSpace = getWidth() - getPaddingLeft() - getPaddingRight();
        int edge = getPaddingLeft();
        this.columnEdges[0] = edge;
        int sizePerSpan = totalSpace / this.spanCount;
        int spaceLeft = totalSpace % this.spanCount;
        int consumed = 0;
        // Trace for 1081 pixels over 3 columns: base width 360, remainder 1, consumed reaches 1,
        // 2, then 3, and only the third column gets 361, giving edges 0, 360, 720, 1081.
        for (int column = 1; column <= this.spanCount; column++) {
            int columnWidth;
            consumed += spaceLeft;
            if (consumed > 0 && this.spanCount - consumed < spaceLeft) {
                columnWidth = sizePerSpan + 1;
                consumed -= this.spanCount;
            } else {
                columnWidth = sizePerSpan;
            }
            edge += columnWidth;
            this.columnEdges[column] = edge;
        }
    }

    private void measureChildWithDecorations(View view, int widthSpec, int heightSpec) {
        calculateItemDecorationsForChild(view, this.cellBounds);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        view.measure(adjustMeasureSpec(widthSpec, layoutParams.leftMargin + this.cellBounds.left, layoutParams.rightMargin + this.cellBounds.right),
                adjustMeasureSpec(heightSpec, layoutParams.topMargin + this.cellBounds.top, layoutParams.bottomMargin + this.cellBounds.bottom));
    }

    private int adjustMeasureSpec(int spec, int startInset, int endInset) {
        // AT_MOST (Integer.MIN_VALUE) and EXACTLY specs shrink by both insets, so EXACTLY 360 with
        // insets 2 and 2 becomes 356; UNSPECIFIED specs pass through unchanged.
        if (startInset == 0 && endInset == 0) {
            return spec;
        }
        int mode = View.MeasureSpec.getMode(spec);
        if (mode != Integer.MIN_VALUE && mode != 1073741824) {
            return spec;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(spec) - startInset - endInset, mode);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(-2, -2);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attributeSet) {
        return new LayoutParams(context, attributeSet);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
        }
        return new LayoutParams(layoutParams);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams layoutParams) {
        // Only this class's LayoutParams pass, so the casts in fillRow and getSpanSize hold;
        // RecyclerView converts other params through generateLayoutParams.
        return layoutParams instanceof LayoutParams;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Drops the views and every cached row, span and anchor of the old adapter; the next
        // layout rebuilds them.
        removeAllViews();
        reset();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (position >= getItemCount()) {
            position = getItemCount() - 1;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The sign gives the direction: a target on row 10 with firstRow 4 and cellSize
                // 360 yields (0, 2160), a downward scroll.
                int rowOffset = SpannedGridLayoutManager.this.getFirstPositionInRow(targetPosition) - SpannedGridLayoutManager.this.firstRow;
                return new PointF(0.0f, (float) (rowOffset * SpannedGridLayoutManager.this.cellSize));
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        // Total content height is rows times cellSize, plus the values of getPaddingTop() and getPaddingBottom().
        return ((getRowCount() * this.cellSize) + getPaddingTop()) + getPaddingBottom();
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        // firstRow 3, cellSize 360, no padding and a first child at -100 give an offset of 1180.
        return (getPaddingTop() + (this.firstRow * this.cellSize)) - getDecoratedTop(getChildAt(0));
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() != 0 && dy != 0) {
            int firstTop = getDecoratedTop(getChildAt(0));
            if (dy < 0) {
                // At row 0, upward scrolling stops once the first child reaches getPaddingTop().
                if (this.firstRow == 0) {
                    dy = Math.max(dy, -(getPaddingTop() - firstTop));
                }
                // The previous row is added when a gap would open above the first child.
                if (firstTop - dy >= 0) {
                    int previousRow = this.firstRow - 1;
                    if (previousRow >= 0) {
                        fillRow(previousRow, firstTop - (this.firstRow * this.cellSize), recycler, state);
                    }
                }
                // The last block's first child sits at index rowStart(lastRow) - firstPosition;
                // once its top would pass the bottom edge, the whole block is recycled.
                if (getDecoratedTop(getChildAt(getRowStart(this.lastRow) - this.firstPosition)) - dy > getHeight()) {
                    recycleRowsFrom(this.lastRow, recycler, state);
                }
            } else {
                int lastBottom = getDecoratedBottom(getChildAt(getChildCount() - 1));
                // When the last item is placed, downward scrolling stops when the last child's
                // bottom meets getHeight() less getPaddingBottom().
                if (this.lastPosition == getItemCount() - 1) {
                    dy = Math.min(dy, Math.max(lastBottom - getHeight() + getPaddingBottom(), 0));
                }
                // The next row is added when the last child's bottom would rise above the bottom
                // edge; the first block is recycled once its last child would lie above the top.
                if (lastBottom - dy < getHeight()) {
                    int nextRow = this.lastRow + 1;
                    if (nextRow < getRowCount()) {
                        fillRow(nextRow, firstTop - (this.firstRow * this.cellSize), recycler, state);
                    }
                }
                if (getDecoratedBottom(getChildAt(getLastPositionInRow(this.firstRow, state) - this.firstPosition)) - dy < 0) {
                    recycleRowsFrom(this.firstRow, recycler, state);
                }
            }
            offsetChildrenVertical(-dy);
            // RecyclerView treats the returned distance, possibly clamped, as the amount scrolled.
            return dy;
        }
        return 0;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position >= getItemCount()) {
            position = getItemCount() - 1;
        }
        // The anchor becomes the target's row, clamped by fixAnchor; pendingScroll makes the next
        // layout start that row at the top.
        this.firstRow = getFirstPositionInRow(position);
        fixAnchor();
        this.pendingScroll = true;
        removeAllViews();
        requestLayout();
    }

    @Override
    public View findViewByPosition(int position) {
        // Relies on children being kept in position order; positions outside the attached range
        // give null.
        return (position < this.firstPosition || position > this.lastPosition) ? null : getChildAt(position - this.firstPosition);
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        int columnSpan;
        int rowSpan;

        public LayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Mutable: assignSpans clamps columns in place to spanCount. DEFAULT is one shared 1x1
     * instance.
     */
    public static class SpanSize {
        public static final SpanSize DEFAULT = new SpanSize(1, 1);
        public int columns;
        public int rows;

        public SpanSize(int columns, int rows) {
            this.columns = columns;
            this.rows = rows;
        }
    }
}
