package galvinex.com.common.version;

import android.net.Uri;

/**
 * A published build: its version code and where to get it. The url is either a store page (the
 * user is sent there) or a file (.apk, or .patch against the installed apk) that is downloaded.
 */
public class AppDown {
    public int versionCode;
    public String url;

    public int getVersionCode() {
        return versionCode;
    }

    public String getUrl() {
        return url;
    }

    /** True when the url points at the Play store (market:// link or a play.google.com page). */
    public boolean isFromGooglePlay() {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "market".equals(uri.getScheme()) || "play.google.com".equals(uri.getHost());
    }
}
