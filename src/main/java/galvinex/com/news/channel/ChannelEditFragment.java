/*
 * Lets the user choose which channels appear for the current language section and in what order.
 * loadData fills two adapters from ChannelDAO and records each channel's starting selected flag
 * and orderId in sparse arrays keyed by channel id. Tapping moves a channel between the two grids,
 * and a long press starts drag reordering of the selected grid. onDestroy renumbers the selected
 * channels, writes back only the fields that changed, and then reports analytics and posts
 * ChannelChangeEvent if anything was written.
 */
package galvinex.com.news.channel;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;

import com.galvinex.solat.Analytics;

import dynamicgrid.DynamicGridView;

import galvinex.com.common.base.BaseSupportFragment;
import galvinex.com.news.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.SettingsStore;

public class ChannelEditFragment extends BaseSupportFragment {
    private SelectedItemAdapter selectedItemAdapter;
    private UnselectedItemAdapter unselectedItemAdapter;
    private DynamicGridView selectedListView;
    /**
     * Starting selected flag per channel id, compared in onDestroy to detect selection changes.
     */
    private SparseBooleanArray mInitDataMap = new SparseBooleanArray();
    /**
     * Starting orderId per channel id, compared in onDestroy to detect reordering.
     */
    private SparseIntArray mInitOrderMap = new SparseIntArray();
    private SettingsStore languageStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set here because onViewCreated runs after this and calls loadData, which reads
        // the language section.
        languageStore = SettingsStore.getInstance(getContext());
        return inflater.inflate(R.layout.fragment_channel_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

    }

    private void initView(View view) {
        // Builds both adapters, so it has to run before they are attached to the grids below.
        loadData();

        selectedListView = (DynamicGridView) view.findViewById(R.id.channel_items_selected);
        selectedListView.setAdapter(selectedItemAdapter);
        selectedListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectedListView.startEditMode();
                // Returning false leaves the long press unconsumed after entering drag mode.
                return false;
            }
        });

        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first selected channel is fixed and cannot be removed; getView also disables
                // it.
                if (position != 0) {
                    ChannelItem channelItem = (ChannelItem) selectedItemAdapter.getItem(position);
                    channelItem.setSelected(false);
                    // The same ChannelItem instance moves to the other list, with its flag flipped
                    // so onDestroy sees the change.
                    unselectedItemAdapter.add(channelItem);
                    selectedItemAdapter.remove(channelItem);
                }
            }
        });

        GridView unselectedListView = (GridView) view.findViewById(R.id.channel_items_unselected);
        unselectedListView.setAdapter(unselectedItemAdapter);
        unselectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read before remove(position), because after removal that position
                // holds the next channel.
                unselectedItemAdapter.getItem(position).setSelected(true);
                selectedItemAdapter.add(unselectedItemAdapter.getItem(position));
                unselectedItemAdapter.remove(position);
            }
        });
    }

    /**
     * Both the selected and the unselected channels are recorded, so every item that onDestroy
     * later visits has a baseline entry. For example, channel 5 loaded as selected with orderId 2
     * stores true and 2.
     */
    private void loadData() {

        String lang = languageStore.getSection();
        List<ChannelItem> selectedData = ChannelDAO.Companion.getSelected(lang);

        for (ChannelItem item : selectedData) {
            mInitDataMap.put(item.getChannelId(), item.isSelected());
            mInitOrderMap.put(item.getChannelId(), item.getOrderId());
        }
        selectedItemAdapter = new SelectedItemAdapter(getContext(), selectedData);

        List<ChannelItem> unselectedData = ChannelDAO.Companion.getUnselected(lang);
        for (ChannelItem item : unselectedData) {
            mInitDataMap.put(item.getChannelId(), item.isSelected());
            mInitOrderMap.put(item.getChannelId(), item.getOrderId());
        }
        unselectedItemAdapter = new UnselectedItemAdapter(getContext(), unselectedData);
    }


    /**
     * Numbers the selected channels 0..n-1 in their current grid order. For example, [A, B, C]
     * dragged to [B, A, C] gives B=0, A=1, C=2. Unselected channels keep the orderId they had.
     */
    private void resetIndex() {
        int index = 0;
        List<ChannelItem> selected = selectedItemAdapter.getItems();
        for (ChannelItem item : selected) {
            item.setOrderId(index++);
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // The first back press only leaves drag mode and consumes the event; a second one goes to
        // the default handling.
        if (selectedListView.isEditMode()) {
            selectedListView.stopEditMode();
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        boolean updated = false;

        // Renumbering first makes any drag or add in the selected grid show up as orderId
        // differences below.
        resetIndex();
        List<ChannelItem> all = new ArrayList<>();
        all.addAll(selectedItemAdapter.getItems());
        all.addAll(unselectedItemAdapter.getItems());

        for (ChannelItem item : all) {
            // The selection and the order are checked and written separately, so a channel that
            // was both moved and reordered gets two updates.
            if (mInitDataMap.get(item.getChannelId()) != item.isSelected()) {
                ChannelDAO.Companion.updateSelected(item);
                updated = true;
            }

            if (mInitOrderMap.get(item.getChannelId()) != item.getOrderId()) {
                ChannelDAO.Companion.updateOrder(item);
                updated = true;
            }
        }

        // Analytics and the change event fire once, only if at least one row was written.
        if (updated) {
            Analytics.report(getContext(), "ChannelEdit");
            EventBus.getDefault().post(new ChannelChangeEvent());
        }
    }

    /**
     * Drag-reorderable adapter for the selected channels; every cell is drawn checked.
     */
    public class SelectedItemAdapter extends dynamicgrid.BaseDynamicGridAdapter<ChannelItem> {
        public SelectedItemAdapter(Context context, List<ChannelItem> items) {
            super(context, items, 3);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.channel_item, parent, false);
            ChannelItem item = (ChannelItem) getItem(position);
            CheckBox textView = (CheckBox) view;
            textView.setText(item.getName());
            textView.setChecked(true);
            // Disables position 0 so the fixed first channel cannot be toggled.
            textView.setEnabled(position != 0);
            return view;
        }

        @Override
        public void reorderItems(int originalPosition, int newPosition) {
            // The superclass moves the item within the list; onDestroy persists the new order
            // later through resetIndex.
            super.reorderItems(originalPosition, newPosition);
            Log.d("ChannelEdit", "reorderItems: ");
            Analytics.report(getContext(), "ChannelSort");
        }
    }

    /**
     * Plain adapter for the unselected channels, drawn unchecked. It works on the list it is given
     * directly, so add and remove change the DAO result list and call notifyDataSetChanged to
     * refresh the grid.
     */
    public class UnselectedItemAdapter extends BaseAdapter {
        private Context context;
        private List<ChannelItem> list;

        public UnselectedItemAdapter(Context context, List<ChannelItem> items) {
            this.context = context;
            this.list = items;
        }

        @Override
        public int getCount() {
            // Treats a null list as empty.
            return list == null ? 0 : list.size();
        }

        @Override
        public ChannelItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are unused; every item reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.channel_item, parent, false);
            ChannelItem item = getItem(position);
            CheckBox textView = (CheckBox) view;
            textView.setText(item.getName());
            textView.setChecked(false);
            return view;
        }

        public void remove(int position) {
            list.remove(position);
            notifyDataSetChanged();
        }

        public void addAll(List<ChannelItem> items) {
            list.addAll(items);
            notifyDataSetChanged();
        }

        public void add(ChannelItem item) {
            list.add(item);
            notifyDataSetChanged();
        }

        public List<ChannelItem> getItems() {
            return list;
        }
    }
}
