/*
 * Reads integer values from Firebase Remote Config through an instance built lazily. The first
 * getInt call sets developer mode from the debug flag, loads the XML defaults and starts a fetch,
 * which is activated once it succeeds. Later calls reuse the held instance. Until activation,
 * getInt returns the bundled default, or Remote Config's zero for a key that has none.
 */
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import galvinex.com.common.AppInfo;
import galvinex.com.common.R;

public final class RemoteConfigHelper {
    /**
     * Shared accessor object for key names; it only forwards to the static getter.
     */
    public static final Keys DEFAULTS = new Keys();
    private static final long FETCH_INTERVAL_SECONDS = 3600;
    private static final String PREMIUM_LAYOUT_KEY = "go_premium_layout";
    private FirebaseRemoteConfig config;

    public static final class Keys {
        private Keys() {
        }

        public final String getPremiumLayoutKey() {
            return RemoteConfigHelper.getPremiumLayoutKey();
        }
    }

    public static final String getPremiumLayoutKey() {
        return PREMIUM_LAYOUT_KEY;
    }

    /**
     * Setup runs once per helper instance, on its first call. Because the fetch completes
     * asynchronously, that first read still sees the defaults rather than fetched values.
     */
    private final FirebaseRemoteConfig fetchConfig() {
        if (this.config == null) {
            boolean isDebug = AppInfo.isDebug();

            this.config = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfig fbConfig = this.config;
            if (fbConfig != null) {
                fbConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(isDebug).build());
            }

            fbConfig = this.config;
            if (fbConfig != null) {
                fbConfig.setDefaults(R.xml.remote_config_defaults);
            }

            fbConfig = this.config;
            if (fbConfig != null) {
                // Debug builds pass a cache expiry of 0, so every fetch goes to the server. Other
                // builds reuse cached values for up to 3600 seconds, one hour.
                Task<Void> task = fbConfig.fetch(isDebug ? 0 : FETCH_INTERVAL_SECONDS);
                if (task != null) {
                    task.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public final void onComplete(Task<Void> task) {
                            // activateFetched() is called on the held config only when the
                            // completed task reports isSuccessful() as true.
                            if (task.isSuccessful()) {
                                FirebaseRemoteConfig fbConfig = RemoteConfigHelper.this.config;
                                if (fbConfig != null) {
                                    fbConfig.activateFetched();
                                }
                            }
                        }
                    });
                }
            }
        }
        return this.config;
    }

    public final int getInt(String key) {
        FirebaseRemoteConfig config = fetchConfig();
        long fetch = 0;
        if (config != null) {
            // If the config is null, fetch stays 0.
            fetch = config.getLong(key);
        }
        Analytics.log("RemoteConfig", "getInt: " + key + "->" + fetch);
        // The cast keeps only the low 32 bits, so a stored 2147483648 comes back as -2147483648.
        return (int) fetch;
    }
}
