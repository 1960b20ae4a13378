/*
 * Saves the splash url from the response as the loading page in storage.
 */
package unnamed;

import com.galvinex.solat.storage.GeneralStorage;

import org.json.JSONObject;

final class SplashResponseListener<T> implements RemoteCallbacks.ResponseListener<String> {

    @Override
    public void onResponse(String response) {
        try {
            final JSONObject responseJson = new JSONObject(response);
            String url = responseJson.getString("url");

            if (url == null) {
                url = "";
            }
            storage.setLoadingPage(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    SplashResponseListener(GeneralStorage storage) {
        this.storage = storage;
    }

    private final GeneralStorage storage;
}
