/*
 * Shows a month calendar that puts a dot on each day holding an event, with a list below of the
 * events in the month being viewed. Events are loaded once into month buckets keyed by the string
 * form of CalEvent.getKey, and the markedDays set feeds the dot decorator. Both are kept in step
 * when add, edit and remove messages arrive over EventBus. Tapping a day opens EventAddFragment
 * for a new event on that date, and tapping a list row opens either a web page or the editor for
 * that event. setupViews must assign calendarView before loadEvents runs, since marking a day
 * redraws the decorators.
 */
package com.galvinex.solat.calendar;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvinex.solat.Analytics;
import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseSecondaryFragment;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import galvinex.com.common.AppInfo;
import galvinex.com.common.base.TerminalLauncher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.Subscribe;

import unnamed.CalendarUtils;

public class CalCalendarFragment extends BaseSecondaryFragment {

    private MaterialCalendarView calendarView;
    private CalendarEventAdapter eventAdapter;
    /**
     * Days that get a dot. It is shared by the decorator, markDay and unmarkDayIfEmpty, and is
     * only ever added to or removed from, never cleared.
     */
    private final Set<CalendarDay> markedDays = new HashSet<>();

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so messages reach this fragment only while
        // its view exists.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);

        setupViews(rootView);
        return rootView;
    }


    @Override public void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    private void setupViews(View rootView) {
        calendarView = (MaterialCalendarView) rootView.findViewById(R.id.calendar_cal);
        calendarView.setSelectedDate(CalendarDay.today());
        HijriDates.applyTo(calendarView, "id".equals(AppInfo.getLanguage()), storage.getHijriAdjustValue());
        // The decorator checks markedDays on each redraw, so every change to that set must be
        // followed by invalidateDecorators, as markDay and unmarkDayIfEmpty do.
        calendarView.addDecorator(new DayViewDecorator() {
            @Override public boolean shouldDecorate(CalendarDay day) {
                return markedDays.contains(day);
            }

            @Override public void decorate(DayViewFacade view) {
                view.addSpan(new DotSpan(4, 0xFF2E7D32));
            }
        });

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                log("onMonthChanged: " + date.getMonth());
                // The adapter builds its key as year * 100 + month, the same formula as
                // CalEvent.getKey, so the widget's month selects the matching bucket.
                eventAdapter.setMonth(date.getYear(), date.getMonth());
            }
        });

        // tap to add events
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            // Runs on every date change regardless of the selected flag, and the new CalEvent
            // takes its date from the tapped day's Calendar.
            @Override public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // open fragment to add event
                TerminalLauncher.Companion.launchFragment(getActivity(),
                    EventAddFragment.class,
                    EventAddFragment.newArguments(new CalEvent(date.getCalendar())));
            }
        });

        // show events
        final Map<String, TreeSet<CalEvent>> eventsByKey = loadEvents();

        // calendar events;
        RecyclerView eventList = (RecyclerView) rootView.findViewById(R.id.calendar_event_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // 1 is LinearLayoutManager.VERTICAL.
        layoutManager.setOrientation(1);
        eventList.setLayoutManager(layoutManager);
        // The adapter holds the very map loadEvents built, so its adds, edits and removes change
        // it in place, and unmarkDayIfEmpty reads it back through eventAdapter.eventsByKey.
        eventAdapter = new CalendarEventAdapter(eventsByKey);

        // set to current month on default
        Calendar calendar = Calendar.getInstance();
        eventList.setAdapter(eventAdapter);
        // Calendar.MONTH is zero-based, matching the month part of CalEvent.getKey, so 5 March
        // 2024 gives the key 202402 both here and in the map.
        eventAdapter.setMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
    }

    /**
     * Buckets every event from loadAllEvents under "" + getKey, creating each TreeSet on first
     * use, and marks each event's day as it goes. Each set orders its events by
     * CalEvent.compareTo.
     */
    private Map<String, TreeSet<CalEvent>> loadEvents() {
        Map<String, TreeSet<CalEvent>> eventsByKey = new HashMap<>();

        for (CalEvent event : CalEventQuery.loadAllEvents(getContext())) {
            TreeSet<CalEvent> eventSet = eventsByKey.get("" + event.getKey());
            if (eventSet == null) {
                eventSet = new TreeSet<>();
                eventsByKey.put("" + event.getKey(), eventSet);
            }
            log("provide events: " + event.getKey() + ", " + event.eventTitle);
            eventSet.add(event);
            markDay(CalendarDay.from(event.parseCalendar()));
        }
        return eventsByKey;
    }

    /**
     * Receives every posted object and acts only on CalEventMessage: mode 1 adds and marks the
     * day, 2 edits, 3 removes, and any other mode is ignored.
     */
    @Subscribe public void onEvent(Object event) {
        if (event instanceof CalEventMessage) {
            CalEventMessage e = (CalEventMessage) event;
            switch (e.mode) {
                case 1:
                    showEvent(e.event);
                    break;
                case 2:
                    eventAdapter.updateEvent(e.event);
                    break;
                case 3:
                    eventAdapter.removeEvent(e.event);
                    break;
            }
        }
    }

    private void markDay(CalendarDay day) {
        markedDays.add(day);
        calendarView.invalidateDecorators();
    }

    /**
     * Scans every event in every month, and the day stays marked as soon as any remaining event
     * parses to it. Callers must take the event out of its set first, or it would keep its own day
     * marked.
     */
    private void unmarkDayIfEmpty(CalendarDay day) {
        for (TreeSet<CalEvent> eventSet : eventAdapter.eventsByKey.values()) {
            for (CalEvent eventLeft : eventSet) {
                if (CalendarDay.from(eventLeft.parseCalendar()).equals(day)) {
                    return;
                }
            }
        }
        markedDays.remove(day);
        calendarView.invalidateDecorators();
    }

    private void showEvent(CalEvent event) {
        eventAdapter.addEvent(event);
        markDay(CalendarDay.from(event.parseCalendar()));
    }

    class CalendarEventAdapter extends RecyclerView.Adapter<CalendarEventHolder> {
        private Map<String, TreeSet<CalEvent>> eventsByKey;
        /**
         * Empty until setMonth is first called, so getItemCount reports zero before then.
         */
        private String monthKey = "";
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        CalendarEventAdapter(Map<String, TreeSet<CalEvent>> eventsByKey) {
            this.eventsByKey = eventsByKey;
        }

        void setMonth(int year, int month) {
            // The arithmetic runs before the string concatenation, so year 2024 and month 2 give
            // "202402", matching the "" + getKey keys in the map.
            monthKey = year * 100 + month + "";
            log("change month: " + monthKey);
            notifyDataSetChanged();
        }

        void addEvent(CalEvent event) {
            log("add:" + event.serializableId);

            // Files the event under its current date's key. The TreeSet treats an event that
            // compares equal to one already present as a duplicate and keeps the old one.
            int key = event.getKey();
            TreeSet<CalEvent> eventsByKeySet = eventsByKey.get("" + key);
            if (eventsByKeySet == null) {
                eventsByKeySet = new TreeSet<>();
                eventsByKey.put("" + key, eventsByKeySet);
            }
            eventsByKeySet.add(event);

            notifyDataSetChanged();
        }

        /**
         * Matches by serializableId across every month's set rather than by object identity. The
         * found instance takes the new values and is filed again under its new key.
         */
        void updateEvent(CalEvent event) {
            log("edit item:" + event.serializableId + ", " + event.eventTitle);
            Set<String> keysLeft = eventsByKey.keySet();
            for (String key : keysLeft) {
                TreeSet<CalEvent> eventsByKeySet = eventsByKey.get(key);
                for (CalEvent eventLeft : eventsByKeySet) {
                    log("event:" + eventLeft.serializableId + ", " + eventLeft.eventTitle);
                    if (eventLeft.serializableId == event.serializableId) {
                        // Taken out before copyFrom because the TreeSet finds elements through
                        // compareTo, which reads the date. Once the date changed, the lookup would
                        // search the wrong position.
                        eventsByKeySet.remove(eventLeft);
                        CalendarDay oldDay = CalendarDay.from(eventLeft.parseCalendar());
                        eventLeft.copyFrom(event);
                        addEvent(eventLeft);
                        // The new day is marked before the old one is checked, so when both days
                        // are the same the moved event keeps its dot. The return that follows ends
                        // iteration over the set just changed.
                        markDay(CalendarDay.from(eventLeft.parseCalendar()));
                        unmarkDayIfEmpty(oldDay);
                        return;
                    }
                }
            }
        }

        void removeEvent(CalEvent event) {
            log("remove item:" + event.serializableId + ", " + event.eventTitle);
            Set<String> keysLeft = eventsByKey.keySet();
            for (String key : keysLeft) {
                TreeSet<CalEvent> eventsByKeySet = eventsByKey.get(key);
                for (CalEvent eventLeft : eventsByKeySet) {
                    log("event:" + eventLeft.serializableId + ", " + eventLeft.eventTitle);
                    if (eventLeft.serializableId == event.serializableId) {
                        // Removing inside the for-each works only because break stops that loop at
                        // once. Break leaves just the inner loop, so the other months are still
                        // scanned, and the emptied set stays in the map.
                        eventsByKeySet.remove(eventLeft);
                        notifyDataSetChanged();
                        unmarkDayIfEmpty(CalendarDay.from(eventLeft.parseCalendar()));
                        break;
                    }
                }
            }
        }

        @Override public CalendarEventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_calendar_event, parent, false);
            return new CalendarEventHolder(view);
        }

        @Override public void onBindViewHolder(CalendarEventHolder holder, int position) {
            TreeSet<CalEvent> eventsByKeySet = eventsByKey.get(monthKey);
            if (eventsByKeySet != null) {
                // Positions follow the TreeSet's ascending order. The set is copied to an array on
                // every bind, so each bind costs time in proportion to the month's event count.
                holder.bind((CalEvent) eventsByKeySet.toArray()[position]);
            }
        }

        @Override public int getItemCount() {
            TreeSet<CalEvent> eventsByKeySet = eventsByKey.get(monthKey);
            return eventsByKeySet == null ? 0 : eventsByKeySet.size();
        }
    }

    class CalendarEventHolder extends RecyclerView.ViewHolder {
        private TextView     titleView;
        private TextView subtitleView;
        private TextView   dateView;

        CalendarEventHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.calendar_event_item_title);
            subtitleView = (TextView) itemView.findViewById(R.id.calendar_event_item_subtitle);
            dateView = (TextView) itemView.findViewById(R.id.calendar_event_item_date);
        }

        void bind(final CalEvent event) {
            titleView.setText(event.eventTitle);
            subtitleView.setText(event.subtitle);
            try {
                // Reparses the stored yyyy-MM-dd text to show, for example, "Tue, 5 Mar 2024" for
                // 2024-03-05 in an English locale. Unparseable text is shown as it is.
                Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(event.getDate());
                dateView.setText(new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault()).format(date));
            } catch (ParseException e) {
                e.printStackTrace();
                dateView.setText(event.getDate());
            }

            itemView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Events of the MuslimCalEvent subclass report to analytics and open their url
                    // instead of the editor.
                    if (event instanceof MuslimCalEvent) {
                        // report analytics
                        Analytics.report(getContext(), "HijiriCalendarMuslimSpecialDay");

                        String url = ((MuslimCalEvent) event).url;
                        CalendarUtils.openUrl(getContext(), url);
                    } else {
                        TerminalLauncher.Companion.launchFragment(getActivity(),
                            EventAddFragment.class,
                            EventAddFragment.newArguments(event));
                    }
                }
            });
        }
    }
}
