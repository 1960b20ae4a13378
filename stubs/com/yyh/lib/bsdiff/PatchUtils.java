// Stand-in for the bsdiff patch library (not served here): only the members this app calls.
package com.yyh.lib.bsdiff;

/**
 * Applies a binary patch to an apk. The real library does it in native code, which is not
 * available here: every patch reports failure (non-zero), so the caller treats the download as
 * failed and the user is asked again.
 */
public final class PatchUtils {
    private static final PatchUtils INSTANCE = new PatchUtils();

    private PatchUtils() {
    }

    public static PatchUtils getInstance() {
        return INSTANCE;
    }

    /** Writes newApk from oldApk and patch; 0 on success. */
    public int patch(String oldApk, String newApk, String patch) {
        return -1;
    }
}
