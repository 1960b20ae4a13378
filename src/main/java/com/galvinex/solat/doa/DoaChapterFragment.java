/*
 * Shows one doa category as a list sorted by title in the stored language. newInstance places the
 * items in the arguments as a Serializable. The adapter sorts that list in place and renumbers
 * each item's index from 1. Tapping a row opens DoaDetailFragment on the sorted list at the tapped
 * position through the host SupportActivity. Sorting runs in the adapter constructor, so each
 * onCreateView sorts and renumbers the list it reads back.
 */
package com.galvinex.solat.doa;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvinex.solat.R;
import com.galvinex.solat.doa.entity.DoaItem;
import com.galvinex.solat.storage.GeneralStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

public class DoaChapterFragment extends Fragment {

    private ChapterAdapter adapter;

    /**
     * The list is stored as a Serializable, so the list and its DoaItems must serialize.
     */
    public static DoaChapterFragment newInstance(ArrayList<DoaItem> items) {
        Bundle args = new Bundle();
        args.putSerializable("doaList", items);
        DoaChapterFragment fragment = new DoaChapterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.layout_base_listview, container, false);
        List<DoaItem> doaItems = (List<DoaItem>) getArguments().getSerializable("doaList");
        adapter = new ChapterAdapter(getActivity(), doaItems);
        listView.setAdapter(adapter);
        // The position handed to the detail screen indexes the adapter's sorted list, so the list
        // must come from this same adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ((SupportActivity)getActivity()).start((DoaDetailFragment.newInstance(adapter.getItems(), i)));
            }
        });
        return listView;
    }


    /**
     * The list passed in is sorted and renumbered in place, so the caller's list order and each
     * DoaItem.index change too.
     */
    class ChapterAdapter extends BaseAdapter {

        private Context context;
        private List<DoaItem> items;
        private int lang;

        ChapterAdapter(Context context, List<DoaItem> items) {
            this.context = context;
            // The language is read once; a later language change does not re-sort or retitle rows
            // until a new adapter is built.
            this.lang = new GeneralStorage(context).getLang();
            // sort items by title
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object o, Object t1) {
                    return compareItems((DoaItem) o, (DoaItem) t1);
                }

                // Items with a null title sort before titled ones. Titled items use
                // String.compareTo, which is case-sensitive, e.g. "Zuhr" sorts before "asar"
                // because uppercase letters come first.
                public int compareItems(DoaItem o1, DoaItem o2) {
                    if (o1 == null || o2 == null)
                        return -1;
                    String t1 = o1.getTitle(lang);
                    String t2 = o2.getTitle(lang);
                    if (t1 != null && t2 != null)
                        return t1.compareTo(t2);
                    if (t1 != null)
                        return 1;
                    return t2 == null ? 0 : -1;
                }
            });
            // update the numbering
            int i = 0;
            // The index is 1-based in sorted order, e.g. three items get 1, 2 and 3;
            // DoaDetailFragment shows it as the "n." prefix.
            for (DoaItem it : items) {
                i++;
                it.index = i;
            }
            this.items = items;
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
            // Every id is 0; the click listener works by position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ItemHolder holder;
            // Row recycling: a new row inflates doa_item and stores its title view in a holder
            // tag, and a reused row reads the holder back instead of looking the view up again.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.doa_item, viewGroup, false);
                holder = new ItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            DoaItem item = getDoaItem(i);
            holder.titleView.setText(item.getTitle(lang));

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
