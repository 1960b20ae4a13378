package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap helpers for BitmapLoader.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * The bitmap scaled to size; the same bitmap when it already has that size or the size is
     * not set.
     */
    public static Bitmap resize(Context context, Bitmap bitmap, ImageSize size) {
        if (size.width <= 0 || size.height <= 0
                || (bitmap.getWidth() == size.width && bitmap.getHeight() == size.height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, size.width, size.height, true);
    }
}
