/*
 * Reserves a gap after each row except the last and paints a drawable into that gap.
 * getItemOffsets puts the gap below a row in a vertical list or to its right in a horizontal one,
 * and onDraw paints the same strip. onDraw follows the row's margin and translation, so the
 * divider moves with animated rows. The Builder gathers the thickness and paint. When no colour
 * was chosen, build falls back to the theme's listDivider.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider between the rows of a vertical (or horizontal) list. Its thickness comes from a dimension
 * resource; it is painted in the given colour, else with the theme's list divider.
 * Build it with {@code new DividerDecoration.Builder(context).dimen(R.dimen.x).build()}.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int size;
    private final Drawable drawable;

    protected DividerDecoration(int size, Drawable drawable) {
        this.size = size;
        this.drawable = drawable;
    }

    Drawable drawable() {
        return drawable;
    }

    private static boolean isVertical(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // A missing layout manager, or one that is not a LinearLayoutManager, counts as vertical.
        return !(layoutManager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL;
    }

    private static boolean isLast(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // With 5 items, position 4 is last. A row with NO_POSITION, such as one being removed, or
        // a list with no adapter also counts as last, so it gets no gap and no paint.
        return adapter == null || position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (isVertical(parent)) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // With no drawable (the theme defined no listDivider) or zero thickness nothing is
        // painted, and any reserved gap stays empty.
        if (drawable == null || size <= 0) {
            return;
        }
        boolean vertical = isVertical(parent);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (vertical) {
                // Example: child bottom 200, bottomMargin 8, translationY 0 and size 2 paint rows
                // 208 to 210, inside the list's horizontal padding.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                drawable.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                drawable.setBounds(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            drawable.draw(canvas);
        }
    }

    public static class Builder {
        protected final Context context;
        protected int size;
        protected Drawable drawable;

        public Builder(Context context) {
            this.context = context;
        }

        /** Thickness from a dimension resource. */
        public Builder dimen(int dimenRes) {
            // getDimensionPixelSize rounds to whole pixels, and a non-zero dimension never becomes
            // 0.
            this.size = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        /**
         * dimension, sizeResId, sizeRes and setHeightRes are all aliases of dimen. Whichever size
         * setter runs last wins.
         */
        public Builder dimension(int dimenRes) {
            return dimen(dimenRes);
        }

        public Builder sizeResId(int dimenRes) {
            return dimen(dimenRes);
        }

        public Builder sizeRes(int dimenRes) {
            return dimen(dimenRes);
        }

        public Builder setHeightRes(int dimenRes) {
            return dimen(dimenRes);
        }

        /** Thickness in pixels. */
        public Builder size(int px) {
            // Raw pixels, not scaled for screen density.
            this.size = px;
            return this;
        }

        /** Paints the divider in a colour resource. */
        public Builder colorRes(int colorRes) {
            this.drawable = new ColorDrawable(ContextCompat.getColor(context, colorRes));
            return this;
        }

        public DividerDecoration build() {
            Drawable paint = drawable;
            if (paint == null) {
                // The TypedArray must be recycled once read. getDrawable gives null when the theme
                // has no listDivider.
                TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
                paint = attributes.getDrawable(0);
                attributes.recycle();
            }
            return new DividerDecoration(size, paint);
        }
    }
}
