/*
 * Queues two startup requests. One fetches the splash page and stores its url. The other sends the
 * device language and a country code to the environment endpoint, and SystemEnvResponseListener
 * saves the returned settings.
 */
package unnamed;

import com.galvinex.solat.common.ServerUrls;
import com.galvinex.solat.storage.GeneralStorage;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.HttpRequest;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class SplashRequests extends common.network.ApiClient {
    public final void fetchSplash(GeneralStorage storage) {


        // The body is just the base getParams() fields.
        final HttpRequest request = new HttpRequest(ServerUrls.apiUrl + "splash/find", getParams().toString(),
                new SplashResponseListener<>(storage));
        DefaultApplication.getInstance().onEvent(request);
    }

    public final void fetchSystemEnv(List<String> list) {
        try {
            DefaultApplication context = DefaultApplication.getInstance();
            // Uses ServerUrls.baseUrl, not apiUrl as the splash and Quran calls do.
            final String url = ServerUrls.baseUrl + "system/env/app";
            final JSONObject params = getParams();

            Locale locale = Locale.getDefault();
            params.put("sys_lang_", locale.getLanguage());
            GeneralStorage storage = new GeneralStorage(context);
            String country = storage.getCountry();

            String export;
            // A stored country wins and is upper-cased with Locale.ROOT so the result does not
            // depend on the device locale, e.g. "my" becomes "MY"; an empty stored value falls
            // back to the locale's country.
            if (country.length() == 0) {
                export = locale.getCountry();
            } else {
                export = country.toUpperCase(Locale.ROOT);
            }

            params.put("sys_country_", export);

            // The list names the response keys that the listener must not store.
            HttpRequest request = new HttpRequest(url, params.toString(), new SystemEnvResponseListener(context, list));

            DefaultApplication.getInstance().onEvent(request);
        } catch (JSONException e) {
            // A JSONException from put is rethrown unchecked.
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
