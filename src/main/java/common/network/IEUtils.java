package common.network;

/**
 * Rewrites a resource URL (font, sound) before it is fetched: resources on the app's own resource
 * host go through the regional mirror when the device is in such a region ({@link RegionHelper}).
 * Other URLs are returned unchanged; null becomes "".
 */
public class IEUtils {
    public static String transferUrl(String url) {
        return RegionHelper.localizeUrl(url);
    }
}
