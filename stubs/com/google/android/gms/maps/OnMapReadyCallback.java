// Stand-in for the Google Maps SDK (play-services-maps 16 is not served here): only the members this app calls.
package com.google.android.gms.maps;

/** Told once the map of a {@link SupportMapFragment} can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
