// Stand-in for the Google Places web service (maps/api/place/...: nearbysearch, autocomplete, details, photo) that
// the halal directory calls. It looks places up in the data folder's directory/places.json (a JSON array of places in
// the shape of a Places detail result, plus "keywords": the words a keyword search matches besides the name): nearby
// by distance from the given location within the radius, by type and keyword, nearest first; autocomplete by name,
// nearest first; details by place id; a photo by its reference, from directory/photos/<reference>.png.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class DirectoryHandler implements LocalServer.Handler {
    private static final String BASE = "maps/api/place/";
    private static final String[] NEARBY_FIELDS = {"place_id", "name", "vicinity", "rating", "types", "geometry",
            "opening_hours", "photos"};
    private static final String[] DETAIL_FIELDS = {"place_id", "name", "formatted_address", "formatted_phone_number",
            "url", "rating", "geometry", "opening_hours", "photos"};

    private final File dataDir;
    private final List<JsonObject> places = new ArrayList<>();

    DirectoryHandler(File dataDir) throws IOException {
        this.dataDir = dataDir;
        File file = new File(dataDir, "directory/places.json");
        if (file.isFile()) {
            for (JsonElement e : new JsonParser().parse(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
                places.add(e.getAsJsonObject());
            }
        }
    }

    @Override
    public LocalServer.Response handle(LocalServer.Received request) throws IOException {
        // No key parameter is checked here, whereas Google answers REQUEST_DENIED to a request
        // without a valid API key.
        if (!request.path.startsWith(BASE)) return null;
        switch (request.path.substring(BASE.length())) {
            case "nearbysearch/json":
                return nearby(request);
            case "autocomplete/json":
                return autocomplete(request);
            case "details/json":
                return details(request.param("placeid"));
            case "photo":
                return photo(request.param("photoreference"));
            default:
                return null;
        }
    }

    private LocalServer.Response nearby(LocalServer.Received request) {
        double[] from = location(request.param("location"));
        // A missing radius falls back to 50000 m here, whereas Google rejects a nearby search that
        // has neither radius nor rankby=distance with INVALID_REQUEST.
        double radius = number(request.param("radius"), 50000);
        String type = request.param("type");
        String keyword = lower(request.param("keyword"));
        JsonArray results = new JsonArray();
        // All matches come back nearest first in a single answer, whereas Google ranks by
        // prominence unless rankby=distance and gives at most twenty results a page, with a
        // next_page_token for the rest.
        for (JsonObject place : byDistance(from)) {
            if (distance(from, place) > radius) continue;
            if (type != null && !contains(place.getAsJsonArray("types"), type)) continue;
            if (keyword != null && !lower(name(place)).contains(keyword)
                    && !contains(place.getAsJsonArray("keywords"), keyword)) continue;
            JsonObject result = pick(place, NEARBY_FIELDS);
            result.add("reference", place.get("place_id"));
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.add("html_attributions", new JsonArray());
        answer.add("results", results);
        answer.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        return LocalServer.Response.json(answer);
    }

    private LocalServer.Response autocomplete(LocalServer.Received request) {
        String input = lower(request.param("input"));
        JsonArray predictions = new JsonArray();
        for (JsonObject place : byDistance(location(request.param("location")))) {
            // A missing input gives ZERO_RESULTS here, whereas Google answers INVALID_REQUEST
            // because input is required.
            if (input == null || !lower(name(place)).contains(input)) continue;
            JsonObject prediction = new JsonObject();
            prediction.addProperty("description", name(place) + ", " + place.get("vicinity").getAsString());
            prediction.add("place_id", place.get("place_id"));
            predictions.add(prediction);
        }
        JsonObject answer = new JsonObject();
        answer.add("predictions", predictions);
        answer.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        return LocalServer.Response.json(answer);
    }

    private LocalServer.Response details(String placeId) {
        JsonObject answer = new JsonObject();
        answer.add("html_attributions", new JsonArray());
        for (JsonObject place : places) {
            if (place.get("place_id").getAsString().equals(placeId)) {
                answer.add("result", pick(place, DETAIL_FIELDS));
                answer.addProperty("status", "OK");
                return LocalServer.Response.json(answer);
            }
        }
        answer.addProperty("status", placeId == null ? "INVALID_REQUEST" : "NOT_FOUND");
        return LocalServer.Response.json(answer);
    }

    /**
     * maxwidth and maxheight are neither required nor applied, and the stored PNG is sent as it
     * is, whereas Google needs one of them and scales the image to it.
     */
    private LocalServer.Response photo(String reference) throws IOException {
        File image = new File(dataDir, "directory/photos/" + reference + ".png");
        if (reference == null || reference.contains("/") || !image.isFile()) {
            return LocalServer.Response.status(404, "no photo " + reference);
        }
        return new LocalServer.Response(200, "image/png", Files.readAllBytes(image.toPath()));
    }

    private List<JsonObject> byDistance(double[] from) {
        List<JsonObject> sorted = new ArrayList<>(places);
        sorted.sort(Comparator.comparingDouble(p -> distance(from, p)));
        return sorted;
    }

    private static JsonObject pick(JsonObject place, String[] fields) {
        JsonObject out = new JsonObject();
        for (String f : fields) {
            if (place.has(f)) out.add(f, place.get(f));
        }
        return out;
    }

    private static String name(JsonObject place) {
        return place.get("name").getAsString();
    }

    private static boolean contains(JsonArray values, String wanted) {
        if (values == null) return false;
        for (JsonElement v : values) {
            if (v.getAsString().equalsIgnoreCase(wanted)) return true;
        }
        return false;
    }

    private static String lower(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim().toLowerCase(Locale.ROOT);
    }

    private static double number(String s, double fallback) {
        try {
            return s == null ? fallback : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** "lat,lng" (a space may follow the comma); 0,0 when absent or unreadable. */
    private static double[] location(String s) {
        String[] parts = s == null ? new String[0] : s.split(",");
        return parts.length == 2 ? new double[]{number(parts[0], 0), number(parts[1], 0)} : new double[]{0, 0};
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] from, JsonObject place) {
        JsonObject loc = place.getAsJsonObject("geometry").getAsJsonObject("location");
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(loc.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(loc.get("lng").getAsDouble() - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
