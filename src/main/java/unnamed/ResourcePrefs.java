/*
 * Caches server-provided resource settings in the private "resources" SharedPreferences.
 * fetchResources posts the last stored timestamp, and its response stores the general and audio
 * base URLs and the reciter list JSON. The user's chosen reciter is stored separately by
 * saveQuranSelected. resolveAudioUrl combines these values to point an audio URL at the chosen
 * reciter's folder. Getters return empty strings until values are saved, so before any fetch or
 * selection, URLs pass through unchanged.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvinex.solat.common.ServerUrls;

import common.network.ApiClient;
import common.network.RegionHelper;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResourcePrefs extends ApiClient {

    private final SharedPreferences prefs;

    public ResourcePrefs(Context context) {
        super();
        // Every saver and getter in the class reads or writes this one preferences file.
        this.prefs =  context.getSharedPreferences("resources", Context.MODE_PRIVATE);
    }

    public final SharedPreferences getPrefs() {
        return this.prefs;
    }

    /**
     * Posts the stored lastModifiedDate, or 0 before the first successful fetch. The response
     * handler saves each value as it reads it, and the timestamp last. Any missing key or parse error is only logged, and
     * values saved before the error stay saved.
     */
    public final void fetchResources() {
        // The body is built by concatenation, e.g. {"lastModifiedDate":12345}, and the reply is
        // handled asynchronously in onResponse.
        DefaultApplication.getInstance().addRequest(new HttpRequest(ServerUrls.apiUrl + "resource/base",
                "{\"lastModifiedDate\":" + this.prefs.getLong("lastModifiedDate", 0L) + "}", new RemoteCallbacks.ResponseListener<String>() {

            @Override
            public final void onResponse(String response) {
                try {
                    JSONObject data = new JSONObject(response);

                    // The new timestamp is read first and stored only after the contents are
                    // saved, so it does not advance if a later key is absent.
                    long lastModifiedDate = data.getLong("lastModifiedDate");

                    // contents and its base_url are required; if either is missing, getJSONObject
                    // or getString throws before anything is saved.
                    JSONObject contents = data.getJSONObject("contents");

                    String baseUrl = contents.getString("base_url");
                    saveBaseUrl(baseUrl);

                    JSONObject audios = contents.getJSONObject("audios");
                    // The audio base URL is optional; when it is absent, the previously stored
                    // value stays.
                    if(audios.has("base_url")) {
                        String audiosBaseUrl = audios.getString("base_url");
                        saveAudiosBaseUrl(audiosBaseUrl);
                    }

                    // quran.base is required; if it is missing, the base URLs are already saved
                    // but the reciters and the timestamp are not.
                    JSONObject quranSelections = audios.getJSONObject("quran")
                            .getJSONObject("base");

                    // reciters is stored as raw JSON text and parsed on demand by
                    // getQuranSelections.
                    String selections = quranSelections.getString("reciters");
                    saveQuranSelections(selections);

                    prefs.edit().putLong("lastModifiedDate", lastModifiedDate).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));

    }

    public final void saveQuranSelections(String json) {
        this.prefs.edit().putString("quran_selections", json).apply();
    }

    /**
     * Expects a JSON array of single-key objects and maps each key to its string value:
     * [{"a":"x"},{"b":"y"}] gives {a=x, b=y}. Nothing stored gives an empty map.
     */
    public final Map<String, String> getQuranSelections() {
        try {
            Map<String, String> result = new HashMap<>();
            String string = this.prefs.getString("quran_selections", "");
            if (string.length() > 0) {
                JSONArray jsonArray=new JSONArray(string);
                int length = jsonArray.length();

                for(int i = 0; i < length; ++i) {
                    JSONObject jsonObject=jsonArray.getJSONObject(i);

                    // Only the first key of each object is used; an object with no keys makes
                    // next() throw NoSuchElementException.
                    String key = (String)jsonObject.keys().next();
                    String value = jsonObject.getString(key);
                    result.put(key, value);
                }
            }

            return result;
        } catch (Throwable thrown) {
            // A JSONException escapes as itself, neither wrapped nor declared, because rethrow
            // hides the checked type.
            throw rethrow(thrown);
        }
    }

    public final void saveBaseUrl(String url) {
        this.prefs.edit().putString("base_url", url).apply();
    }

    public final void saveAudiosBaseUrl(String url) {
        this.prefs.edit().putString("base_url_audios", url).apply();
    }

    public final String getBaseUrl() {
        String baseUrl = this.prefs.getString("base_url", "");
        return baseUrl;
    }

    public final String getAudiosBaseUrl() {
        String audiosBaseUrl = this.prefs.getString("base_url_audios", "");
        return audiosBaseUrl;
    }

    public final void saveQuranSelected(String name, String value) {
        // The value and display name are written in one edit, so both are applied together.
        this.prefs.edit().putString("quran_selected", value).putString("quran_selected_name", name).apply();
    }

    public final String getQuranSelected() {
        String quranSelected = this.prefs.getString("quran_selected", "");
        return quranSelected;
    }

    public final String getQuranSelectedName() {
        String quranSelectedName = this.prefs.getString("quran_selected_name", "");
        return quranSelectedName;
    }

    /**
     * Returns original unchanged in the China region, when neither base URL is stored, or when no
     * reciter is selected. base_url takes priority over base_url_audios.
     */
    public final String resolveAudioUrl(String original) {
        if (RegionHelper.isChinaRegion()) {
            return original;
        } else {
            String resourceBaseUrl = this.getBaseUrl();
            String baseUrl;
            if (resourceBaseUrl.length() == 0) {
                String audiosBaseUrl = this.getAudiosBaseUrl();
                if (audiosBaseUrl.length() == 0) {
                    return original;
                }

                baseUrl = audiosBaseUrl;
            } else {
                baseUrl = resourceBaseUrl;
            }

            String quranSelected = this.getQuranSelected();
            if (quranSelected.length() == 0) {
                return original;
            } else {
                // For "a/b/001.mp3" with base "B" and selection "r1", the result is
                // "B/audios/quran/r1/001.mp3". Without any "/", the whole string is taken as the
                // file name.
                String fileName = original.substring(original.lastIndexOf("/") + 1);
                return baseUrl + "/audios/quran/" + quranSelected + "/" + fileName;
            }
        }
    }

    public final String keepUnchanged(String original) {
        return original;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is. The
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
