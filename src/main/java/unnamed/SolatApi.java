/*
 * Builds HTTP requests to the app server and a geocoding service, then queues them. Each method
 * builds a URL from ServerUrls and, except for geocoding, a JSON body starting from the inherited
 * getParams(). It wraps them in a JsonRequest, which parses into the given entity class, or in an
 * HttpRequest for a raw string. DefaultApplication's onEvent dispatches the request. Results
 * arrive later through the listener callbacks, not as return values. JSON errors are handled
 * differently in each method: rethrown unchecked, declared as checked, or only printed.
 */
package unnamed;

import android.location.Location;

import com.galvinex.solat.common.ServerUrls;
import com.galvinex.solat.common.entity.geocode.Results;
import com.galvinex.solat.doa.entity.DoaList;
import com.galvinex.solat.home.entity.PrayTimeResultData;

import common.network.ApiClient;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.HttpRequest;
import csu.org.dependency.volley.JsonRequest;

import galvinex.com.common.version.VersionEntity;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public final class SolatApi extends ApiClient {
    //currently only support google api
    public final void fetchGeocode(double latitude, double longitude, @NotNull final RemoteCallbacks.ResponseListener<Results> listener, @NotNull RemoteCallbacks.ErrorCallback errorListener) {
        // Latitude and longitude are joined with a comma using Java's default double formatting,
        // and a key parameter is appended.
        String requestUrl = ServerUrls.googleMapsUrl + "maps/api/geocode/json?" +
                "latlng=" + latitude + "," + longitude +
                "&key=YOUR_GOOGLE_MAPS_API_KEY";
        // The empty string is the request body, so all input travels in the query.
        JsonRequest<Results> request =
                new JsonRequest<Results>(requestUrl, Results.class, "", listener, errorListener);

        DefaultApplication.getInstance().onEvent(request);

    }

    /**
     * The response is passed through as a raw string, and no error callback is supplied.
     */
    public final void fetchAdzanTimes(@NotNull String lastModifiedDate, @NotNull RemoteCallbacks.ResponseListener<String> listener) {
        String requestUrl = ServerUrls.apiUrl + "resource/adzan";
        JSONObject params = getParams();
        try {
            // The body carries the shared params plus the client's last-modified date.
            params.put("lastModifiedDate", lastModifiedDate);
        } catch (JSONException e) {
            // JSON errors are passed on to the caller unchecked
            throw rethrow(e);
        }
        // HttpRequest takes the serialized body and only a success listener.
        HttpRequest request = new HttpRequest(requestUrl, params.toString(), listener);
        DefaultApplication.getInstance().onEvent(request);
    }

    /**
     * The location may be null, in which case no coordinate object is sent. A null zone is removed
     * by org.json put, so locName then holds only state. JSONException from any put is declared to
     * the caller.
     */
    public final void fetchSolatInfo(@NotNull String state, String zone, @NotNull String country, Location location, @NotNull RemoteCallbacks.ResponseListener<PrayTimeResultData> listener, RemoteCallbacks.ErrorCallback errorListener) throws JSONException {
        String requestUrl = ServerUrls.apiUrl + "solat/info";

        JSONObject params = getParams();
        if (location != null) {
            JSONObject coordinate = new JSONObject();
            // Appending an empty string sends each coordinate as a JSON string rather than a
            // number.
            coordinate.put("lat", location.getLatitude() + "");
            coordinate.put("long", location.getLongitude() + "");
            params.put("coordinate", coordinate);
        }
        // Today's date stamp is sent together with a fixed period of 1.
        params.put("date", TimeUtil.todayDateStamp());
        params.put("period", 1);
        params.put("country", country);
        JSONObject locName = new JSONObject();
        locName.put("state", state);
        locName.put("zone", zone);
        params.put("locName", locName);

        JsonRequest<PrayTimeResultData> request =
                new JsonRequest<PrayTimeResultData>(requestUrl, PrayTimeResultData.class, params.toString(), listener, errorListener);

        DefaultApplication.getInstance().onEvent(request);
    }


    /**
     * If the put fails, the stack trace is printed and the request still goes out without
     * lastModifiedDate.
     */
    public final void fetchDoaList(@NotNull String lastModifiedDate, @NotNull RemoteCallbacks.ResponseListener<DoaList> listener, @NotNull RemoteCallbacks.ErrorCallback errorListener) {
        String requestUrl = ServerUrls.apiUrl + "doa/content";

        JSONObject params = getParams();
        try {
            params.put("lastModifiedDate", lastModifiedDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonRequest<DoaList> request =
                new JsonRequest<DoaList>(requestUrl, DoaList.class, params.toString(), listener, errorListener);

        DefaultApplication.getInstance().onEvent(request);
    }

    /**
     * Only the shared params are sent, and a null error callback is passed, so failures reach no
     * caller code.
     */
    public final void fetchVersionUpgrade(@NotNull RemoteCallbacks.ResponseListener<VersionEntity> listener) {
        JSONObject params = getParams();
        String requestUrl = ServerUrls.apiUrl + "version/upgrade";
        JsonRequest<VersionEntity> request =
                new JsonRequest<VersionEntity>(requestUrl, VersionEntity.class, params.toString(), listener, null);
        DefaultApplication.getInstance().onEvent(request);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generics are erased, so this cast does nothing at runtime and the original exception is
        // thrown as it is. The RuntimeException return type is never produced; it only lets
        // callers write throw rethrow(e).
        throw (T) thrown;
    }
}
