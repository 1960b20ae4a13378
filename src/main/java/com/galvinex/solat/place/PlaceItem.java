/*
 * Holds one place search result: a display name, state, zone, country and location, each required
 * to be non-null when built and readable through getters. PlaceFragment copies the country, state
 * and zone into a SimpleAddress and posts the location.
 */
package com.galvinex.solat.place;

import android.location.Location;

import kotlin.jvm.internal.Intrinsics;

public final class PlaceItem {
    private final String name;
    private final String state;
    private final String zone;
    private final String country;
    private final Location location;

    public final String getName()
    {
        return this.name;
    }

    public final String getState()
    {
        return this.state;
    }

    public final String getZone()
    {
        return this.zone;
    }

    public final String getCountry()
    {
        return this.country;
    }

    public final Location getLocation()
    {
        return this.location;
    }

    public PlaceItem(String name, String state, String zone, String country, Location loc) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(state, "state");
        Intrinsics.checkParameterIsNotNull(zone, "zone");
        Intrinsics.checkParameterIsNotNull(country, "country");
        // Each check throws for a null argument, naming it by the given string, so no getter of a
        // built item returns null.
        Intrinsics.checkParameterIsNotNull(loc, "location");
        this.name = name;
        this.state = state;
        this.zone = zone;
        this.country = country;
        this.location = loc;
    }
}
