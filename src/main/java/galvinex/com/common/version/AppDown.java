package galvinex.com.common.version;

/**
 * One offered build: its version code and where to get it, either a Play store page or an apk /
 * .patch file to download.
 */
public class AppDown {
    public int versionCode;
    public String url;

    public String getUrl() {
        return url;
    }

    /** The url opens the Play store instead of naming a file to download. */
    public boolean isFromGooglePlay() {
        return url != null && (url.startsWith("market://") || url.contains("play.google.com"));
    }
}
