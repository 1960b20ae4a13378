// Stand-in for the bsdiff patch library (not served here): only the members this app calls.
package com.yyh.lib.bsdiff;

/**
 * Applies a binary patch to an old file to produce a new one. The library does this in native
 * code; no native patcher exists here, so every patch is reported as failed (non-zero result) and
 * no output file is written. Callers then fall back to their failure path.
 */
public final class PatchUtils {
    /** Returned when the patch could not be applied. */
    public static final int RESULT_FAILED = -1;

    private static final PatchUtils INSTANCE = new PatchUtils();

    private PatchUtils() {
    }

    public static PatchUtils getInstance() {
        return INSTANCE;
    }

    /** Returns 0 when newFile was written from oldFile + patchFile, non-zero otherwise. */
    public int patch(String oldFile, String newFile, String patchFile) {
        return RESULT_FAILED;
    }
}
