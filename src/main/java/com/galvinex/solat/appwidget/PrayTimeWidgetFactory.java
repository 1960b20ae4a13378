/*
 * Supplies the widget's list rows: today's pray times read from the database, one row each, with
 * the next due time highlighted. Rows are loaded into a sorted set when the factory is built and
 * again on each onDataSetChanged. getViewAt takes a row from that set by position, and
 * findTodayIndex picks the row to highlight. Each row also shows a sound icon, taken from
 * SoundPreferences, for that pray time's key.
 */
package com.galvinex.solat.appwidget;

import android.content.Context;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.activeandroid.query.Select;
import com.galvinex.solat.R;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.parytime.SoundPreferences;

import java.util.List;
import java.util.TreeSet;

import unnamed.TimeUtil;
import unnamed.Logger;

public class PrayTimeWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private TreeSet<PrayTimeEntity> sortedPrayTimes = new TreeSet<>();
    private SoundPreferences prayTimeProvider;
    private Context context;


    public PrayTimeWidgetFactory(Context context) {
        this.context = context;
        prayTimeProvider = new SoundPreferences(context);
        loadTodayTimes();
    }

    private void loadTodayTimes() {
        logMessage("set data");

        // Only rows whose cDate equals today's key are selected.
        String cDate = TimeUtil.todayDateKey();
        List<PrayTimeEntity> prayTimes = new Select()
                .from(PrayTimeEntity.class)
                .where("cDate = ?", cDate)
                .execute();

        if (prayTimes != null) {
            // A fresh set replaces the old one, so rows from earlier loads do not linger; a null
            // result keeps the previous rows. The set keeps rows in the entity's natural order and
            // drops any that compare equal.
            sortedPrayTimes = new TreeSet<>();
            for (PrayTimeEntity time : prayTimes) {
                sortedPrayTimes.add(time);
            }
        }

    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        logMessage("onDataSetChanged");
        // The host asks again after the update broadcast, so the rows are read again here.
        loadTodayTimes();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return sortedPrayTimes.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {

        // The set is copied to an array on each call to reach the row at position.
        PrayTimeEntity time = (PrayTimeEntity) sortedPrayTimes.toArray()[position];
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.pray_time_list_item_4widget);
        // For example, if five rows are in time order and the current time falls between the
        // second and third, index 2 is drawn in black and the rest in home_text; with -1, no row
        // is black.
        int colorRes = (findTodayIndex() == position) ? R.color.black : R.color.home_text;

        int color = context.getResources().getColor(colorRes);
        rv.setTextColor(R.id.pray_time_name_tv, color);
        rv.setTextColor(R.id.pray_time_time_tv, color);
        rv.setImageViewResource(R.id.pray_time_sound_ic,
                prayTimeProvider.isLockerOn(time.key) ? R.drawable.ic_sound_on : R.drawable.ic_sound_off);
        rv.setTextViewText(R.id.pray_time_name_tv, time.key.toUpperCase());
        rv.setTextViewText(R.id.pray_time_time_tv, TimeUtil.keepTime(time.value));

        return rv;
    }

    /**
     * Index of the first pray time that is not earlier than the current time, or -1.
     */
    private int findTodayIndex() {
        int index = 0;

        for (PrayTimeEntity time : sortedPrayTimes) {
            if (TimeUtil.isAfter(time.value, TimeUtil.currentHourMinute())
                    || time.value.equals(TimeUtil.currentHourMinute())) {
                return index;
            }

            index ++;
        }

        return -1;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private void logMessage(String message) {
        Logger.log("AppWidget-provider", message);
    }


}
