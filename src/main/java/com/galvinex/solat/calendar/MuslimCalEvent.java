/*
 * Calendar event from the bundled list, with the selected language's link added.
 */
package com.galvinex.solat.calendar;

import java.util.Calendar;

public class MuslimCalEvent extends CalEvent {
    public String url;

    public MuslimCalEvent(Calendar cal) {
        super(cal);
    }
}
