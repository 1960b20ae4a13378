package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {

    /**
     * Recycles the source bitmap unless it is returned as is, so callers must not use b afterwards.
     */
    public static Bitmap scaleBitmap(Bitmap b, float req_wd, float req_ht) {
        int width = b.getWidth();
        int height = b.getHeight();
        Matrix m = new Matrix();
        m.postScale(req_wd/width, req_ht/height);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                b, 0, 0, width, height, m, false);
        if (resizedBitmap != b) {
            b.recycle();
        }
        return resizedBitmap;
    }

    /**
     * Leaves the source bitmap unrecycled.
     */
    public static Bitmap scaleBitmapSquare(Bitmap b, int wh, boolean filter) {
        return Bitmap.createScaledBitmap(b, wh, wh, filter);
    }
}
