package com.galvinex.solat.tasbih;

import org.json.JSONObject;

import unnamed.RemoteCallbacks;

/**
 * Persists server tasbih data. A reply without lastModifiedDate leaves the stored values
 * untouched.
 */
final class TasbihResponseHandler<T> implements RemoteCallbacks.ResponseListener<String> {
    final TasbihPrefs prefs;

    @Override
    public final void onResponse(String response) {
        try {
            JSONObject jso = new JSONObject(response);
            if (jso.has("lastModifiedDate")) {
                long mod = jso.getLong("lastModifiedDate");
                // The date is stored after contents is read, so a reply lacking contents does not
                // advance it; the error is only printed.
                String contents = jso.getString("contents");
                TasbihPrefs target = this.prefs;
                target.setItems(contents);
                this.prefs.setLastModified(mod);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    TasbihResponseHandler(TasbihPrefs prefs) {
        this.prefs = prefs;
    }
}
