package common.network;

/**
 * Turns a resource URL from the server (azan sounds, card fonts) into the one the app should
 * fetch: the resource host is swapped for the regional mirror where one applies.
 */
public final class IEUtils {

    private IEUtils() {
    }

    /**
     * Never returns null: a null path becomes "". Local paths and other hosts are returned as
     * they are.
     */
    public static String transferUrl(String url) {
        return RegionHelper.localizeUrl(url);
    }
}
