/*
 * Saves Quran themes fetched by fetchQuranThemes. When the response has a lastModifiedDate, that
 * stamp is stored first, and then each object in contents becomes a QuranTheme that saves itself.
 */
package unnamed;

import com.galvinex.solat.common.quran.QuranTheme;
import com.galvinex.solat.storage.GeneralStorage;

import org.json.JSONArray;
import org.json.JSONObject;

final class ThemeResponseListener<T> implements RemoteCallbacks.ResponseListener<String> {

    @Override
    public void onResponse(String response) {
        try {
            final JSONObject responseJson = new JSONObject(response);

            // Without a stamp, neither the stamp nor any theme is saved.
            if (!responseJson.has("lastModifiedDate")) {
                return;
            }

            long lastModifiedDate = responseJson.getLong("lastModifiedDate");
            // Stored before the themes, so if one theme fails the rest are skipped but the new
            // stamp remains and is sent on the next fetch.
            storage.setLastModifiedDateQuranThemes(lastModifiedDate);

            JSONArray array = responseJson.getJSONArray("contents");
            int i = 0;

            for (int count = array.length(); i < count; ++i) {
                JSONObject json = array.getJSONObject(i);
                QuranTheme theme = new QuranTheme(json);
                theme.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    ThemeResponseListener(GeneralStorage storage) {
        this.storage = storage;
    }

    private final GeneralStorage storage;
}
