/*
 * ActiveAndroid-persisted record for one place in the directory, holding name, contact,
 * coordinates, photo URLs, a type code and a favourite flag. It exposes name, address and placeId
 * through the DirectoryItem accessors and is Serializable.
 */
package com.galvinex.solat.directory.entity.common;

import com.activeandroid.DefaultModel;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.galvinex.solat.directory.DirectoryItem;

import java.io.Serializable;

@Table(name = "DirectoryEntry")
public class DirectoryEntry extends DefaultModel implements DirectoryItem, Serializable {

    /**
     * Codes stored in the type column; ResultElement.toDirectoryEntry writes whichever code its
     * caller passes.
     */
    public static final int TYPE_MOSQUE = 1;
    public static final int TYPE_RESTRAUNT = 0;

    @Column(name = "name")
    public String name;
    @Column(name = "phoneNumber")
    public String phoneNumber;
    @Column(name = "latitude")
    public double latitude;
    @Column(name = "longitude")
    public double longitude;
    @Column(name = "address")
    public String address;
    @Column(name = "openHours")
    public String openHours;
    @Column(name = "url")
    public String url;
    /**
     * Holds full photo request URLs built by ResultElement, not raw photo references.
     */
    @Column(name = "photos")
    public String[] photos;
    @Column(name = "type")
    public int type;
    @Column(name = "nowOpen")
    public boolean nowOpen;
    @Column(name = "placeId")
    public String placeId;
    @Column(name = "rating")
    public float rating;
    @Column(name = "isFavourite")
    public boolean isFavourite = false;

    /**
     * Toggles the favourite flag in memory and returns the new value; nothing here saves the row.
     */
    public boolean flipFavourite () {
        isFavourite = !isFavourite;
        return isFavourite;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSub() {
        return address;
    }

    @Override
    public String getStringId() {
        return placeId;
    }
}
