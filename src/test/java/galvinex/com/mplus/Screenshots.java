/*
 * Draws a view onto an ARGB_8888 bitmap of the view's own size, then writes it as a PNG at quality
 * 100 into the screenshots.dir directory (by default target/screenshots) and returns the file.
 */
package galvinex.com.mplus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;

/** Draws a view into a Bitmap and writes it as PNG under target/screenshots. */
public final class Screenshots {
    private Screenshots() { }

    public static File save(View view, String name) throws Exception {
        // A view that has not been laid out has width or height 0, which createBitmap rejects, so
        // a missing side becomes 480 wide or 800 high.
        int w = view.getWidth() > 0 ? view.getWidth() : 480;
        int h = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshots.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, name);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
