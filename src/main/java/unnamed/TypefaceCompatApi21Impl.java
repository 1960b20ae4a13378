package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.support.v4.provider.FontsContractCompat;

import java.io.File;
import java.io.IOException;

/**
 * From API 21: a provider font is opened as a file descriptor and loaded through its
 * /proc/self/fd path, so it needs no copy in the cache directory. Resource fonts still go
 * through the base class's temporary file.
 */
class TypefaceCompatApi21Impl extends TypefaceCompatBaseImpl {

    @Override
    public Typeface createFromFontInfos(Context context, CancellationSignal cancellationSignal,
            FontsContractCompat.FontInfo[] fonts, int style) {
        if (fonts == null || fonts.length < 1) {
            return null;
        }
        FontsContractCompat.FontInfo font = findBestInfo(fonts, style);
        try (ParcelFileDescriptor pfd = context.getContentResolver()
                .openFileDescriptor(font.getUri(), "r", cancellationSignal)) {
            if (pfd == null) {
                return null;
            }
            File file = new File("/proc/self/fd/" + pfd.getFd());
            if (!file.canRead()) {
                // No readable descriptor path: fall back to a copied file.
                return super.createFromFontInfos(context, cancellationSignal, fonts, style);
            }
            return createFromFile(file, font.getWeight(), font.isItalic());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
