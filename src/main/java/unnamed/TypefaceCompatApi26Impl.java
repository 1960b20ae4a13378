package unnamed;

import android.graphics.Typeface;

import java.io.File;

/**
 * API 26 and later: fonts are built with Typeface.Builder, which takes the font's weight and slant.
 */
class TypefaceCompatApi26Impl extends TypefaceCompatApi21Impl {

    @Override
    protected Typeface createFromFile(File file, int weight, boolean italic) {
        return new Typeface.Builder(file).setWeight(weight).setItalic(italic).build();
    }
}
