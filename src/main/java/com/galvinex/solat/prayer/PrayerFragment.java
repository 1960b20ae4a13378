/*
 * Lists prayers sorted by title and opens the tapped one in `PrayerDetailFragment`. `loadPrayers`
 * shows the cached rows first and then calls `syncPrayers`, which sends the stored last-modified
 * date to the server. A non-empty reply replaces all cached `PrayerItem` rows and the list.
 * `LoadFailureController` handles a failed request, calling `retry` (another sync) when `canRetry`
 * reports the list is empty. `PrayerAdapter.setPrayers` sorts, numbers and rewrites titles in
 * place before showing them.
 */
package com.galvinex.solat.prayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.galvinex.solat.R;
import com.galvinex.solat.common.ServerUrls;
import com.galvinex.solat.common.fragment.BaseSecondaryFragment;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.JsonRequest;

import galvinex.com.common.base.BaseTerminalActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LoadFailureController;
import unnamed.QuranDao;
import unnamed.RemoteCallbacks;
import unnamed.Reloader;

public class PrayerFragment extends BaseSecondaryFragment implements Reloader {

    private PrayerAdapter adapter;
    private String prayerTitleMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_prayer, container, false);
        // The prefix text is read here because `setPrayers` needs it to build each displayed
        // title.
        getActivity().setTitle(R.string.main_prayer);
        prayerTitleMsg = getString(R.string.prayer_title_msg);
        ListView listView = (ListView) rootView.findViewById(R.id.prayer_list);
        adapter = new PrayerAdapter(getActivity());
        listView.setAdapter(adapter);

        // The adapter's own sorted list is passed along, so the tapped position points to the same
        // item in the detail screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((BaseTerminalActivity)_mActivity).addFragment(PrayerDetailFragment.newInstance(adapter.getPrayers(), position));
            }
        });
        return rootView;
    }

    private LoadFailureController syncHelper;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before `loadPrayers` because `syncPrayers` asks it for the load callback.
        syncHelper = new LoadFailureController(this);
        syncHelper.setReloader(this);
        loadPrayers();
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
    }

    class PrayerAdapter extends BaseAdapter {

        private List<PrayerItem> items;
        private Context context;
        @Override
        public Object getItem(int position) {
            return getPrayer(position);
        }

        public PrayerAdapter(Context context){
            this.context = context;
        }

        public void setPrayers(List<PrayerItem> items) {
            // The sort works on the list it is given, so the caller's list ends up in title order
            // as well.
            Collections.sort(items,new Comparator(){
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareTitles((PrayerItem)lhs,(PrayerItem)rhs);
                }

                public int compareTitles(PrayerItem o1, PrayerItem o2) {
                    return o1.prayerTitleText.compareTo(o2.prayerTitleText);
                }
            });
            int index = 0;
            for(PrayerItem item : items){
                // Numbers start at 1 in sorted order, replacing any index set earlier.
                item.index = ++index;

                String text = item.prayerTitleText;

                // If the message is "prayer" (any case), it goes after the title: "Morning"
                // becomes "Morning prayer". Any other message "X" goes before it: "X Morning".
                if(prayerTitleMsg.equalsIgnoreCase("prayer")){
                    text += " " + prayerTitleMsg;
                }else{
                    text = prayerTitleMsg + " " + text;
                }

                // The new title is written into the item itself, so later reads of
                // `prayerTitleText` on these objects return the combined text.
                item.prayerTitleText = text;

            }
            this.items = items;
            notifyDataSetChanged();
        }

        public List<PrayerItem> getPrayers(){
            return items;
        }

        @Override
        public int getCount() {
            // Reports zero rows until a list has been set.
            return items == null ? 0 : items.size();
        }

        public PrayerItem getPrayer(int position){
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.prayer_item,parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            PrayerItem item = getPrayer(position);
            // The number shown comes from the row position, not from `item.index`.
            holder.indexView.setText((position + 1) + ".");
            holder.titleView.setText(item.prayerTitleText);
            return convertView;
        }

        class ViewHolder{
            public TextView titleView;
            public TextView indexView;

            ViewHolder(View root){
                titleView = (TextView) root.findViewById(R.id.prayer_item_title);
                indexView = (TextView) root.findViewById(R.id.prayer_item_index);
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    private void loadPrayers(){
        showProgressDialog();

        List<PrayerItem> items = new QuranDao().getPrayerItems(storage.getLang());
        if(items == null || items.isEmpty()){
            // With no cached rows, the stored date is reset to an empty string, so the sync
            // request does not send a date from an earlier sync while nothing is stored.
            storage.setLastModifiedDatePrayer("");
        }
        log("load quran title from db:" + (items == null ? "null" : items.size()));
        adapter.setPrayers(items);
        dismissProgressDialog(items);


        // Runs after the cached list is shown; a server reply may replace it.
        syncPrayers();
    }

    private void syncPrayers() {

        RemoteCallbacks.Listener<PrayerList> listener = new RemoteCallbacks.Listener<PrayerList>() {
            @Override
            public void onResponse(PrayerList list) {

                if (list == null) {
                    return;
                }
                // Stored before the contents check, so an empty reply still moves the date forward
                // and keeps the current rows.
                storage.setLastModifiedDatePrayer(list.lastModifiedDate + "");

                if (list.contents == null || list.contents.size() <= 0) {
                    return;
                }

                // Clearing the table first means only the rows from this reply remain cached.
                new Delete().from(PrayerItem.class).execute();

                int index = 0;
                for(PrayerItem item : list.contents){
                    // Rows are saved with 0-based indexes in server order; `setPrayers` then
                    // renumbers the same objects from 1 in title order without saving them again.
                    item.index = index++;
                    item.save();
                }

                // The database write above still happens after destruction; only UI updates are
                // skipped.
                if (isDestroyed) {
                    return;
                }
                adapter.setPrayers(list.contents);
                dismissProgressDialog(list.contents);
            }
        };

        JSONObject json = new JSONObject();
        try {
            json.put("lastModifiedDate", storage.getLastModifiedDatePrayer());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonRequest<PrayerList> request = new JsonRequest<PrayerList>(
                ServerUrls.apiUrl + "prayer/content",
                PrayerList.class, json.toString(), listener, syncHelper.createLoadCallback());
        DefaultApplication.getInstance().onEvent(request);
    }

    @Override
    public void retry() {
        syncPrayers();
    }

    @Override
    public boolean canRetry() {
        // A retry is offered only when nothing is shown yet.
        return adapter.getPrayers().isEmpty();
    }
}
