package unnamed;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Row holder of {@link BaseItemAdapter}: caches the row's views by id and offers one-line setters for
 * them. Ids registered with {@link #addOnClickListener(int)} are reported as child clicks to an
 * {@link ItemClickListener} on the RecyclerView.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final Set<Integer> childClickViewIds = new LinkedHashSet<>();
    private final Set<Integer> childLongClickViewIds = new LinkedHashSet<>();
    private BaseItemAdapter<?, ?> adapter;
    private RecyclerView recyclerView;
    /** Position forced by the row binder, -1 when the adapter position is used. */
    private int forcedPosition = -1;
    /** Type tag set by the row binder, -1 when none. */
    private int viewType = -1;

    public BaseViewHolder(View view) {
        super(view);
    }

    /** The row's root view. */
    public View getConvertView() {
        return itemView;
    }

    public View getItemView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return (V) view;
    }

    public <V extends View> V findViewById(int viewId) {
        return getView(viewId);
    }

    /** Adapter position of the row, or the position set with {@link #setPosition(int)}. */
    public int position() {
        return forcedPosition >= 0 ? forcedPosition : getAdapterPosition();
    }

    /** Overrides the position {@link #position()} reports; -1 goes back to the adapter position. */
    public BaseViewHolder setPosition(int position) {
        forcedPosition = position;
        return this;
    }

    /** Tags the row with a caller-defined type; -1 clears it. */
    public BaseViewHolder setViewType(int type) {
        viewType = type;
        return this;
    }

    public int getViewType() {
        return viewType >= 0 ? viewType : getItemViewType();
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setText(value);
        }
        return this;
    }

    public BaseViewHolder setText(int viewId, int strId) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setText(strId);
        }
        return this;
    }

    public BaseViewHolder setTextRes(int viewId, int strId) {
        return setText(viewId, strId);
    }

    /** Sets the text colour from a colour resource. */
    public BaseViewHolder setTextColor(int viewId, int colorRes) {
        return setTextColorRes(viewId, colorRes);
    }

    public BaseViewHolder setTextColorRes(int viewId, int colorRes) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setTextColor(ContextCompat.getColor(itemView.getContext(), colorRes));
        }
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        if (view != null) {
            view.setImageResource(imageResId);
        }
        return this;
    }

    public BaseViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
        return this;
    }

    /** Loads a remote image into an ImageView of the row. */
    public BaseViewHolder setImageUrl(int viewId, String url) {
        return setImageUrl(viewId, url, 0);
    }

    /** Loads a remote image; the placeholder shows meanwhile and when the url is empty. */
    public BaseViewHolder setImageUrl(int viewId, String url, int placeholder) {
        ImageView view = getView(viewId);
        if (view == null) {
            return this;
        }
        if (url == null || url.isEmpty()) {
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            } else {
                view.setImageDrawable(null);
            }
            return this;
        }
        if (placeholder != 0) {
            common.network.ImageLoader.getInstance().displayWithPlaceholder(url, view, placeholder);
        } else {
            common.network.ImageLoader.getInstance().display(url, view);
        }
        return this;
    }

    public BaseViewHolder loadImage(int viewId, String url, int placeholder) {
        return setImageUrl(viewId, url, placeholder);
    }

    public BaseViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        View view = getView(viewId);
        if (view != null) {
            view.setBackgroundResource(backgroundRes);
        }
        return this;
    }

    public BaseViewHolder setBackgroundColor(int viewId, int color) {
        View view = getView(viewId);
        if (view != null) {
            view.setBackgroundColor(color);
        }
        return this;
    }

    /** Shows the view, or hides it without keeping its space. */
    public BaseViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public BaseViewHolder setViewVisible(int viewId, boolean visible) {
        return setVisible(viewId, visible);
    }

    /** Hides the view without keeping its space ({@code gone == true}), else shows it. */
    public BaseViewHolder setGone(int viewId, boolean gone) {
        return setVisible(viewId, !gone);
    }

    /** Hides the view but keeps its space ({@code invisible == true}), else shows it. */
    public BaseViewHolder setInvisible(int viewId, boolean invisible) {
        View view = getView(viewId);
        if (view != null) {
            view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        }
        return this;
    }

    public BaseViewHolder setChecked(int viewId, boolean checked) {
        View view = getView(viewId);
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
        return this;
    }

    public BaseViewHolder setEnabled(int viewId, boolean enabled) {
        View view = getView(viewId);
        if (view != null) {
            view.setEnabled(enabled);
        }
        return this;
    }

    public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public BaseViewHolder setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        View view = getView(viewId);
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setOnCheckedChangeListener(listener);
        }
        return this;
    }

    /** Reports taps on this child view to the RecyclerView's {@link ItemClickListener} as child clicks. */
    public BaseViewHolder addOnClickListener(int viewId) {
        childClickViewIds.add(viewId);
        View view = getView(viewId);
        if (view != null && !view.isClickable()) {
            view.setClickable(true);
        }
        return this;
    }

    public BaseViewHolder addOnLongClickListener(int viewId) {
        childLongClickViewIds.add(viewId);
        View view = getView(viewId);
        if (view != null && !view.isLongClickable()) {
            view.setLongClickable(true);
        }
        return this;
    }

    public Set<Integer> getChildClickViewIds() {
        return childClickViewIds;
    }

    public Set<Integer> getChildLongClickViewIds() {
        return childLongClickViewIds;
    }

    public BaseItemAdapter<?, ?> getAdapter() {
        return adapter;
    }

    /** The RecyclerView the owning adapter is attached to, or null. */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    void attach(BaseItemAdapter<?, ?> adapter, RecyclerView recyclerView) {
        this.adapter = adapter;
        if (recyclerView != null) {
            this.recyclerView = recyclerView;
        }
    }
}
