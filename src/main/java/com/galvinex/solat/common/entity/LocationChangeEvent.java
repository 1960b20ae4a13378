/*
 * Event carrying a new Location in a public mutable field.
 */
package com.galvinex.solat.common.entity;

import android.location.Location;

public class LocationChangeEvent {
  public Location location;

  public LocationChangeEvent(Location location) {
    this.location = location;
  }
}
