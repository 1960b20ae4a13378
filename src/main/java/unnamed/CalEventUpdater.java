/*
 * Writes a CalEvent's date, title, subtitle and category back to the CalEvent row whose Id equals
 * the event's getAAId(), in one ActiveAndroid update.
 */
package unnamed;

import com.activeandroid.query.Update;
import com.galvinex.solat.calendar.CalEvent;

public final class CalEventUpdater {
  public final void updateEvent(CalEvent calEvent) {
    new Update(CalEvent.class).set("eventDate = ?, eventTitle = ?, subtitle = ?, category = ?", calEvent.getDate(), calEvent.eventTitle, calEvent.subtitle, calEvent.category).where("Id = ?", calEvent.getAAId()).execute();
  }
}
