/*
 * Drives the Hijri calendar screen under Robolectric against one LocalServer shared by the whole
 * class. Each test reaches the screen from the homepage grid through Host. It finds views by
 * walking the shown view tree with collect, texts and dayCell, and checks the screen against
 * CalEvent rows read through ActiveAndroid's Select. Screens the calendar starts are opened
 * through next, which round-trips the intent through a Parcel, so the started screen sees only
 * what survives parcelling. Updates that land after the main looper idles are polled with
 * Host.waitUntil.
 */
package com.galvinex.solat.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import com.activeandroid.query.Select;
import com.galvinex.solat.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.Host;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Hijri calendar from the features grid: Hijri dates, the special days, personal events (on a phone-sized screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CalendarTest {
    /**
     * Shared by every test in the class; it is set in startServer and stopped in stopServer.
     */
    private static LocalServer server;

    /**
     * Runs once before any test, so all tests talk to the same server instance.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Depth-first walk that appends to out, in tree order, each view that is an instance of type
     * and is shown. The walk still descends into a hidden group, but its children fail isShown
     * too, so nothing under a hidden ancestor is collected.
     */
    private static void collect(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v) && v.isShown()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    /** The texts of the shown TextViews under root. */
    private static List<String> texts(View root) {
        // The order follows collect's depth-first walk, and the list's toString serves as the
        // failure message in the asserts that use it.
        List<View> views = new ArrayList<>();
        collect(root, TextView.class, views);
        List<String> out = new ArrayList<>();
        for (View v : views) out.add(((TextView) v).getText().toString());
        return out;
    }

    /**
     * Day cells are CheckedTextViews whose text is the Gregorian day, a newline, then the Hijri
     * day, so a label is written like "8\n1". Returns the first cell with exactly that text.
     */
    private static View dayCell(View root, String label) {
        List<View> days = new ArrayList<>();
        collect(root, CheckedTextView.class, days);
        for (View v : days) {
            if (((TextView) v).getText().toString().equals(label)) return v;
        }
        // The newline is shown as a slash so the failure message stays on one line, followed by
        // every shown text for comparison.
        throw new AssertionError("no day " + label.replace('\n', '/') + " in " + texts(root));
    }

    /** The calendar from grid item 9, turned to February 2027 (1 Ramadan 1448 falls on 8 February). */
    private static Activity february2027() throws Exception {
        // Grid item 9 of the homepage is the calendar screen.
        HomepageActivity home = Host.home();
        Activity calendar = Host.openGridItem(home, 9);
        MaterialCalendarView view = calendar.findViewById(R.id.calendar_cal);
        // The false argument turns the page without a smooth scroll; idling the main looper
        // afterwards lets the month's days and lists bind before the caller reads them.
        view.setCurrentDate(CalendarDay.from(2027, Calendar.FEBRUARY, 1), false);
        ShadowLooper.idleMainLooper();
        return calendar;
    }

    /** The screen `from` starts, given its intent as the system hands it on: written to a parcel and read back. */
    private static Activity next(Activity from) throws Exception {
        // The read position must be rewound to 0 before createFromParcel, and the parcel is
        // recycled only after the copy exists, since the copy is what gets opened.
        Intent intent = Host.nextActivity(from);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Host.open(delivered);
    }

    /**
     * Checks the month header, a Hijri day number inside a cell, the special day listed under the
     * month, then adds an event by tapping a day.
     */
    @Test
    public void monthShowsHijriDatesSpecialDaysAndAddedEvents() throws Exception {
        Activity calendar = february2027();
        View page = calendar.findViewById(R.id.calendar_cal);
        // The header joins the Gregorian month and the Hijri months the page spans, one per line.
        assertTrue(texts(page).toString(), texts(page).contains("February 2027\nSyaaban - Ramadan 1448H"));
        // Only presence is checked here: dayCell throws if the cell is missing.
        dayCell(page, "8\n1");
        RecyclerView list = calendar.findViewById(R.id.calendar_event_list);
        assertTrue(texts(list).toString(), texts(list).contains("Awal Ramadan"));

        // a tap on a day opens the add screen on that day; Done stores the event, which then shows in the month
        dayCell(page, "10\n3").performClick();
        ShadowLooper.idleMainLooper();
        // The add screen receives the tapped day and shows it as year-month-day.
        Activity add = next(calendar);
        assertEquals("2027-02-10", ((TextView) add.findViewById(R.id.dialog_event_date)).getText().toString());
        ((TextView) add.findViewById(R.id.dialog_event_title)).setText("Iftar with family");
        ((TextView) add.findViewById(R.id.dialog_event_notes)).setText("at home");
        // Done is a menu item, so it is clicked through the activity shadow's menu rather than
        // through a view.
        shadowOf(add).clickMenuItem(R.id.done);
        ShadowLooper.idleMainLooper();
        // The add screen closes itself once the event is stored.
        assertTrue(add.isFinishing());

        // The stored row's title and date match what the add screen held.
        CalEvent saved = new Select().from(CalEvent.class).executeSingle();
        assertEquals("Iftar with family", saved.eventTitle);
        assertEquals("2027-02-10", saved.getDate());
        // The month's list refreshes asynchronously, so it is polled rather than read once.
        Host.waitUntil(() -> texts(list).contains("Iftar with family"));
        View events = calendar.findViewById(R.id.cal_event_list);
        // The events page groups events under a month-name heading, so both the heading and the
        // title are expected.
        Host.waitUntil(() -> texts(events).containsAll(java.util.Arrays.asList("February", "Iftar with family")));
    }

    /** A row of the events page opens the editor: Done rewrites the stored row, Delete drops it, both lists follow. */
    @Test
    public void eventsAreEditedAndDeleted() throws Exception {
        // Saved before the screen opens, so the calendar finds it on start.
        CalEvent stored = new CalEvent();
        stored.setDate("2027-02-10");
        stored.eventTitle = "Iftar";
        stored.save();
        Activity calendar = february2027();
        // The header's event button shows the events page alongside the month.
        calendar.findViewById(R.id.cal_header_event).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView events = calendar.findViewById(R.id.cal_event_list);
        View monthList = calendar.findViewById(R.id.calendar_event_list);
        Host.waitUntil(() -> texts(events).contains("Iftar") && texts(monthList).contains("Iftar"));

        // Child 1 is taken as the event row, with child 0 holding the month heading above it.
        events.getChildAt(1).performClick();
        Activity edit = next(calendar);
        assertEquals("Iftar", ((TextView) edit.findViewById(R.id.dialog_event_title)).getText().toString());
        ((TextView) edit.findViewById(R.id.dialog_event_title)).setText("Iftar at the mosque");
        // One tap on the category group sets category 1, which the stored row is checked for after
        // Done.
        edit.findViewById(R.id.dialog_event_category_group).performClick();
        shadowOf(edit).clickMenuItem(R.id.done);
        ShadowLooper.idleMainLooper();
        CalEvent row = new Select().from(CalEvent.class).executeSingle();
        assertEquals("Iftar at the mosque", row.eventTitle);
        assertEquals(1, row.category);
        Host.waitUntil(() -> texts(events).contains("Iftar at the mosque") && texts(monthList).contains("Iftar at the mosque"));

        // a date in another month moves the event there
        events.getChildAt(1).performClick();
        Activity move = next(calendar);
        // The date group opens a DatePickerDialog; its positive button applies the picked date
        // before Done saves it.
        move.findViewById(R.id.dialog_event_date_group).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(move).clickMenuItem(R.id.done);
        ShadowLooper.idleMainLooper();
        assertEquals("2027-03-05", new Select().from(CalEvent.class).<CalEvent>executeSingle().getDate());
        // After the move the old month heading is gone from the events page, and the month page,
        // still on the earlier month, no longer lists the event.
        Host.waitUntil(() -> texts(events).containsAll(java.util.Arrays.asList("March", "Iftar at the mosque"))
                && !texts(events).contains("February") && !texts(monthList).contains("Iftar at the mosque"));

        events.getChildAt(1).performClick();
        Activity delete = next(calendar);
        // Delete finishes the editor by itself, with no Done click.
        delete.findViewById(R.id.dialog_event_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(delete.isFinishing());
        // No rows are left, which also shows the edit and the move above changed the one row
        // rather than adding new ones.
        assertEquals(0, new Select().from(CalEvent.class).execute().size());
        Host.waitUntil(() -> !texts(events).contains("Iftar at the mosque") && !texts(monthList).contains("Iftar at the mosque"));
    }

    /** A special day's row opens its page in the browser. */
    @Test
    public void specialDayOpensItsPage() throws Exception {
        // Row 0 of the month's list is the special day checked in the first test.
        Activity calendar = february2027();
        RecyclerView list = calendar.findViewById(R.id.calendar_event_list);
        list.getChildAt(0).performClick();
        // The intent is only inspected, not opened: a view action goes to the browser, so its
        // action and data are what is checked.
        Intent view = Host.nextActivity(calendar);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://special-days.example/en/ramadan", view.getDataString());
    }
}
