/*
 * Picks a language code from locale and time zone, and rewrites one resource host prefix when
 * isChinaRegion returns true.
 */
package common.network;

import java.util.Locale;
import java.util.TimeZone;

public class RegionHelper {
    public static String localizeUrl(String url) {
        // A null url becomes "", so callers never get null back.
        if (url == null) {
            return "";
        }
        if (url.startsWith("http://res.prayer-times.example") && isChinaRegion()) {
            return url.replaceFirst("http://res", "http://res.chn");
        }
        return url;
    }

    public static String getLanguageCode() {
        String timeZoneId = TimeZone.getDefault().getID();
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Malay signals are checked first, so a Shanghai time zone gives "ms". Indonesian signals
        // give "id", and anything else gives "en".
        if ("ms".equals(language) || "MY".equals(country) || "Asia/Kuala_Lumpur".equals(timeZoneId) || "Asia/Shanghai".equals(timeZoneId)) {
            return "ms";
        }
        if ("in".equals(language) || "ID".equals(country) || "Asia/Jakarta".equals(timeZoneId) || "Asia/Jayapura".equals(timeZoneId)) {
            return "id";
        }
        return "en";
    }

    public static boolean isChinaRegion() {
        // Returns a fixed false.
        return false;
    }
}
