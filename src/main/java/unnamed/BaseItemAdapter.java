package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list of items and one row layout. A subclass binds a row by overriding
 * one of the hooks, which call each other in this order: {@link #convert(BaseViewHolder, Object, List)}
 * (with payloads) -> {@link #convert(BaseViewHolder, Object)} -> {@link #bindItem(BaseViewHolder, Object)}.
 * Expandable items ({@link ExpandableItem}) can be expanded in place; paging is signalled through
 * {@link LoadMoreListener} when the last row is bound.
 */
public class BaseItemAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    /** Log tag of the adapters. */
    public static final String TAG = BaseItemAdapter.class.getSimpleName();

    /** Asked for the next page once the last row is shown. */
    public interface LoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;

    private RecyclerView recyclerView;
    private LoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = false;
    private boolean loadingMore = false;
    private boolean loadMoreEnded = false;

    public BaseItemAdapter() {
        this(0, null);
    }

    public BaseItemAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseItemAdapter(List<T> data) {
        this(0, data);
    }

    public BaseItemAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        this.mLayoutResId = layoutResId;
    }

    // ---- binding hooks ----

    /** Binds a row with the payloads of a partial change; by default the same as a full bind. */
    protected void convert(VH holder, T item, List<Object> payloads) {
        convert(holder, item);
    }

    /** Binds a row; by default hands over to {@link #bindItem}. */
    protected void convert(VH holder, T item) {
        bindItem(holder, item);
    }

    /** Binds a row. Does nothing unless overridden. */
    protected void bindItem(VH holder, T item) {
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /** Layout of the rows of the given view type. */
    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        View view = mLayoutInflater.inflate(getLayoutId(viewType), parent, false);
        VH holder = createBaseViewHolder(view);
        holder.attach(this, recyclerView);
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindRow(holder, position, new ArrayList<Object>());
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        bindRow(holder, position, payloads);
    }

    private void bindRow(VH holder, int position, List<Object> payloads) {
        if (mContext == null) {
            mContext = holder.itemView.getContext();
        }
        holder.attach(this, recyclerView);
        holder.setPosition(-1);
        holder.setViewType(-1);
        convert(holder, getItem(position), payloads);
        if (position == getItemCount() - 1) {
            requestLoadMore();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        if (mContext == null) {
            mContext = recyclerView.getContext();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Builds the holder: the holder class named as this adapter's type argument when it can be built
     * from a View, else a plain {@link BaseViewHolder}.
     */
    @SuppressWarnings("unchecked")
    protected VH createBaseViewHolder(View view) {
        Class<?> holderClass = findHolderClass(getClass());
        if (holderClass != null && holderClass != BaseViewHolder.class) {
            try {
                if (!Modifier.isAbstract(holderClass.getModifiers())
                        && (holderClass.getEnclosingClass() == null || Modifier.isStatic(holderClass.getModifiers()))) {
                    Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
                    constructor.setAccessible(true);
                    return (VH) constructor.newInstance(view);
                }
            } catch (ReflectiveOperationException ignored) {
                // falls through to the plain holder
            }
        }
        return (VH) new BaseViewHolder(view);
    }

    private static Class<?> findHolderClass(Class<?> type) {
        while (type != null && type != BaseItemAdapter.class) {
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                for (Type argument : ((ParameterizedType) superType).getActualTypeArguments()) {
                    Type raw = argument instanceof ParameterizedType ? ((ParameterizedType) argument).getRawType() : argument;
                    if (raw instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) raw)) {
                        return (Class<?>) raw;
                    }
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }

    // ---- data ----

    public List<T> getData() {
        return mData;
    }

    public List<T> getItems() {
        return mData;
    }

    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    public int indexOf(T item) {
        return mData.indexOf(item);
    }

    /** Replaces the data (null = empty) and redraws; paging starts over. */
    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        loadingMore = false;
        loadMoreEnded = false;
        notifyDataSetChanged();
    }

    /** Replaces the items with a copy of the given ones. */
    public void setItems(List<T> items) {
        setNewData(items == null ? null : new ArrayList<T>(items));
    }

    public void setData(List<T> items) {
        setItems(items);
    }

    public void addData(T item) {
        mData.add(item);
        notifyItemInserted(mData.size() - 1);
    }

    public void addData(int position, T item) {
        mData.add(position, item);
        notifyItemInserted(position);
    }

    public void addData(Collection<? extends T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int start = mData.size();
        mData.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void addData(int position, List<T> items) {
        insertItems(position, items);
    }

    public void insertItems(int position, List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        mData.addAll(position, items);
        notifyItemRangeInserted(position, items.size());
    }

    public void insertItem(int position, T item) {
        addData(position, item);
    }

    public void add(T item) {
        addData(item);
    }

    public void add(int position, T item) {
        addData(position, item);
    }

    public void removeItem(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mData.size() - position);
    }

    public void removeAt(int position) {
        removeItem(position);
    }

    public boolean remove(T item) {
        int position = mData.indexOf(item);
        if (position < 0) {
            return false;
        }
        removeItem(position);
        return true;
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void clearData() {
        clear();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void refresh(int position) {
        notifyItemChanged(position);
    }

    /** Redraws the row of the item, if it is in the list. */
    public void refresh(Object item) {
        int position = mData.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    // ---- expandable items ----

    /** Shows the sub items of the expandable item at the position below it; returns how many. */
    @SuppressWarnings("unchecked")
    public int expand(int position) {
        T item = getItem(position);
        if (!(item instanceof ExpandableItem)) {
            return 0;
        }
        ExpandableItem<T> expandable = (ExpandableItem<T>) item;
        int count = 0;
        if (!expandable.isExpanded()) {
            List<T> subItems = expandable.getSubItems();
            if (subItems != null && !subItems.isEmpty()) {
                mData.addAll(position + 1, subItems);
                count = subItems.size();
            }
            expandable.setExpanded(true);
            if (count > 0) {
                notifyItemRangeInserted(position + 1, count);
            }
        }
        notifyItemChanged(position);
        return count;
    }

    public int expandAll() {
        int count = 0;
        for (int i = mData.size() - 1; i >= 0; i--) {
            count += expand(i);
        }
        return count;
    }

    /** Hides the sub items shown below the expandable item at the position; returns how many. */
    @SuppressWarnings("unchecked")
    public int collapse(int position) {
        T item = getItem(position);
        if (!(item instanceof ExpandableItem)) {
            return 0;
        }
        ExpandableItem<T> expandable = (ExpandableItem<T>) item;
        int count = 0;
        if (expandable.isExpanded()) {
            count = removeShownSubItems(position, expandable);
            expandable.setExpanded(false);
            if (count > 0) {
                notifyItemRangeRemoved(position + 1, count);
            }
        }
        notifyItemChanged(position);
        return count;
    }

    public void collapseAll() {
        for (int i = mData.size() - 1; i >= 0; i--) {
            T item = mData.get(i);
            if (item instanceof ExpandableItem && ((ExpandableItem<?>) item).isExpanded()) {
                collapse(i);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private int removeShownSubItems(int position, ExpandableItem<T> expandable) {
        List<T> subItems = expandable.getSubItems();
        if (subItems == null) {
            return 0;
        }
        int count = 0;
        int index = position + 1;
        while (index < mData.size() && subItems.contains(mData.get(index))) {
            T child = mData.get(index);
            if (child instanceof ExpandableItem && ((ExpandableItem<?>) child).isExpanded()) {
                count += removeShownSubItems(index, (ExpandableItem<T>) child);
                ((ExpandableItem<?>) child).setExpanded(false);
            }
            mData.remove(index);
            count++;
        }
        return count;
    }

    /** Position of the expandable item whose sub items hold the item, or -1. */
    @SuppressWarnings("unchecked")
    public int getParentPosition(T item) {
        int position = mData.indexOf(item);
        for (int i = position - 1; i >= 0; i--) {
            T candidate = mData.get(i);
            if (candidate instanceof ExpandableItem && ((ExpandableItem<T>) candidate).contains(item)) {
                return i;
            }
        }
        return -1;
    }

    // ---- paging ----

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
        this.loadMoreEnabled = true;
    }

    public void setEnableLoadMore(boolean enable) {
        this.loadMoreEnabled = enable;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnabled && loadMoreListener != null;
    }

    public boolean isLoading() {
        return loadingMore;
    }

    /** The requested page arrived; the next one may be asked for. */
    public void loadMoreComplete() {
        loadingMore = false;
    }

    /** There are no more pages. */
    public void loadMoreEnd(boolean gone) {
        loadingMore = false;
        loadMoreEnded = true;
    }

    /** Loading the page failed; it is asked for again when the last row shows again. */
    public void loadMoreFail() {
        loadingMore = false;
    }

    /** Starts paging over. */
    public void resetLoadMoreView() {
        loadingMore = false;
        loadMoreEnded = false;
    }

    private void requestLoadMore() {
        if (!isLoadMoreEnable() || loadingMore || loadMoreEnded || mData.isEmpty()) {
            return;
        }
        loadingMore = true;
        final LoadMoreListener listener = loadMoreListener;
        Runnable request = new Runnable() {
            @Override
            public void run() {
                listener.onLoadMoreRequested();
            }
        };
        if (recyclerView != null) {
            recyclerView.post(request);
        } else {
            request.run();
        }
    }
}
