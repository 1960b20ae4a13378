/*
 * Marker event class with no fields, so its type alone carries the signal.
 */
package com.galvinex.solat.common.entity;

public final class PrayTimeLoadingFailedEvent {
}
