/*
 * Deprecated list screen that shows a ready-made doa list passed in the arguments under "doa_data"
 * and opens DoaDetailFragment at the tapped position. Unlike DoaChapterFragment it neither sorts
 * nor renumbers the items, and each row shows doaTitleText rather than a language-specific title.
 */
package com.galvinex.solat.doa;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseSearchableFragment;
import com.galvinex.solat.doa.entity.DoaItem;

import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

@Deprecated
public class DoaSecondaryFragment extends BaseSearchableFragment {

    private SecondaryAdapter adapter;
    private List<DoaItem> items;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_doa_secondary, container, false);

        // Created before the click listener and loadItems, both of which use it.
        adapter = new SecondaryAdapter(getActivity());

        ListView listView = (ListView) rootView.findViewById(R.id.doa_secondary_list);
        listView.setAdapter(adapter);

        // Pushes the detail screen for the adapter's list through _mActivity cast to
        // SupportActivity; position i indexes that list as given.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ((SupportActivity)_mActivity).start((DoaDetailFragment.newInstance(adapter.getItems(), i)));
            }
        });

        // Called from onCreateView, so the list is read from the arguments again whenever the view
        // is recreated.
        loadItems();

        return rootView;
    }

    private void loadItems() {
        // Requires the arguments to be set; a missing "doa_data" entry gives a null list, which
        // the adapter shows as an empty screen.
        items = (List<DoaItem>) getArguments().getSerializable("doa_data");
        adapter.setItems(items);

    }

    /**
     * Does nothing on resume; the list is set only in onCreateView.
     */
    @Override
    protected void onFragmentResume() {

    }

    class SecondaryAdapter extends BaseAdapter {

        private Context context;
        private List<DoaItem> items;

        SecondaryAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces the list reference and redraws; the list is not copied, so outside changes
         * appear on the next redraw.
         */
        public void setItems(List<DoaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public List<DoaItem> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return getDoaItem(i);
        }

        public DoaItem getDoaItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every id is 0; clicks work by position.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ItemHolder holder;
            // Recycles rows the same way DoaChapterFragment does: a holder is inflated and tagged
            // once, then reused.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.doa_item, viewGroup, false);
                holder = new ItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }
            DoaItem item = getDoaItem(i);
            // Shows doaTitleText as stored, whatever the language setting.
            holder.titleView.setText(item.doaTitleText);

            return view;
        }

        class ItemHolder {
            TextView titleView;

            public ItemHolder(View itemView) {
                titleView = (TextView) itemView.findViewById(R.id.doa_item_title);
            }
        }

    }
}
