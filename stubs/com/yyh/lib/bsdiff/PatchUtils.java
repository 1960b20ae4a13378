// Stand-in for the bsdiff patch library (not served here; it patches in native code): only the members this app
// calls. It applies bsdiff 4.0 patches ("BSDIFF40": header, then bzip2 control, diff and extra blocks) in Java.
package com.yyh.lib.bsdiff;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/** Applies a binary patch to an old file to produce a new one. */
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
        try {
            byte[] patch = Files.readAllBytes(new File(patchFile).toPath());
            byte[] old = Files.readAllBytes(new File(oldFile).toPath());
            if (patch.length < 32 || !"BSDIFF40".equals(new String(patch, 0, 8, StandardCharsets.US_ASCII))) {
                return RESULT_FAILED;
            }
            long ctrlLen = offtin(patch, 8);
            long diffLen = offtin(patch, 16);
            long newSize = offtin(patch, 24);
            if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || 32 + ctrlLen + diffLen > patch.length) {
                return RESULT_FAILED;
            }
            try (DataInputStream ctrl = block(patch, 32, ctrlLen);
                 DataInputStream diff = block(patch, 32 + ctrlLen, diffLen);
                 DataInputStream extra = block(patch, 32 + ctrlLen + diffLen, patch.length - 32 - ctrlLen - diffLen)) {
                byte[] out = new byte[(int) newSize];
                byte[] eight = new byte[8];
                int oldPos = 0;
                int newPos = 0;
                while (newPos < newSize) {
                    long[] c = new long[3];
                    for (int i = 0; i < 3; i++) {
                        ctrl.readFully(eight);
                        c[i] = offtin(eight, 0);
                    }
                    if (c[0] < 0 || c[1] < 0 || newPos + c[0] > newSize) return RESULT_FAILED;
                    diff.readFully(out, newPos, (int) c[0]);
                    for (int i = 0; i < c[0]; i++) {
                        if (oldPos + i >= 0 && oldPos + i < old.length) out[newPos + i] += old[oldPos + i];
                    }
                    newPos += c[0];
                    oldPos += c[0];
                    if (newPos + c[1] > newSize) return RESULT_FAILED;
                    extra.readFully(out, newPos, (int) c[1]);
                    newPos += c[1];
                    oldPos += c[2];
                }
                Files.write(new File(newFile).toPath(), out);
                return 0;
            }
        } catch (IOException | RuntimeException e) {
            return RESULT_FAILED;
        }
    }

    private static DataInputStream block(byte[] patch, long from, long length) throws IOException {
        InputStream in = new ByteArrayInputStream(Arrays.copyOfRange(patch, (int) from, (int) (from + length)));
        return new DataInputStream(new BZip2CompressorInputStream(in));
    }

    /** bsdiff's 8-byte sign-and-magnitude little-endian number. */
    private static long offtin(byte[] b, int at) {
        long y = b[at + 7] & 0x7F;
        for (int i = 6; i >= 0; i--) y = y * 256 + (b[at + i] & 0xFF);
        return (b[at + 7] & 0x80) != 0 ? -y : y;
    }
}
