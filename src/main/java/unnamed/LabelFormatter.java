package unnamed;

public interface LabelFormatter {
    /**
     * One shared default instance, built once when the interface is initialised.
     */
    LabelFormatter DEFAULT = new DefaultLabelFormatter(com.prolificinteractive.materialcalendarview.f.a());

    CharSequence formatLabel(int value);
}
