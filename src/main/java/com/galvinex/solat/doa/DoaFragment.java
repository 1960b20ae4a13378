/*
 * Main doa screen: a horizontal row of category headers above a ViewPager that holds one
 * DoaChapterFragment per category. loadData shows cached categories from the local database when
 * every category has items. It then always asks the server for changes since the stored
 * last-modified date. A reply wipes and rewrites the DoaType and DoaItem tables and rebuilds
 * headers and pages from the fresh data. A swipe clicks the matching header, and a click moves the
 * pager, animates the labels and scrolls the header strip. The Reloader hooks let a
 * LoadFailureController re-run the fetch.
 */
package com.galvinex.solat.doa;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseSearchableFragment;
import com.galvinex.solat.doa.entity.DoaItem;
import com.galvinex.solat.doa.entity.DoaList;
import com.galvinex.solat.doa.entity.DoaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.LoadFailureController;
import unnamed.QuranDao;
import unnamed.RemoteCallbacks;
import unnamed.Reloader;
import unnamed.SolatApi;

public class DoaFragment extends BaseSearchableFragment implements Reloader{

    /**
     * Maps each category to its items in insertion order, which fixes the page order. Pages are
     * built from keySet and headers from the list given to showTypes, so the two must match.
     * Grouping in groupItems relies on DoaType equality.
     */
    private LinkedHashMap<DoaType, ArrayList<DoaItem>> typeItems = new LinkedHashMap<>();
    private LoadFailureController presenter;

    private LinearLayout  headerLayout;
    private HorizontalScrollView headerScroll;
    private ViewPager viewPager;

    /**
     * Header colours and icons cycle by header position, e.g. the fifth header (index 4) reuses
     * colors[0] and icons[0].
     */
    private static final int[] colors = new int[]{
            0xff78d6ff, 0xffff7bb7, 0xffffca6c, 0xff40bc63
    };
    private static final int[] icons = new int[]{
            R.drawable.ic_daily, R.drawable.ic_soul, R.drawable.ic_family, R.drawable.ic_more
    };

