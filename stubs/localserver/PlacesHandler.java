// Part of the local server stand-in: Google's reverse geocoding (maps/api/geocode/json?latlng=lat,lng) and Mapbox's
// place search (geocoding/v5/mapbox.places/<query>.json), answered from the towns of the places data file.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.IOException;
import java.util.List;

public final class PlacesHandler implements LocalServer.Handler {
    private static final String GEOCODE = "maps/api/geocode/json";
    private static final String MAPBOX = "geocoding/v5/mapbox.places/";

    private final Places places;

    PlacesHandler(File dataDir) throws IOException {
        places = new Places(dataDir);
    }

    @Override
    public LocalServer.Response handle(LocalServer.Received request) {
        // Any key or other query parameter is ignored here, whereas Google's geocoding service
        // answers REQUEST_DENIED to a request without a valid key.
        if (request.path.equals(GEOCODE)) return geocode(request.param("latlng"));
        if (request.path.startsWith(MAPBOX) && request.path.endsWith(".json")) {
            return search(request.path.substring(MAPBOX.length(), request.path.length() - ".json".length()));
        }
        return null;
    }

    private LocalServer.Response geocode(String latlng) {
        JsonObject out = new JsonObject();
        JsonArray results = new JsonArray();
        String[] parts = latlng == null ? new String[0] : latlng.split(",");
        Places.Town town = null;
        // With no latlng, or one without exactly two parts, this stub answers ZERO_RESULTS; Google
        // answers a missing latlng with INVALID_REQUEST.
        if (parts.length == 2) {
            try {
                town = places.near(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            } catch (NumberFormatException e) {
                out.addProperty("status", "INVALID_REQUEST");
                out.add("results", results);
                return LocalServer.Response.json(out);
            }
        }
        if (town != null) {
            JsonArray components = new JsonArray();
            components.add(component(town.zone, "locality", "political"));
            components.add(component(town.state, "administrative_area_level_1", "political"));
            components.add(component(town.country, "country", "political"));
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            result.addProperty("formatted_address", town.zone + ", " + town.state + ", " + town.country);
            results.add(result);
        }
        out.add("results", results);
        out.addProperty("status", town == null ? "ZERO_RESULTS" : "OK");
        return LocalServer.Response.json(out);
    }

    private static JsonObject component(String name, String... types) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", name);
        c.addProperty("short_name", name);
        JsonArray t = new JsonArray();
        for (String type : types) t.add(type);
        c.add("types", t);
        return c;
    }

    private LocalServer.Response search(String query) {
        List<Places.Town> found = places.search(query);
        JsonArray features = new JsonArray();
        for (int i = 0; i < found.size(); i++) {
            Places.Town t = found.get(i);
            JsonObject f = new JsonObject();
            f.addProperty("id", "place." + i);
            f.addProperty("text", t.zone);
            f.addProperty("place_name", t.zone + ", " + t.state + ", " + t.country);
            JsonArray center = new JsonArray();
            center.add(t.lng);
            center.add(t.lat);
            f.add("center", center);
            JsonArray context = new JsonArray();
            JsonObject region = new JsonObject();
            region.addProperty("id", "region." + i);
            region.addProperty("text", t.state);
            context.add(region);
            JsonObject country = new JsonObject();
            country.addProperty("id", "country." + i);
            country.addProperty("text", t.country);
            context.add(country);
            f.add("context", context);
            features.add(f);
        }
        JsonObject out = new JsonObject();
        out.addProperty("type", "FeatureCollection");
        // Mapbox gives query as an array of the lowercased search words; this stub gives the
        // decoded path text as one string, and it takes no access token.
        out.addProperty("query", query);
        out.add("features", features);
        return LocalServer.Response.json(out);
    }
}
