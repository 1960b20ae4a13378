package common.network;

/**
 * Resource URLs (azan sounds, greeting-card fonts) go through the same region rewrite as the
 * Quran and doa audio in {@link RegionHelper#localizeUrl(String)}.
 */
public final class IEUtils {

    private IEUtils() {
    }

    /** Never null: a null url gives "". */
    public static String transferUrl(String url) {
        return RegionHelper.localizeUrl(url);
    }
}
