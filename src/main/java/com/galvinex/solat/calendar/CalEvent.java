/*
 * Stores a calendar event as an ActiveAndroid table row, with a date string that parseCalendar
 * reads as yyyy-MM-dd. getKey derives a year-and-month bucket from that date, and compareTo orders
 * events by date and then by row id, which the TreeSets in the calendar screens rely on.
 */
package com.galvinex.solat.calendar;

import android.content.Context;
import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Update;
import com.galvinex.solat.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.CalendarUtils;

@Table(name = "CalEvent") public class CalEvent extends Model implements Serializable, Comparable {
    @Column(name = "eventTitle")    public String eventTitle;
    @Column(name = "subtitle")      public String subtitle;
    @Column(name = "category")      public int category;
    @Column(name = "eventDate")     protected String date = null;

    @Column(name = "serializableId") public long serializableId;

    // keeps the database id in a column of its own
    @Override protected void onIdSet(long id) {
        // Writes the id to the row at once, so a saved event can be matched by serializableId
        // across instances and screens.
        serializableId = id;
        new Update(CalEvent.class).set("serializableId = ?", serializableId).where("Id = ?", id).execute();
    }

    public CalEvent() { }

    public CalEvent(Calendar calendar) {
        date = CalendarUtils.formatDate(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        );
    }

    public String getDate() {
        if (date == null) {
            Calendar calendar = Calendar.getInstance();
            // A missing date is filled with today and kept, so later calls return the same day.
            date = CalendarUtils.formatDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            );
        }
        return date;
    }

    void setDate(String date) {
        this.date = date;
    }

    Calendar parseCalendar() {
        // A null or unparseable date yields the current moment, while a parsed date yields
        // midnight of that day in the default time zone.
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return calendar;
    }

    // an identifier for event grouping by month: year * 100 + month
    public int getKey() {
        // MONTH is zero-based, so 2024-03-05 gives 2024 * 100 + 2 = 202402.
        int key = parseCalendar().get(Calendar.YEAR) * 100 + parseCalendar().get(Calendar.MONTH);
        Log.d("CalEvent", "getKey: " + key);
        return key;
    }

    String getCategoryName(Context context) {
        return category == 0 ? context.getString(R.string.category_event) : context.getString(R.string.category_special);
    }

    void toggleCategory() {
        // From 0 the result is 1, and from 1 it is 2 % 2 = 0.
        this.category = (++category) % 2;
    }


    @Override
    public int compareTo(Object other) {
        return compareToEvent((CalEvent) other);
    }

    public int compareToEvent(CalEvent event) {
        // Events on the same instant are ordered by row id difference cast to int. When this event
        // has no id the result is 0, so a TreeSet treats it as a duplicate of a same-instant
        // event.
        int result = parseCalendar().compareTo(event.parseCalendar());
        if (result == 0) {
            long diff = 0L;
            if (getAAId() != null) {
                diff = getAAId() - (event.getAAId() == null ? 0 : event.getAAId());
            }
            return (int) diff;
        }
        return result;
    }

    /**
     * The ids are left alone, so this instance keeps its row and serializableId while taking the
     * other event's content.
     */
    public void copyFrom(CalEvent event) {
        category = event.category;
        subtitle = event.subtitle;
        eventTitle = event.eventTitle;
        date = event.date;
    }
}
