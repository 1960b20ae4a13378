package unnamed;

import android.util.SparseIntArray;

import java.util.List;

/**
 * {@link BaseItemAdapter} with one layout per view type. The view type of a row is the
 * {@link ListItem#getItemType()} of its item; layouts are registered with {@link #addItemType(int, int)}.
 */
public class BaseMultiItemAdapter<T, VH extends BaseViewHolder> extends BaseItemAdapter<T, VH> {
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemAdapter() {
        super(0, null);
    }

    /** The adapter works on the given list itself (a list of a subtype of T is accepted). */
    @SuppressWarnings("unchecked")
    public BaseMultiItemAdapter(List<? extends T> data) {
        super(0, (List<T>) data);
    }

    public void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    /** Forgets every registered layout, so a subclass can register its own set. */
    public void resetItemTypes() {
        layouts.clear();
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        if (item instanceof ListItem) {
            return ((ListItem) item).getItemType();
        }
        return super.getItemViewType(position);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layouts.get(viewType, mLayoutResId);
    }
}
