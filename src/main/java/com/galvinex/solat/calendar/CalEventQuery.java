/*
 * Reads calendar events from the ActiveAndroid table. loadAllEvents appends the asset-loaded
 * special events to the stored rows, while loadUserEvents returns only stored rows outside the
 * special category.
 */
package com.galvinex.solat.calendar;

import android.content.Context;

import com.activeandroid.query.Select;

import java.util.List;

public class CalEventQuery {
    public static List<CalEvent> loadAllEvents(Context context) {
        List<CalEvent> all = new Select().all().from(CalEvent.class).execute();
        all.addAll(SpecialEventLoader.loadSpecialEvents(context));
        return all;
    }

    // category 2 holds the bundled special events
    public static List<CalEvent> loadUserEvents() {
        return new Select().all()
                    .from(CalEvent.class)
                    .where("category != ?", 2)
                    .execute();
    }
}