    /**
     * -1 means no header has been chosen yet, so the first click animates without hiding an old
     * label.
     */
    private int selectedIndex = -1;
    /**
     * Incremented by each new TypePagerAdapter, so its page ids differ from the previous
     * adapter's. Without that, FragmentPagerAdapter would match the new ids to fragments already
     * attached under the old ones.
     */
    private long pagerGeneration;
    private Animation showAnim;
    private Animation hideAnim;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_doa, container, false);
        getActivity().setTitle(R.string.main_doa);

        initViews(rootView);
        initAnimations();
        return attachToSwipeBack(rootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new LoadFailureController(this);
        presenter.setReloader(this);
        // presenter must be set before loadData, because fetchFromServer asks it for the load
        // callback.
        loadData();
    }

    private void initAnimations() {
        showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.doa_selected);
        hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.doa_unselected);
    }

    private void initViews(View view) {
        headerScroll = (HorizontalScrollView) view.findViewById(R.id.doa_header_scroll);
        headerLayout = (LinearLayout) view.findViewById(R.id.doa_header_ll);
        viewPager = (ViewPager) view.findViewById(R.id.doa_view_pager);
    }


    private void loadData() {
        typeItems.clear();
        showProgressDialog();
        // An empty last-modified date means no usable cache, so the database is skipped and the
        // fetch goes out with the empty date.
        if ("".equals(storage.getLastModifiedDateDoa())) {
            fetchFromServer();
            return;
        }

        boolean reload = false;
        List<DoaType> doaTypes = new Select().all().from(DoaType.class).execute();
        if (doaTypes != null) {
            for (DoaType type : doaTypes) {
                List<DoaItem> doaItems = new QuranDao().getDoaItems(storage.getLang(), type.getAAId());
                if (doaItems == null || doaItems.isEmpty()) {
                    log("Doa " + type.title + " isEmpty");
                } else {
                    log("Doa " + type.title + " is not empty");
                }

                // A single null or empty category is enough to reject the whole cache.
                reload = reload || doaItems == null || doaItems.isEmpty();
                // The cast requires QuranDao to return an ArrayList or null; a null list is stored
                // as null.
                typeItems.put(type, (ArrayList<DoaItem>) doaItems);
            }
        }

        // On reload the date is cleared, so the fetch below asks with an empty date and the
        // progress dialog stays up. Otherwise the cached pages show at once and the fetch only
        // refreshes them.
        if (reload) {
            log("reload Doa");
            storage.setLastModifiedDateDoa("");
        } else {
            log("not empty");
            showTypes(doaTypes);
            dismissProgressDialog(doaTypes);
        }
        // Runs in both branches; even with a valid cache, any non-null reply replaces the stored
        // data and the screen.
        fetchFromServer();

    }


    /**
     * buildHeaders clicks header 0 before setupPager installs the new adapter, so that first
     * setCurrentItem applies to whatever adapter the pager held before.
     */
    private void showTypes(List<DoaType> types) {
        buildHeaders(types);
        setupPager();
    }

    /**
     * build pager and latch it to header scroll
     */
    private void setupPager() {
        viewPager.setAdapter(new TypePagerAdapter(getChildFragmentManager()));
        // Clearing first keeps a rebuilt pager from collecting one more listener on each rebuild.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Replays the selection through the header's TypeClickListener; v is null when
                // there are fewer headers than pages.
                View v = headerLayout.getChildAt(position);

                if (v != null) {
                    v.performClick();
                }
            }
        });
    }

    private void buildHeaders(List<DoaType> types) {
        Context context = getContext();
        // The fragment may be detached by the time a server reply arrives; without a context there
        // is nothing to inflate with.
        if (context == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Old headers are removed so that a rebuild after a reply replaces them rather than
        // appending.
        headerLayout.removeAllViews();

        int index = 0;
        for (DoaType type : types) {
            View headView = inflater.inflate(R.layout.item_doa_head, headerLayout, false);
            headView.setOnClickListener(new TypeClickListener(index, type));

            // Clicked before it is added to headerLayout, so selectedIndex becomes 0 and the pager
            // moves to page 0 during the build.
            if (index == 0) {
                headView.performClick();
            }

            headView.findViewById(R.id.item_doa_head_bg).setBackgroundColor(colors[index % colors.length]);
            ((ImageView) headView.findViewById(R.id.item_doa_head_icon)).setImageResource(icons[index % icons.length]);
            TextView labelView = ((TextView) headView.findViewById(R.id.item_doa_head_label));
            // Labels come from localized resources picked by keyword in the server title, e.g.
            // "Daily Doa" gives doa_daily; any title without daily, soul or family gets doa_more.
            // type.title must be non-null.
            String title = type.title.toLowerCase();

            if (title.contains("daily")) {
                labelView.setText(R.string.doa_daily);
            } else if (title.contains("soul")) {
                labelView.setText(R.string.doa_soul);
            } else if (title.contains("family")) {
                labelView.setText(R.string.doa_family);
            } else {
                labelView.setText(R.string.doa_more);
            }

            headerLayout.addView(headView);
            index++;
        }
    }

    @Override
    public void retry() {
        // Fetches with whatever last-modified date is stored, skipping the cache path in loadData.
        fetchFromServer();
    }

    @Override
    public boolean canRetry() {
        // Retry is offered only while no categories are held, e.g. after a first-run fetch failed.
        return typeItems.isEmpty();
    }

    //region sub classes

    /**
     * pager adapter for doa type
     */
    private class TypePagerAdapter extends FragmentPagerAdapter {

        /**
         * All fragments are created up front, one per category in typeItems key order, so later
         * changes to typeItems do not reach this adapter.
         */
        private List<Fragment> fragments = new ArrayList<>();
        private final long generation;

        public TypePagerAdapter(FragmentManager fm) {
            super(fm);
            generation = ++pagerGeneration;

            for (DoaType type : typeItems.keySet()) {
                fragments.add(DoaChapterFragment.newInstance(typeItems.get(type)));
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Generation in the high 32 bits and position in the low bits, e.g. generation 2 and
            // position 1 give 8589934593.
            return (generation << 32) + position;
        }

        @Override
        public int getCount() {
            int count = fragments == null ? 0 : fragments.size();
            log("getCount: " + count);
            return count;
        }
    }

    /**
     * Listener for item clicks that would show its sub items in a {@link ViewPager}.
     */
    private class TypeClickListener implements View.OnClickListener {

        int position;
        DoaType type;

        private TypeClickListener(int position, DoaType type) {
            this.position = position;
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            log("onClick:" + position + ", " + selectedIndex);
            selectPage(position);
            updateSelection(position, view);
            selectedIndex = position;
        }
    }
    //endregion sub classes

    /**
     * Update selected headers and scroll to ends if needed.
     */
    private void updateSelection(int position, View view) {
        // Clicking the header that is already selected skips both animations.
        if (position != selectedIndex) {
            view.findViewById(R.id.item_doa_head_label).startAnimation(showAnim);
            // The bounds check covers the initial -1 and a header strip rebuilt with fewer
            // children than before.
            if (selectedIndex >= 0 && selectedIndex < headerLayout.getChildCount()) {
                View oldHeader = headerLayout.getChildAt(selectedIndex);
                oldHeader.findViewById(R.id.item_doa_head_label).startAnimation(hideAnim);
            }
        }
        // At the first or last header the strip scrolls fully to that end, with the ends mirrored
        // in right-to-left layouts; middle positions leave the scroll as it is.
        boolean rtl = getResources().getBoolean(R.bool.is_right_to_left);
        if (position == 0) {
            headerScroll.fullScroll(rtl ? HorizontalScrollView.FOCUS_RIGHT : HorizontalScrollView.FOCUS_LEFT);
        } else if (position == headerLayout.getChildCount() - 1) {
            headerScroll.fullScroll(!rtl ? HorizontalScrollView.FOCUS_RIGHT : HorizontalScrollView.FOCUS_LEFT);
        }
    }

    /**
     * Switch to a doa type page.
     */
    private void selectPage(int position) {
        // The header index is used directly as the page index; both follow typeItems order.
        viewPager.setCurrentItem(position, true);
    }

    private void fetchFromServer() {

        // check whether any items are stored
        if (!new Select().from(DoaItem.class).exists()) {
            // An empty DoaItem table forces a full download even when a date is stored.
            storage.setLastModifiedDateDoa("");
        }

        // Runs on the reply: it persists the data first, then rebuilds the screen unless the
        // fragment is gone.
        RemoteCallbacks.ResponseListener<DoaList> responseListener = new RemoteCallbacks.ResponseListener<DoaList>() {

            @Override
            public void onResponse(DoaList doaList) {
                // A null reply leaves the stored data and the screen unchanged.
                if (doaList == null) {
                    return;
                }

                // Saved before the rows are rewritten; the + "" stores the date in its string
                // form.
                storage.setLastModifiedDateDoa(doaList.lastModifiedDate + "");
                //Clear Data
                new Delete().from(DoaType.class).execute();
                // Both tables are emptied before saving, so the reply's contents become the whole
                // stored set.
                new Delete().from(DoaItem.class).execute();
                // idMap records the row id each type key was first saved under; countMap counts
                // the items per type id so that they can be numbered.
                HashMap<String, Long> idMap = new HashMap<>();
                HashMap<Long, Integer> countMap = new HashMap<>();
                //Saving Data
                for (DoaItem newItem : doaList.contents) {
                    log("DoaType: " + newItem.doaType.type);
                    // When save returns null or a non-positive id, the id recorded for the same
                    // type key is reused; if none is recorded, typeId stays null.
                    Long typeId = newItem.doaType.save();
                    if (typeId == null || typeId <= 0) {
                        typeId = idMap.get(newItem.doaType.type);
                    } else {
                        idMap.put(newItem.doaType.type, typeId);
                    }

                    // Items sharing a type id are numbered from 1 in reply order, e.g. types A, B,
                    // A get indexes 1, 1, 2.
                    int index = countMap.get(typeId) == null ? 0 : countMap.get(typeId);
                    index++;
                    countMap.put(typeId, index);

                    newItem.index = index;
                    newItem.doaTypeId = typeId;
                    newItem.save();
                }

                // The data is saved even if the fragment was destroyed in the meantime; only the
                // screen update is skipped.
                if (isDestroyed) {
                    return;
                }

                // Groups the in-memory reply rather than reading the database again.
                groupItems(doaList.contents);
            }
        };
        new SolatApi().fetchDoaList(storage.getLastModifiedDateDoa(), responseListener, presenter.createLoadCallback());

    }


    /**
     * Rebuilds typeItems from the reply in first-seen order, grouping by each item's doaType, so
     * items land together only when their DoaType objects are equal. Each list keeps reply order;
     * DoaChapterFragment later re-sorts it and renumbers it.
     */
    private void groupItems(List<DoaItem> contents) {
        typeItems.clear();
        for (DoaItem item : contents) {
            ArrayList<DoaItem> items = typeItems.get(item.doaType);
            if (items == null) {
                items = new ArrayList<>();
                typeItems.put(item.doaType, items);
            }
            items.add(item);
        }

        List<DoaType> types = new ArrayList<>();
        for (DoaType type : typeItems.keySet()) {
            types.add(type);
        }

        showTypes(types);
        dismissProgressDialog(types);
    }

}
