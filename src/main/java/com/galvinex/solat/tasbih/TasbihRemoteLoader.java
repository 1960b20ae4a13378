/*
 * Asks the server for tasbih items changed since the last stored update time. The request body is
 * the base client's parameters plus lastModifiedDate. It is queued as an HttpRequest on the
 * application's request queue, and TasbihResponseHandler later stores the returned items and date
 * into the same TasbihPrefs.
 */
package com.galvinex.solat.tasbih;

import android.content.Context;

import com.galvinex.solat.common.ServerUrls;

import common.network.ApiClient;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.HttpRequest;

import org.json.JSONObject;

public final class TasbihRemoteLoader extends ApiClient {

    public final void fetchTasbihData(Context context) {
        try {
            TasbihPrefs prefs = new TasbihPrefs(context);
            JSONObject jso = getParams();
            // A first run sends 0, the TasbihPrefs default.
            jso.put("lastModifiedDate", prefs.getLastModified());
            HttpRequest request = new HttpRequest(ServerUrls.apiUrl + "resource/tasbih", jso.toString(), new TasbihResponseHandler(prefs));
            DefaultApplication.getInstance().addToRequestQueue(request);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
