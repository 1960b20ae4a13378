/*
 * Pairs a mode code with a calendar event, posted on EventBus after an edit.
 */
package com.galvinex.solat.calendar;

class CalEventMessage {
    int mode;
    CalEvent event;

    CalEventMessage(int mode, CalEvent event) {
        this.mode = mode;
        this.event = event;
    }
}
