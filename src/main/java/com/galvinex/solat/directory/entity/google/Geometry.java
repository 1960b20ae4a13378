package com.galvinex.solat.directory.entity.google;

import java.io.Serializable;

/**
 * "geometry" of a Places result: the place's coordinates under "location".
 */
public class Geometry implements Serializable {
    private Location location;

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
