package com.galvinex.solat.calendar;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.format.DayFormatter;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Hijri date text for a Gregorian day, using the arithmetic (tabular) Islamic calendar. The user's
 * Hijri adjustment (GeneralStorage.getHijriAdjustValue, in days) is applied before converting, so
 * a local sighting one day later is expressed as -1 or +1.
 */
public final class HijriDates {

    private static final String[] MONTHS = {
            "Muharram", "Safar", "Rabiul Awal", "Rabiul Akhir", "Jamadil Awal", "Jamadil Akhir",
            "Rejab", "Syaaban", "Ramadan", "Syawal", "Zulkaedah", "Zulhijjah"
    };

    private HijriDates() {
    }

    /**
     * Returns e.g. "1 Ramadan 1446H", or "1 Ramadan" when withYear is false. The calendar passed
     * in is not changed.
     */
    public static String format(Calendar day, int adjustDays, boolean withYear) {
        int[] hijri = toHijri(day, adjustDays);
        String text = hijri[2] + " " + MONTHS[hijri[1] - 1];
        return withYear ? text + " " + hijri[0] + "H" : text;
    }

    /**
     * {year, month (1-12), day} of the Hijri date for the given Gregorian day plus adjustDays.
     */
    public static int[] toHijri(Calendar day, int adjustDays) {
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DAY_OF_MONTH, adjustDays);
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);

        // Julian day number of the Gregorian date.
        int a = (m - 14) / 12;
        int jd = (1461 * (y + 4800 + a)) / 4 + (367 * (m - 2 - 12 * a)) / 12
                - (3 * ((y + 4900 + a) / 100)) / 4 + d - 32075;

        // Julian day number to the tabular Islamic calendar (30-year cycle of 10631 days).
        int l = jd - 1948440 + 10632;
        int n = (l - 1) / 10631;
        l = l - 10631 * n + 354;
        int j = ((10985 - l) / 5316) * ((50 * l) / 17719) + (l / 5670) * ((43 * l) / 15238);
        l = l - ((30 - j) / 15) * ((17719 * j) / 50) - (j / 16) * ((15238 * j) / 43) + 29;
        int month = (24 * l) / 709;
        int dayOfMonth = l - (709 * month) / 24;
        int year = 30 * n + j - 30;
        return new int[]{year, month, dayOfMonth};
    }

    /**
     * Turns a MaterialCalendarView into the Hijri calendar page: every day cell shows the
     * Gregorian day with the Hijri day under it, and the title shows the Gregorian month (in
     * Indonesian when indonesian is true) with the Hijri month(s) it spans.
     */
    public static void applyTo(MaterialCalendarView calendarView, final boolean indonesian, final int adjustDays) {
        calendarView.setDayFormatter(new DayFormatter() {
            @Override
            public String format(CalendarDay day) {
                return day.getDay() + "\n" + toHijri(day.getCalendar(), adjustDays)[2];
            }
        });
        calendarView.setTitleFormatter(new TitleFormatter() {
            @Override
            public CharSequence format(CalendarDay day) {
                Calendar first = day.getCalendar();
                first.set(Calendar.DAY_OF_MONTH, 1);
                Calendar last = (Calendar) first.clone();
                last.set(Calendar.DAY_OF_MONTH, first.getActualMaximum(Calendar.DAY_OF_MONTH));
                Locale locale = indonesian ? new Locale("in", "ID") : Locale.getDefault();
                String gregorian = new SimpleDateFormat("MMMM yyyy", locale).format(first.getTime());
                int[] from = toHijri(first, adjustDays);
                int[] to = toHijri(last, adjustDays);
                String hijri = from[1] == to[1]
                        ? MONTHS[from[1] - 1] + " " + from[0] + "H"
                        : MONTHS[from[1] - 1] + (from[0] == to[0] ? "" : " " + from[0] + "H")
                                + " - " + MONTHS[to[1] - 1] + " " + to[0] + "H";
                return gregorian + "\n" + hijri;
            }
        });
    }
}
