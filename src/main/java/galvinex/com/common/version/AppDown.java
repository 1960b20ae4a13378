package galvinex.com.common.version;

/**
 * One downloadable build: its version code and where to get it, either a store page or the APK
 * (or ".patch") file that CdnVersionChecker downloads.
 */
public class AppDown {
    public int versionCode;
    public String url;

    public String getUrl() {
        return url;
    }

    /** True when url is a store page, which is opened instead of downloaded. */
    public boolean isFromGooglePlay() {
        return url != null && (url.startsWith("market://") || url.contains("play.google.com"));
    }
}
