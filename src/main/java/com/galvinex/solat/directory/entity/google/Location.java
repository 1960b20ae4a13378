/*
 * A plain holder for a place's latitude and longitude; each setter stores its value, each getter
 * returns it, and both default to 0.
 */
package com.galvinex.solat.directory.entity.google;

import java.io.Serializable;

/**
 * "location" of a Places result, in degrees.
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLat() {
        return lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLng() {
        return lng;
    }
}
