package unnamed;

import android.view.View;

/**
 * A plain {@link BaseViewHolder} for adapters that declare their own holder type.
 */
public class ItemViewHolder extends BaseViewHolder {
    public ItemViewHolder(View view) {
        super(view);
    }
}
