/*
 * Immutable wrapper that carries one Android Location as a single object; the constructor throws
 * if location is null.
 */
package com.galvinex.solat.setting.zone;

import android.location.Location;

import kotlin.jvm.internal.Intrinsics;

public final class LocationHolder {
    private final Location location;

    public final Location getLocation(){
        return this.location;
    }

    public LocationHolder(Location location) {
        Intrinsics.checkParameterIsNotNull(location, "location");
        this.location = location;
    }
}
