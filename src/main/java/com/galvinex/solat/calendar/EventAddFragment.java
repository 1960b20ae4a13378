/*
 * Shows an editor for a single calendar event and writes the result to the ActiveAndroid table.
 * onCreateView reads the arguments built by newArguments in loadArguments, which picks the event
 * and its mode; initViews then fills the form and wires the date, category and delete controls.
 * The done item copies the text fields into the event, saves or updates it, posts a
 * CalEventMessage carrying the mode, sets the event as the fragment result and finishes the
 * activity. Delete does the same with mode 3 after removing the row.
 */
package com.galvinex.solat.calendar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.activeandroid.query.Delete;
import com.galvinex.solat.Analytics;
import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseSecondaryFragment;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.greenrobot.eventbus.EventBus;

import unnamed.CalEventUpdater;
import unnamed.CalendarUtils;

public class EventAddFragment extends BaseSecondaryFragment {
    private CalEvent event;
    private TextView titleView;
    private TextView notesView;
    private TextView dateView;
    private View deleteButton;
    private TextSwitcher categorySwitcher;
    // 1 = new event, 2 = editing a saved event, 3 = event deleted
    private int eventMode;


    /**
     * An event whose getAAId is null is passed only by its date, so the editor starts a blank
     * event on that day and drops its other fields. Any other event, including null, is stored
     * whole under "event".
     */
    public static Bundle newArguments(CalEvent event) {
        Log.d("EventAddFragment", "CalCalendar: setArgs:" + (event == null ? -1 : event.serializableId));
        Bundle b = new Bundle();
        if (event != null && event.getAAId() == null) {
            b.putString("date", event.getDate());
        } else {
            b.putSerializable("event", event);
        }
        return b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ll = inflater.inflate(R.layout.fragment_add_event, container, false);

        // loadArguments must run first, because initViews reads both event and eventMode.
        loadArguments();
        initViews(ll);
        return attachToSwipeBack(ll);
    }

    private void loadArguments() {
        Bundle arg = getArguments();
        event = (CalEvent) arg.getSerializable("event");
        // A null event gives a new event whose date is the "date" argument, which is null when
        // that key is absent.
        if (event == null) {
            eventMode = 1;
            String date = arg.getString("date");
            event = new CalEvent();
            event.setDate(date);
        } else if (event.serializableId == 0) {
            eventMode = 1;
        } else {
            log("CalCalendar: getArgs:" + event.serializableId);
            eventMode = 2;
            // The stored row id travels in serializableId, and restoreId receives it before the
            // event can reach the updater.
            event.restoreId(event.serializableId);
        }
        log(event.getAAId() + ", " + event.serializableId + ", " + event.eventTitle);
    }

    private void initViews(final View rootView) {
        final Context context = getActivity();
        titleView = (TextView) rootView.findViewById(R.id.dialog_event_title);
        dateView = (TextView) rootView.findViewById(R.id.dialog_event_date);
        notesView = (TextView) rootView.findViewById(R.id.dialog_event_notes);
        categorySwitcher = (TextSwitcher) rootView.findViewById(R.id.dialog_event_category);
        deleteButton = rootView.findViewById(R.id.dialog_event_delete);

        // The factory must be set before the first setText, because the switcher builds its text
        // views from it.
        setupSwitcher(context, categorySwitcher);
        rootView.findViewById(R.id.dialog_event_date_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CalendarDay calendarDay;
                calendarDay = CalendarDay.today();
                // The picker opens on today's date. The picked date is formatted by CalendarUtils
                // and written to both the event and the label.
                new DatePickerDialog(context,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String date = CalendarUtils.formatDate(year, monthOfYear, dayOfMonth);
                                log("get date:" + date);
                                event.setDate(date);
                                dateView.setText(date);
                            }
                        },
                        calendarDay.getYear(),
                        calendarDay.getMonth(),
                        calendarDay.getDay())
                        .show();
            }
        });

        categorySwitcher.setText(event.getCategoryName(context));
        dateView.setText(event.getDate());
        notesView.setText(event.subtitle);
        titleView.setText(event.eventTitle);
        rootView.findViewById(R.id.dialog_event_category_group)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap advances the category, and the switcher slides the new name in.
                        event.toggleCategory();
                        categorySwitcher.setText(event.getCategoryName(context));
                    }
                });

        // A new event has no stored row to remove, so delete is hidden.
        if (eventMode == 1) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.report(getContext(), "HijiriCalendarDeleteEvent");
                    // The row is removed by serializableId, the id that loadArguments kept in edit
                    // mode.
                    new Delete().from(CalEvent.class)
                            .where("Id = ?", event.serializableId)
                            .execute();
                    // Mode 3 tells EventBus subscribers that the event was removed. The result
                    // bundle still carries the event.
                    eventMode = 3;
                    EventBus.getDefault().post(new CalEventMessage(eventMode, event));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("event", event);
                    setFramgentResult(Activity.RESULT_OK, bundle);
                    getActivity().finish();
                }
            });
        }
    }


    private void setupSwitcher(final Context context, TextSwitcher textSwitcher) {
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return LayoutInflater.from(context)
                        .inflate(R.layout.textview_dialog_event, null);
            }
        });
        Animation in = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
        textSwitcher.setInAnimation(in);
        textSwitcher.setOutAnimation(out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            Bundle bundle = new Bundle();
            // The text fields are read only here, so typed edits reach the event just before it is
            // stored and sent.
            event.eventTitle = titleView.getText().toString();
            event.subtitle = notesView.getText().toString();
            bundle.putSerializable("event", event);
            // Mode 1 inserts a new row; mode 2 goes through CalEventUpdater.
            if (eventMode == 1) {
                Analytics.report(getContext(), "HijiriCalendarAddEvent");
                event.save();
            } else {
                Analytics.report(getContext(), "HijiriCalendarEditEvent");
                new CalEventUpdater().updateEvent(event);
            }
            // Subscribers receive 1 for an added event and 2 for an edited one.
            EventBus.getDefault().post(new CalEventMessage(eventMode, event));
            setFramgentResult(Activity.RESULT_OK, bundle);
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getMenuResId() {
        return R.menu.cal_add_menu;
    }
}
