package dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a {@link DynamicGridView}: holds the items in grid order and moves them when the grid
 * reorders. Subclasses only build the item views.
 */
public abstract class BaseDynamicGridAdapter<T> extends BaseAdapter implements ReorderableAdapter {
    protected Context mContext;
    private final List<T> items = new ArrayList<>();
    private final int columnCount;

    protected BaseDynamicGridAdapter(Context context, List<T> items, int columnCount) {
        this.mContext = context;
        this.columnCount = columnCount;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getItems() {
        return items;
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public boolean canReorder(int position) {
        return true;
    }

    /** Moves the item at originalPosition to newPosition and redraws the grid. */
    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        if (newPosition < getCount()) {
            GridUtils.moveItem(items, originalPosition, newPosition);
            notifyDataSetChanged();
        }
    }
}
