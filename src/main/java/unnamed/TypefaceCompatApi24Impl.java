package unnamed;

import android.graphics.Typeface;

import java.io.File;

/**
 * API 24 and 25: like the API 21 path, and the loaded font gets the bold/italic style that
 * matches its weight and slant (Typeface.create), so style lookups on it find it.
 */
class TypefaceCompatApi24Impl extends TypefaceCompatApi21Impl {

    /** This path reads fonts through /proc/self/fd, so it is only usable when that exists. */
    public static boolean isUsable() {
        return new File("/proc/self/fd").isDirectory();
    }

    @Override
    protected Typeface createFromFile(File file, int weight, boolean italic) {
        Typeface typeface = super.createFromFile(file, weight, italic);
        int style = (weight >= 600 ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        return typeface == null || style == typeface.getStyle() ? typeface : Typeface.create(typeface, style);
    }
}
