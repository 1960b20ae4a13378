/*
 * Bean for one place in a Places search reply, filled through its setters. Its main job is
 * toDirectoryEntry, which copies name, coordinates, vicinity, rating and open-now state into a
 * fresh DirectoryEntry and turns each photo reference into a request URL built from
 * PlacesApi.placesUrl and the API key read from the app's string resources. The entry is tagged
 * with the type code the caller passes; missing geometry, location, opening hours or photos leave
 * the matching fields at their defaults.
 */
package com.galvinex.solat.directory.entity.google;

import com.galvinex.solat.R;
import com.galvinex.solat.directory.PlacesApi;
import com.galvinex.solat.directory.entity.common.DirectoryEntry;

import csu.org.dependency.volley.DefaultApplication;

import java.io.Serializable;

public class ResultElement implements Serializable {
    private Geometry geometry;
     private String[] types;
     private String reference;
     private String icon;
     private String place_id;
     private PhotoElement[] photos;
     private String id;
     private Opening_hours opening_hours;
     private String scope;
     private String vicinity;
     private String name;
     private float rating;

    public void setGeometry(Geometry geometry) {
         this.geometry = geometry;
     }
     public Geometry getGeometry() {
         return geometry;
     }

    public void setTypes(String[] types) {
         this.types = types;
     }
     public String[] getTypes() {
         return types;
     }

    public void setReference(String reference) {
         this.reference = reference;
     }
     public String getReference() {
         return reference;
     }

    public void setIcon(String icon) {
         this.icon = icon;
     }
     public String getIcon() {
         return icon;
     }

    public void setPlace_id(String place_id) {
         this.place_id = place_id;
     }
     public String getPlace_id() {
         return place_id;
     }

    public void setPhotos(PhotoElement[] photos) {
         this.photos = photos;
     }
     public PhotoElement[] getPhotos() {
         return photos;
     }

    public void setId(String id) {
         this.id = id;
     }
     public String getId() {
         return id;
     }

    public void setOpening_hours(Opening_hours opening_hours) {
         this.opening_hours = opening_hours;
     }
     public Opening_hours getOpening_hours() {
         return opening_hours;
     }

    public void setScope(String scope) {
         this.scope = scope;
     }
     public String getScope() {
         return scope;
     }

    public void setVicinity(String vicinity) {
         this.vicinity = vicinity;
     }
     public String getVicinity() {
         return vicinity;
     }

    public void setName(String name) {
         this.name = name;
     }
     public String getName() {
         return name;
     }

    public void setRating(float rating) {
        this.rating = rating;
    }
    public float getRating() {
        return rating;
    }

    /**
     * Builds a new, unsaved DirectoryEntry; entry.photos is a fresh array, not this element's
     * photos array. placeId and address are null if the reply lacked them.
     */
    public DirectoryEntry toDirectoryEntry(int type) {
        DirectoryEntry entry = new DirectoryEntry();
        entry.name = name;
        // Geometry and its location are both checked, so a result without coordinates keeps
        // latitude and longitude at 0.0.
        if (geometry != null) {
            Location loc = geometry.getLocation();
            if (loc != null) {
                entry.latitude = loc.getLat();
                entry.longitude = loc.getLng();
            }
        }
        entry.type = type;
        entry.placeId = place_id;
        entry.address = vicinity;
        entry.rating = rating;
        // Open only when opening_hours exists, open_now is non-null and it is true; a missing
        // value counts as closed instead of failing on unboxing.
        entry.nowOpen = !(opening_hours == null) && !(opening_hours.getOpen_now() == null) && opening_hours.getOpen_now();



        // With photos null, entry.photos stays null; an empty array gives an empty array. The key
        // is looked up once per call through the application singleton.
        if (photos != null) {
            String apiKey = DefaultApplication.getInstance().getBaseContext().getString(R.string.google_api_key);
            entry.photos = new String[photos.length];
            for (int i = 0; i < photos.length; i++) {
                PhotoElement photoElement = photos[i];
                // Each element must be non-null; its reference is inserted as-is, so a null
                // reference becomes the literal text null in the URL.
                entry.photos[i] = getImageUrl(apiKey, photoElement.getPhoto_reference());
            }
        }


        return entry;
    }

    /**
     * Appends the photo endpoint to the Places base URL, e.g. base +
     * "photo?maxwidth=600&key=K&photoreference=R"; values are concatenated without URL encoding.
     */
    private String getImageUrl(String apiKey, String ref) {
        return PlacesApi.placesUrl + "photo?maxwidth=600&key=" + apiKey + "&photoreference=" + ref;

    }

}
