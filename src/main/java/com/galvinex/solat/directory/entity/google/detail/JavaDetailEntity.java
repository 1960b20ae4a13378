/*
 * Bean for the result of a Places detail request, set through its constructor or public fields. It
 * can be reduced to a DirectoryEntry carrying the place id, name, coordinates and formatted
 * address.
 */
package com.galvinex.solat.directory.entity.google.detail;

import com.galvinex.solat.directory.entity.common.DirectoryEntry;
import com.galvinex.solat.directory.entity.google.Geometry;
import com.galvinex.solat.directory.entity.google.Location;
import com.galvinex.solat.directory.entity.google.Opening_hours;

public class JavaDetailEntity {


    public String name;
    public String formatted_address;
    public String formatted_phone_number;
    public com.galvinex.solat.directory.entity.google.Geometry geometry;
    public String place_id;
    public float rating;
    public String reference;

    public Opening_hours opening_hours;

    public JavaDetailEntity(String name, String formatted_address, String formatted_phone_number, Geometry geometry, String place_id, float rating, String reference, Opening_hours opening_hours) {
        this.name = name;
        this.formatted_address = formatted_address;
        this.formatted_phone_number = formatted_phone_number;
        this.geometry = geometry;
        this.place_id = place_id;
        this.rating = rating;
        this.reference = reference;
        this.opening_hours = opening_hours;
    }

    /**
     * Unlike ResultElement's conversion, phone number, rating and opening hours are not copied,
     * and type stays 0. geometry is dereferenced without a null check, so it must be set; a null
     * location only leaves the coordinates at 0.0.
     */
    public DirectoryEntry toDirectoryEntry() {
        DirectoryEntry entry = new DirectoryEntry();
        entry.placeId = place_id;
        entry.name = name;
        Location l = geometry.getLocation();
        if (l != null) {
            entry.latitude = l.getLat();
            entry.longitude = l.getLng();
        }
        entry.address = formatted_address;

        return entry;
    }


}
