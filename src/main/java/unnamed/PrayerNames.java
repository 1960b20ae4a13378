/*
 * Maps fixed prayer keys to string resources and returns the localized name with its first
 * character upper-cased.
 */
package unnamed;

import android.content.Context;

import com.galvinex.solat.R;

import java.util.HashMap;

public class PrayerNames {
    /** simpan senarai id nama rentetan */
    private HashMap<String, Integer> nameResIds;


    public PrayerNames() {
        nameResIds = new HashMap<>();
        nameResIds.put("imsak", R.string.imsak);
        nameResIds.put("subuh", R.string.subuh);
        nameResIds.put("syuruk", R.string.syuruk);
        nameResIds.put("zohor", R.string.zohor);
        nameResIds.put("asar", R.string.asar);
        nameResIds.put("maghrib", R.string.maghrib);
        nameResIds.put("isyak", R.string.isyak);
        nameResIds.put("duha", R.string.duha);
        nameResIds.put("terbit", R.string.terbit);
    }

    public String localizedPrayerName(Context context, String key) {
        // Keys not in the map fall back to the key text itself, so unknown keys still get
        // capitalised.
        Integer res = nameResIds.get(key);
        String prayerName = key;
        if (res != null) {
            prayerName = context.getString(res);
        }

        // "subuh" becomes "Subuh". An empty name makes charAt throw
        // StringIndexOutOfBoundsException.
        String first = "" + prayerName.charAt(0);
        return prayerName.replaceFirst(first, first.toUpperCase());
    }
}
