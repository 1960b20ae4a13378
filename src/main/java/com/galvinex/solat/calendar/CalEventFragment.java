/*
 * Lists the user's events under month headers, with a title bar that shows the month of the group
 * at the top of the list while scrolling. groupEvents buckets events by CalEvent.getKey in a
 * TreeMap, and EventGroupAdapter exposes that map to GroupedAdapter as groups and children in
 * ascending key order. Add, edit and remove messages arrive over EventBus and change the map in
 * place before the list is refreshed. Tapping an event opens EventAddFragment to edit it.
 */
package com.galvinex.solat.calendar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseFragment;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import common.GroupedAdapter;

import galvinex.com.common.base.TerminalLauncher;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.greenrobot.eventbus.Subscribe;

public class CalEventFragment extends BaseFragment {

    private CharSequence[] monthNames;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // Loaded before the views are built, because the group headers and the title bar index it
        // by month.
        monthNames = getResources().getTextArray(R.array.custom_months);
        View rootView = inflater.inflate(R.layout.fragment_event, container, false);

        initViews(rootView);
        loadAnimation();
        return rootView;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    private View titleBar;
    private TextView titleText;
    private EventGroupAdapter groupAdapter;
    private Animation flipAnimation;
    private void loadAnimation() {
        flipAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.flip_down);
    }

    private void initViews(View rootView) {
        titleBar = rootView.findViewById(R.id.cal_event_title_bar);
        titleText = (TextView) rootView.findViewById(R.id.cal_event_title_tv);

        RecyclerView eventList = (RecyclerView) rootView.findViewById(R.id.cal_event_list);
        eventList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // group by month
        Map<Integer, TreeSet<CalEvent>> groups = groupEvents();
        // With no events the title text is hidden, and addEvent shows it again once an event
        // arrives.
        if (groups.size() == 0) {
            titleText.setVisibility(View.GONE);
        }
        groupAdapter = new EventGroupAdapter(groups);
        eventList.setAdapter(groupAdapter);
        eventList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The view type last seen at the top of the list, so the title changes only when that
            // type changes.
            private int lastGroup = 0;

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (recyclerView.getChildCount() > 0) {
                    // position of the first visible item
                    View firstView = recyclerView.getChildAt(0);
                    int firstPosition = recyclerView.getChildAdapterPosition(firstView);

                    // At the very top the bar is hidden and lastGroup is reset, so scrolling down
                    // again shows a title.
                    if (firstPosition == 0) {
                        if (titleBar.getVisibility() != View.GONE) {
                            titleBar.setVisibility(View.GONE);
                            lastGroup = 0;
                        }
                        return;
                    }

                    int type = groupAdapter.getItemViewType(firstPosition);
                    if (type != lastGroup) {
                        lastGroup = type;

                        // Only view type 1 updates the title, and the first value from locateItem
                        // is used as the group position for getGroupDay.
                        if (type == 1) {
                            int position = groupAdapter.locateItem(firstPosition)[0];
                            CalendarDay day = groupAdapter.getGroupDay(position);
                            showTitle(day);
                        }
                    }
                }
            }
        });
    }

    private void showTitle(CalendarDay day) {
        if (titleBar.getVisibility() != View.VISIBLE) {
            titleBar.setVisibility(View.VISIBLE);
        }
        titleText.startAnimation(flipAnimation);
        // day.getMonth() indexes monthNames directly, so the array needs an entry for every month
        // value a group key can hold.
        titleText.setText(monthNames[day.getMonth()] + " " + day.getYear());
    }

    private Map<Integer, TreeSet<CalEvent>> groupEvents() {
        // A TreeMap keeps its keys ascending, so with year * 100 + month keys the groups run in
        // date order, for example 202311 before 202400.
        Map<Integer, TreeSet<CalEvent>> month2Event = new TreeMap<>();

        // Only events from loadUserEvents appear here, unlike the calendar screen, which loads all
        // events.
        for (CalEvent event : CalEventQuery.loadUserEvents()) {
            int key = event.getKey();
            TreeSet<CalEvent> eventSet = month2Event.get(key);
            if (eventSet == null) {
                eventSet = new TreeSet<>();
                month2Event.put(key, eventSet);
            }
            eventSet.add(event);
        }

        return month2Event;
    }

    /**
     * Same message modes as the calendar screen: 1 adds, 2 edits, 3 removes, and other modes are
     * ignored.
     */
    @Subscribe public void onEvent(Object event) {
        if (event instanceof CalEventMessage) {
            CalEventMessage e = (CalEventMessage) event;
            switch (e.mode) {
                case 1:
                    addEvent(e.event);
                    break;
                case 2:
                    groupAdapter.updateEvent(e.event);
                    break;
                case 3:
                    groupAdapter.removeEvent(e.event);
                    break;
            }
        }
    }

    public void addEvent(CalEvent event) {
        groupAdapter.addEvent(event);
        if (titleText.getVisibility() != View.VISIBLE) {
            titleText.setVisibility(View.VISIBLE);
        }
    }

    class EventGroupAdapter extends GroupedAdapter {
        private Map<Integer, TreeSet<CalEvent>> groups;
        private LayoutInflater inflater;

        EventGroupAdapter(Map<Integer, TreeSet<CalEvent>> groups) {
            this.groups = groups;
            inflater = LayoutInflater.from(getActivity());
        }

        void addEvent(CalEvent event) {
            int key = event.getKey();
            // The int key autoboxes to Integer, matching the map's key type.
            TreeSet<CalEvent> eventsByKeySet = groups.get(key);
            if (eventsByKeySet == null) {
                eventsByKeySet = new TreeSet<>();
                groups.put(key, eventsByKeySet);
            }
            eventsByKeySet.add(event);

            notifyDataSetChanged();
        }

        /**
         * All groups are searched, and a matched event is moved to the group for its new month.
         * The view refreshes even when no event matched.
         */
        void updateEvent(CalEvent event) {
            for (Map.Entry<Integer, TreeSet<CalEvent>> group : groups.entrySet()) {
                for (Iterator<CalEvent> it = group.getValue().iterator(); it.hasNext(); ) {
                    CalEvent eventItem = it.next();
                    if (eventItem.serializableId == event.serializableId) {
                        // Taken out through the iterator and filed by its group's key, as the
                        // edited instance may already hold the new date.
                        it.remove();
                        if (group.getValue().isEmpty()) {
                            // The map changes here, and the return that follows means the entry
                            // iteration never resumes.
                            groups.remove(group.getKey());
                        }
                        eventItem.copyFrom(event);
                        addEvent(eventItem);
                        return;
                    }
                }
            }
            notifyDataSetChanged();
        }

        void removeEvent(CalEvent event) {
            // Only the group for the incoming event's own date is searched, so the stored copy is
            // found only when it sits under that same month key.
            int key = event.getKey();
            TreeSet<CalEvent> eventsByKeySet = groups.get(key);
            if (eventsByKeySet != null) {
                for (CalEvent eventItem : eventsByKeySet) {
                    if (eventItem.serializableId == event.serializableId) {
                        // The loop breaks right after the removal, so the changed set is not
                        // iterated again. An emptied group is dropped so that no header shows for
                        // it.
                        eventsByKeySet.remove(eventItem);
                        if (eventsByKeySet.isEmpty()) {
                            groups.remove(eventItem.getKey());
                        }
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }

        private TreeSet<CalEvent> getGroupList(int groupPosition) {
            // Group positions follow the TreeMap's ascending key order, and the key set is copied
            // to an array on every call.
            Integer groupKey = (Integer) groups.keySet().toArray()[groupPosition];
            log("getList: " + groupPosition + ":" + groupKey.intValue());
            return groups.get(groupKey);
        }

        @Override protected int getGroupCount() {
            return groups.keySet().size();
        }

        @Override protected RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_event_group, parent, false);
            return new EventGroupHolder(view);
        }

        @Override protected void bindGroupViewHolder(RecyclerView.ViewHolder holder, int group) {
            CalendarDay date = getGroupDay(group);
            ((EventGroupHolder) holder).bind(date);
        }

        private CalendarDay getGroupDay(int groupPosition) {
            Integer groupKey = (Integer) groups.keySet().toArray()[groupPosition];
            // Splits the key back into year and month and uses day 1, so 202402 gives year 2024,
            // month 2, day 1.
            return CalendarDay.from(groupKey / 100, groupKey % 100, 1);
        }


        @Override protected int getChildCount(int group) {
            return getGroupList(group).size();
        }

        @Override protected RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_event_child, parent, false);
            return new EventChildHolder(view);
        }

        @Override protected void bindChildViewHolder(RecyclerView.ViewHolder holder, int group, int child) {
            CalEvent event = getChild(group, child);
            ((EventChildHolder) holder).bind(event);
        }

        private CalEvent getChild(int group, int child) {
            // Children follow the TreeSet order: by date, then by row id.
            return (CalEvent) getGroupList(group).toArray()[child];
        }
    }

    class EventChildHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView     titleView;
        private TextView subtitleView;
        private TextView   dateView;

        EventChildHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.event_child_icon);
            titleView = (TextView) itemView.findViewById(R.id.event_child_title);
            subtitleView = (TextView) itemView.findViewById(R.id.event_child_subtitle);
            dateView = (TextView) itemView.findViewById(R.id.event_child_date);
        }

        void bind(final CalEvent event) {
            titleView.setText(event.eventTitle);
            subtitleView.setText(event.subtitle);
            // Shows the raw date text, unlike the calendar screen's formatted date.
            dateView.setText(event.getDate());
            // Category 0 gets the event icon and every other value gets the special icon, the same
            // split getCategoryName uses.
            if (event.category == 0) {
                iconView.setImageResource(R.drawable.ic_event);
            } else {
                iconView.setImageResource(R.drawable.ic_special);
            }
            itemView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override public void onClick(View v) {
                    TerminalLauncher.Companion.launchFragment(getActivity(),
                        EventAddFragment.class,
                        EventAddFragment.newArguments(event));
                }
            });
        }
    }

    class EventGroupHolder extends RecyclerView.ViewHolder {
        private TextView monthView;
        private TextView yearView;

        EventGroupHolder(View itemView) {
            super(itemView);
            monthView = (TextView) itemView.findViewById(R.id.event_group_month);
            yearView = (TextView) itemView.findViewById(R.id.event_group_year);
        }

        @SuppressLint("SetTextI18n") void bind(CalendarDay date) {
            monthView.setText(monthNames[date.getMonth()]);
            yearView.setText(date.getYear() + "");
        }
    }
}
