package galvinex.com.common.version;

/**
 * A build offered by version/upgrade: its version code and where to get it. The url is either a
 * store page (opened with ACTION_VIEW) or an apk / .patch file downloaded by CdnVersionChecker.
 */
public class AppDown {
    public int versionCode;
    public String url;

    public String getUrl() {
        return url;
    }

    /** True when the url is a Play store link rather than a file to download. */
    public boolean isFromGooglePlay() {
        return url != null && (url.startsWith("market://") || url.contains("play.google.com/store"));
    }
}
