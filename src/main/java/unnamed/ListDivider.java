/*
 * Builds a DividerDecoration subclass. dimenRes forwards to the inherited dimen setter. build lets
 * the parent builder build first, then puts the builder's size into a ListDivider, with the
 * builder's drawable or, when none was set, the drawable the built parent decoration holds.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * List row divider; the same decoration as {@link DividerDecoration}, built with
 * {@code new ListDivider.Builder(context).dimenRes(R.dimen.x).build()}.
 */
public class ListDivider extends DividerDecoration {
    protected ListDivider(int size, Drawable drawable) {
        super(size, drawable);
    }

    public static class Builder extends DividerDecoration.Builder {
        public Builder(Context context) {
            super(context);
        }

        public Builder dimenRes(int dimenRes) {
            dimen(dimenRes);
            return this;
        }

        @Override
        public ListDivider build() {
            DividerDecoration decoration = super.build();
            return new ListDivider(size, drawable != null ? drawable : decorationDrawable(decoration));
        }

        private static Drawable decorationDrawable(DividerDecoration decoration) {
            return decoration.drawable();
        }
    }
}
