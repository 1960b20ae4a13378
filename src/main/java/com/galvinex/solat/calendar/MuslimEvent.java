/*
 * Holds one bundled special event as parsed from JSON: a title, a description and a link in each
 * of three languages, and a date in epoch seconds. toCalEvent turns it into a MuslimCalEvent
 * tagged with the special category. It copies the description and link chosen by the language
 * code.
 */
package com.galvinex.solat.calendar;

import java.util.Calendar;
import java.util.Date;

public final class MuslimEvent {

    private final String title;
    private final String englishDescription;
    private final String indonesiaDescription;
    private final String bahasaDescription;
    private final String englishURL;
    private final String bahasaURL;
    private final String indonesiaURL;
    private final long date;

    public MuslimEvent(String title, String englishDescription,
                       String indonesiaDescription, String bahasaDescription,
                       String englishURL, String bahasaURL,
                       String indonesiaURL, long date, int flags) {
        this.title = title;
        this.englishDescription = englishDescription;
        this.indonesiaDescription = indonesiaDescription;
        this.bahasaDescription = bahasaDescription;
        this.englishURL = englishURL;
        this.bahasaURL = bahasaURL;
        this.indonesiaURL = indonesiaURL;
        this.date = date;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getEnglishDescription() {
        return this.englishDescription;
    }

    public final String getIndonesiaDescription() {
        return this.indonesiaDescription;
    }

    public final String getBahasaDescription() {
        return this.bahasaDescription;
    }

    public final String getEnglishURL() {
        return this.englishURL;
    }

    public final String getBahasaURL() {
        return this.bahasaURL;
    }

    public final String getIndonesiaURL() {
        return this.indonesiaURL;
    }

    public final long getDate() {
        return this.date;
    }

    public MuslimCalEvent toCalEvent(int language) {
        Calendar cal = Calendar.getInstance();
        // date is stored in seconds
        cal.setTime(new Date(date * 1000));
        MuslimCalEvent evt = new MuslimCalEvent(cal);
        evt.eventTitle = title;

        // category of the bundled special events
        evt.category = 2;
        // Code 1 selects the bahasa texts and 2 the indonesia texts. Any other value, including 0
        // or an unknown code, falls back to English.
        switch (language) {

            case 1: {
                evt.subtitle = bahasaDescription;
                evt.url = bahasaURL;
                break;
            }
            case 2: {
                evt.subtitle = indonesiaDescription;
                evt.url = indonesiaURL;
                break;
            }
            default: {
                evt.subtitle = englishDescription;
                evt.url = englishURL;
                break;
            }
        }
        return evt;
    }
}
