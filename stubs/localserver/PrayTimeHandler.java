// Part of the local server stand-in: solat/info. Computes the prayer times of a place for the days asked, from the
// sun's position (declination and equation of time for each day) and the angles of the place's method: no stored
// answers. The place is the request's coordinate (named after the nearest town of the places data file, if one is
// near) or else its state and zone (a town of that file). Keeps the number of answers it computed.
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.IOException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PrayTimeHandler implements LocalServer.Handler {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.ROOT);
    private static final double KAABA_LAT = 21.4225;
    private static final double KAABA_LNG = 39.8262;

    /** A calculation method: the sun's depression at dawn and nightfall, or nightfall as minutes after sunset. */
    static final class Method {
        final String name;
        final double fajrAngle;
        final double ishaAngle;
        final int ishaMinutes;
        final String[] keys;

        Method(String name, double fajrAngle, double ishaAngle, int ishaMinutes, String... keys) {
            this.name = name;
            this.fajrAngle = fajrAngle;
            this.ishaAngle = ishaAngle;
            this.ishaMinutes = ishaMinutes;
            this.keys = keys;
        }
    }

    private static final String[] MALAY_KEYS = {"imsak", "subuh", "syuruk", "zohor", "asar", "maghrib", "isyak"};
    private static final String[] INDONESIAN_KEYS = {"imsak", "subuh", "terbit", "duha", "zohor", "asar", "maghrib", "isyak"};
    private static final String[] PLAIN_KEYS = {"subuh", "syuruk", "zohor", "asar", "maghrib", "isyak"};
    static final Map<String, Method> METHODS = new LinkedHashMap<>();

    static {
        METHODS.put("JAKIM", new Method("JAKIM", 20, 18, 0, MALAY_KEYS));
        METHODS.put("MUIS", new Method("MUIS", 20, 18, 0, MALAY_KEYS));
        METHODS.put("KEMENAG", new Method("KEMENAG", 20, 18, 0, INDONESIAN_KEYS));
        METHODS.put("MWL", new Method("MWL", 18, 17, 0, PLAIN_KEYS));
        METHODS.put("ISNA", new Method("ISNA", 15, 15, 0, PLAIN_KEYS));
        METHODS.put("EGYPT", new Method("EGYPT", 19.5, 17.5, 0, PLAIN_KEYS));
        METHODS.put("MAKKAH", new Method("MAKKAH", 18.5, 0, 90, PLAIN_KEYS));
    }

    private final Places places;
    private int answered;

    PrayTimeHandler(File dataDir) throws IOException {
        places = new Places(dataDir);
    }

    /** How many requests got times. */
    public synchronized int answered() {
        return answered;
    }

    @Override
    public LocalServer.Response handle(LocalServer.Received request) {
        if (!request.path.equals("solat/info")) return null;
        JsonObject body = request.json();
        JsonObject out = new JsonObject();

        Double lat = null;
        Double lng = null;
        JsonElement coordinate = body.get("coordinate");
        if (coordinate != null && coordinate.isJsonObject()) {
            try {
                lat = Double.parseDouble(coordinate.getAsJsonObject().get("lat").getAsString());
                lng = Double.parseDouble(coordinate.getAsJsonObject().get("long").getAsString());
            } catch (RuntimeException e) {
                lat = null;
                lng = null;
            }
        }
        JsonObject locName = body.has("locName") && body.get("locName").isJsonObject()
                ? body.getAsJsonObject("locName") : new JsonObject();
        Places.Town town;
        if (lat != null) {
            town = places.near(lat, lng);
        } else {
            town = places.byName(string(locName, "state"), string(locName, "zone"));
            if (town != null) {
                lat = town.lat;
                lng = town.lng;
            }
        }
        if (lat == null) {
            out.addProperty("status", 0);
            out.addProperty("searchKey", string(locName, "state") + "," + string(locName, "zone"));
            return LocalServer.Response.json(out);
        }

        ZoneId zone = zoneOf(town, request.param("timezone"));
        Method method = METHODS.get(request.param("method") == null ? "" : request.param("method").toUpperCase(Locale.ROOT));
        if (method == null) method = METHODS.get(town != null && town.method != null ? town.method : "MWL");
        LocalDate first;
        try {
            first = LocalDate.parse(request.param("date"), DAY);
        } catch (RuntimeException e) {
            first = LocalDate.now(zone);
        }
        int period = 1;
        try {
            period = Math.max(1, Integer.parseInt(request.param("period")));
        } catch (RuntimeException ignored) {
            // no period: one week
        }

        List<Map<String, String>> days = new ArrayList<>();
        for (int i = 0; i < 7 * period; i++) {
            LocalDate day = first.plusDays(i);
            double offset = zone.getRules().getOffset(day.atTime(12, 0)).getTotalSeconds() / 3600.0;
            Map<String, String> times = new LinkedHashMap<>();
            times.put("solatDate", day.format(DAY));
            times.putAll(times(day, lat, lng, offset, method));
            days.add(times);
        }

        out.addProperty("status", 1);
        if (town != null) {
            JsonObject address = new JsonObject();
            address.addProperty("country", town.country);
            address.addProperty("state", town.state);
            address.addProperty("zone", town.zone);
            out.add("address", address);
        }
        out.add("solatTimesList", LocalServer.GSON.toJsonTree(days));
        out.addProperty("location", lat + "," + lng);
        out.addProperty("source", method.name);
        out.addProperty("searchKey", town != null ? town.state + "," + town.zone : lat + "," + lng);
        out.addProperty("qiblaDirection", qibla(lat, lng));
        synchronized (this) {
            answered++;
        }
        return LocalServer.Response.json(out);
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static ZoneId zoneOf(Places.Town town, String requested) {
        if (town != null && town.timezone != null) return ZoneId.of(town.timezone);
        try {
            return requested == null ? ZoneId.of("UTC") : ZoneId.of(requested);
        } catch (DateTimeException e) {
            return ZoneId.of("UTC");
        }
    }

    /** The day's times by key, "HH:mm" local time; a time the sun never reaches (far north) is left out. */
    static Map<String, String> times(LocalDate day, double lat, double lng, double offsetHours, Method m) {
        double jd = julian(day.getYear(), day.getMonthValue(), day.getDayOfMonth()) - lng / (15 * 24.0);
        // first guesses, as fractions of the day, then the sun's place at each of them
        double fajr = sunAngleTime(jd, lat, m.fajrAngle, 5 / 24.0, true);
        double sunrise = sunAngleTime(jd, lat, 0.833, 6 / 24.0, true);
        double duha = sunAngleTime(jd, lat, -4.5, 6.5 / 24.0, true);
        double dhuhr = midDay(jd, 12 / 24.0);
        double asr = asrTime(jd, lat, 1, 13 / 24.0);
        double sunset = sunAngleTime(jd, lat, 0.833, 18 / 24.0, false);
        double isha = m.ishaMinutes > 0 ? sunset + m.ishaMinutes / 60.0 : sunAngleTime(jd, lat, m.ishaAngle, 18 / 24.0, false);

        double shift = offsetHours - lng / 15.0;
        Map<String, Double> byKey = new LinkedHashMap<>();
        byKey.put("imsak", fajr - 10 / 60.0);
        byKey.put("subuh", fajr);
        byKey.put("syuruk", sunrise);
        byKey.put("terbit", sunrise);
        byKey.put("duha", duha);
        byKey.put("zohor", dhuhr);
        byKey.put("asar", asr);
        byKey.put("maghrib", sunset);
        byKey.put("isyak", isha);
        Map<String, String> out = new LinkedHashMap<>();
        for (String key : m.keys) {
            double t = byKey.get(key);
            if (Double.isNaN(t)) continue;
            out.put(key, hhmm(t + shift));
        }
        return out;
    }

    private static String hhmm(double hours) {
        long minutes = Math.round(hours * 60);
        minutes = ((minutes % 1440) + 1440) % 1440;
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    static double julian(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        double b = 2 - a + Math.floor(a / 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    /** The sun's declination (degrees) and the equation of time (hours) at Julian day jd. */
    static double[] sunPosition(double jd) {
        double d = jd - 2451545.0;
        double g = fix(357.529 + 0.98560028 * d, 360);
        double q = fix(280.459 + 0.98564736 * d, 360);
        double l = fix(q + 1.915 * sin(g) + 0.020 * sin(2 * g), 360);
        double e = 23.439 - 0.00000036 * d;
        double ra = Math.toDegrees(Math.atan2(cos(e) * sin(l), cos(l))) / 15;
        double eqt = q / 15 - fix(ra, 24);
        double decl = Math.toDegrees(Math.asin(sin(e) * sin(l)));
        return new double[] {decl, eqt};
    }

    /** Local solar noon in hours (of mean time at longitude 0 of the day, before the place's shift). */
    private static double midDay(double jd, double dayPart) {
        return fix(12 - sunPosition(jd + dayPart)[1], 24);
    }

    /** When the sun is `angle` degrees below the horizon, before (ccw) or after noon. */
    private static double sunAngleTime(double jd, double lat, double angle, double dayPart, boolean ccw) {
        double decl = sunPosition(jd + dayPart)[0];
        double noon = midDay(jd, dayPart);
        double cosT = (-sin(angle) - sin(decl) * sin(lat)) / (cos(decl) * cos(lat));
        double t = Math.toDegrees(Math.acos(cosT)) / 15;
        return noon + (ccw ? -t : t);
    }

    /** Asr: when a thing's shadow is `factor` times its length plus its shadow at noon. */
    private static double asrTime(double jd, double lat, double factor, double dayPart) {
        double decl = sunPosition(jd + dayPart)[0];
        double angle = -Math.toDegrees(Math.atan(1 / (factor + Math.tan(Math.toRadians(Math.abs(lat - decl))))));
        return sunAngleTime(jd, lat, angle, dayPart, false);
    }

    /** Bearing from the place to the Kaaba, degrees clockwise from north. */
    static double qibla(double lat, double lng) {
        double dLng = Math.toRadians(KAABA_LNG - lng);
        double y = Math.sin(dLng);
        double x = Math.cos(Math.toRadians(lat)) * Math.tan(Math.toRadians(KAABA_LAT)) - Math.sin(Math.toRadians(lat)) * Math.cos(dLng);
        return fix(Math.toDegrees(Math.atan2(y, x)), 360);
    }

    private static double sin(double deg) {
        return Math.sin(Math.toRadians(deg));
    }

    private static double cos(double deg) {
        return Math.cos(Math.toRadians(deg));
    }

    private static double fix(double a, double b) {
        a = a - b * Math.floor(a / b);
        return a < 0 ? a + b : a;
    }
}
