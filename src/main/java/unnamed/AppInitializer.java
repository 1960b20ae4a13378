package unnamed;

import android.content.Context;

import com.galvinex.solat.common.ServerUrls;

import common.network.SolatConfigs;

import galvinex.com.common.AppInfo;

/**
 * First step of application start-up: gives AppInfo the application context and sets the debug
 * log switch from the build's debug flag.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Context context) {
        AppInfo.init(context);
        DebugLog.enabled = AppInfo.isDebug();
        useServer(System.getProperty("solat.server.url"));
        if (System.getProperty("solat.server.url") != null) {
            // the 99 names recitation, which remote config may name, is served there too
            new SolatConfigs(context).put(SolatConfigs.ConfigKeys.instance.getNinetyNineNamesUrl(),
                    System.getProperty("solat.server.url") + "audios/99names/99names_v1.mp3");
        }
    }

    /**
     * Points the app's base URLs at another server (the system property "solat.server.url", e.g. a
     * stand-in server on this machine); null keeps the URLs as written.
     */
    static void useServer(String url) {
        if (url == null) {
            return;
        }
        ServerUrls.mainApiUrl = url;
        ServerUrls.indonesiaApiUrl = url;
        ServerUrls.testApiUrl = url;
        ServerUrls.apiUrl = url;
        ServerUrls.cmsUrl = url;
        ServerUrls.baseUrl = url;
        ServerUrls.commentApiUrl = url + "comment/api/";
        com.galvinex.solat.feedback.BaseScreenshotFbFragment.uploadUrl = url + "feedback/upload";
        ServerUrls.googleMapsUrl = url;
        ServerUrls.mapboxUrl = url;
        com.galvinex.solat.directory.PlacesApi.placesUrl = url + "maps/api/place/";
        // Facebook's Graph is https://graph.<domain>: "@" makes "graph.facebook" a user name before the TLS address
        com.facebook.FacebookSdk.setFacebookDomain("facebook@" + System.getProperty("solat.server.tls"));
    }
}
