/*
 * Builds Google Places web service URLs for nearby search, autocomplete and place details, and
 * hands each as a JsonRequest to the application's onEvent for dispatch. Each response is parsed
 * into the given entity class and delivered to the listener. The Companion exposes the query
 * fragments callers pass as searchNearby's keyword, and placesUrl is a mutable static that every
 * request reads at call time.
 */
package com.galvinex.solat.directory;

import android.location.Location;
import android.net.Uri;

import com.galvinex.solat.directory.entity.google.ResponseEntity;
import com.galvinex.solat.directory.entity.google.autocomplete.AutocompleteResponse;
import com.galvinex.solat.directory.entity.google.detail.DetailResponseEntity;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.JsonRequest;

import unnamed.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.RemoteCallbacks;

public final class PlacesApi {
    private static final String restaurantParams = "type=restaurant&keyword=halal";
    private static final String mosqueParams = "type=mosque";
    private static final String apiKey = "YOUR_GOOGLE_API_KEY";
    /** Base of the Places web service; AppInitializer.useServer may point it at another server. */
    public static String placesUrl = "https://maps.googleapis.com/maps/api/place/";
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * Public entry used by the static Companion field; it delegates to the private constructor
         * and ignores the marker.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getRestaurantParams() {
            return PlacesApi.restaurantParams;
        }

        public final String getMosqueParams() {
            return PlacesApi.mosqueParams;
        }
    }

    /**
     * keyword is appended raw as query parameters, so it must already be encoded. For example,
     * latitude 3.1, longitude 101.6, radius 5000 and the mosque fragment give
     * nearbysearch/json?location=3.1,%20101.6&radius=5000&type=mosque&key=.
     */
    public final void searchNearby(Location location, int radius, String keyword, RemoteCallbacks.ResponseListener<ResponseEntity> listener, RemoteCallbacks.ErrorCallback errorListener) {
        Intrinsics.checkParameterIsNotNull(keyword, "keyword");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        Intrinsics.checkParameterIsNotNull(errorListener, "errorListener");
        String params = keyword;
        // A null location becomes coordinates 0,0 instead of failing; the coordinates are joined
        // by an encoded space.
        String url = placesUrl + "nearbysearch/json?location=" + ((location != null ? (Number) Double.valueOf(location.getLatitude()) : 0)) + ",%20" + ((location != null ? (Number) Double.valueOf(location.getLongitude()) : 0)) + "&radius=" + radius + "&" + params + "&key=" + apiKey;
        JsonRequest request = new JsonRequest(url, ResponseEntity.class, "", listener, errorListener);

        DefaultApplication.getInstance().onEvent(request);
    }

    /**
     * input is percent-encoded before it is appended to the URL. No error callback is supplied, so failures
     * reach no listener here.
     */
    public final void autocomplete(Location location, int radius, String input, RemoteCallbacks.ResponseListener<AutocompleteResponse> listener) {
        Intrinsics.checkParameterIsNotNull(input, "input");
        // Coordinates are joined by a plain comma, and a null location again becomes 0,0.
        String url = placesUrl + "autocomplete/json?location=" + ((location != null ? (Number) Double.valueOf(location.getLatitude()) : 0)) + "," + ((location != null ? (Number) Double.valueOf(location.getLongitude()) : 0)) + "&radius=" + radius + "&input=" + Uri.encode(input) + "&key=" + apiKey;
        JsonRequest request = new JsonRequest(url, AutocompleteResponse.class, "", listener, null);

        DefaultApplication.getInstance().onEvent(request);
    }

    public final void fetchDetails(String id, RemoteCallbacks.ResponseListener<DetailResponseEntity> listener, RemoteCallbacks.ErrorCallback errorListener) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        Intrinsics.checkParameterIsNotNull(errorListener, "errorListener");
        // id is appended without encoding.
        String url = placesUrl + "details/json?placeid=" + id + "&key=" + apiKey;
        JsonRequest request = new JsonRequest(url, DetailResponseEntity.class, "", listener, errorListener);

        DefaultApplication.getInstance().onEvent(request);
    }
}
