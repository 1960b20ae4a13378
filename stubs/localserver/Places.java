// Part of the local server stand-in: the few towns of its data file (places/towns.json), with their coordinates,
// state, zone, country, time zone and prayer-time method, looked up by coordinates, by zone and by name.
package localserver;

import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Places {
    /** One town of the data file. */
    static final class Town {
        String name;
        String state;
        String zone;
        String country;
        double lat;
        double lng;
        String timezone;
        String method;
    }

    /** Farthest a coordinate may be from a town to be taken as that town, in km. */
    static final double NEAR_KM = 100;

    final List<Town> towns;

    Places(File dataDir) throws IOException {
        File file = new File(dataDir, "places/towns.json");
        List<Town> read = file.isFile()
                ? LocalServer.GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                        new TypeToken<List<Town>>() { }.getType())
                : null;
        towns = read == null ? new ArrayList<>() : read;
    }

    /** The town nearest to the point, if it is within NEAR_KM; else null. */
    Town near(double lat, double lng) {
        Town best = null;
        double bestKm = NEAR_KM;
        for (Town t : towns) {
            double km = distanceKm(lat, lng, t.lat, t.lng);
            if (km <= bestKm) {
                best = t;
                bestKm = km;
            }
        }
        return best;
    }

    /** The town of this zone (or, with no zone, of this state); the state decides between equal zones. */
    Town byName(String state, String zone) {
        String key = zone == null || zone.isEmpty() ? state : zone;
        if (key == null || key.isEmpty()) return null;
        Town found = null;
        for (Town t : towns) {
            if (t.zone.equalsIgnoreCase(key) || t.name.equalsIgnoreCase(key)
                    || (zone == null || zone.isEmpty()) && t.state.equalsIgnoreCase(key)) {
                if (found == null || t.state.equalsIgnoreCase(state)) found = t;
            }
        }
        return found;
    }

    /** Towns whose name, zone, state or country holds the query, in the file's order. */
    List<Town> search(String query) {
        List<Town> out = new ArrayList<>();
        String q = query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return out;
        for (Town t : towns) {
            String all = (t.name + "|" + t.zone + "|" + t.state + "|" + t.country).toLowerCase(Locale.ROOT);
            if (all.contains(q)) out.add(t);
        }
        return out;
    }

    /** Great-circle distance (haversine, mean Earth radius). */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
