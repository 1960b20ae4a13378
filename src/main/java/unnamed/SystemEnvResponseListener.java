/*
 * Applies the environment settings returned by fetchSystemEnv. A body that fails to parse, has no
 * data key or has a null data value ends with no change. Otherwise each key of data is handled in
 * turn. A non-null value not in the caller's list is stored as a string in SolatConfigs, and the
 * posts preset language key also updates AppInfo.postsPresetLanguage. A false value for the
 * all-ads key turns purchasing off in PremiumPrefs.
 */
package unnamed;

import android.content.Context;

import common.network.SolatConfigs;

import csu.org.dependency.volley.DefaultApplication;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class SystemEnvResponseListener<T> implements RemoteCallbacks.ResponseListener<String> {

    @Override
    public void onResponse(String response) {
        try {
            final JSONObject responseJson;
            try {
                responseJson = new JSONObject(response);
            } catch (Exception e) {
                return;
            }

            if (!responseJson.has("data")) {
                return;
            }

            if (responseJson.isNull("data")) {
                return;
            }

            JSONObject result = responseJson.getJSONObject("data");
            Context context = (Context) this.application;
            SolatConfigs preferences = new SolatConfigs(context);

            Iterator<String> iterator = result.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                List list = this.list;
                // Keys listed by the caller are not stored
                if ((list == null || !list.contains(key)) && !result.isNull(key)) {
                    String value = result.getString(key);
                    preferences.put(key, value);
                    if (key.equals(SolatConfigs.ConfigKeys.INSTANCE.getPostsPresetLanguageV2())) {
                        galvinex.com.common.AppInfo.postsPresetLanguage = result.getString(key);
                    }
                }

                // Checked whether or not the key was excluded or stored above, so an excluded ads
                // key still turns purchasing off when false; true leaves the setting as it is.
                if (key.equals(SolatConfigs.ConfigKeys.INSTANCE.getAdsAllEnable())) {
                    if (!result.getBoolean(key)) {
                        DefaultApplication app = this.application;
                        PremiumPrefs premiumPrefs = new PremiumPrefs(app);
                        premiumPrefs.setPurchaseEnabled(false);
                    }
                }
            }
        } catch (JSONException e) {
            // Rethrown unchecked; keys handled before the failure stay stored.
            throw sneakyThrow(e);
        }
    }

    /**
     * A null list means no key is excluded.
     */
    SystemEnvResponseListener(DefaultApplication application, List list) {
        this.application = application;
        this.list = list;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private final DefaultApplication application;
    private final List list;
}
