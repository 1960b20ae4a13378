package unnamed;

import com.prolificinteractive.materialcalendarview.format.CalendarWeekDayFormatter;

import java.util.Calendar;

/**
 * LabelFormatter.DEFAULT: labels a day-of-week value (Calendar.SUNDAY..SATURDAY) with its short
 * name in the default locale, through the calendar library's week-day formatter.
 */
public class DefaultLabelFormatter implements LabelFormatter {
    private final CalendarWeekDayFormatter formatter;

    public DefaultLabelFormatter(Calendar calendar) {
        formatter = new CalendarWeekDayFormatter(calendar);
    }

    @Override
    public CharSequence formatLabel(int value) {
        return formatter.format(value);
    }
}
