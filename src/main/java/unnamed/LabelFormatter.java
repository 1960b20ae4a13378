/*
 * Contract for turning an integer into label text, with a shared DEFAULT.
 */
package unnamed;

public interface LabelFormatter {
    LabelFormatter DEFAULT = new DefaultLabelFormatter(com.prolificinteractive.materialcalendarview.CalendarUtils.getInstance());

    CharSequence formatLabel(int value);
}
