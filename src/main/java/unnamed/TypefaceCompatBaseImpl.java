/*
 * Three entry points all end in createFromFile(), the one hook the API-level subclasses override.
 * Resource fonts, whether named by style or picked from a font family, go through loadResource().
 * Provider fonts are streamed from their URI into a temporary file. Fonts are picked by
 * matchScore(), which findBestInfo() and createFromFamilyEntry() both use. Any failure gives null
 * rather than an exception.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.support.v4.graphics.TypefaceCompatUtil;
import android.support.v4.provider.FontsContractCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Works on every API level: each font is copied to a temporary file in the cache directory and
 * loaded with Typeface.createFromFile, then the file is deleted.
 */
class TypefaceCompatBaseImpl implements TypefaceCompat.TypefaceCompatImpl {
    /**
     * The weights that the BOLD bit of a Typeface style maps to, when it is clear and when it is
     * set.
     */
    private static final int NORMAL_WEIGHT = 400;
    private static final int BOLD_WEIGHT = 700;

    @Override
    public Typeface createFromResourceFile(Context context, Resources resources, int id, String path,
            int style) {
        // A style with BOLD becomes weight 700, and otherwise 400; the ITALIC bit becomes the
        // italic flag. path is not used.
        return loadResource(context, resources, id,
                (style & Typeface.BOLD) == 0 ? NORMAL_WEIGHT : BOLD_WEIGHT, (style & Typeface.ITALIC) != 0);
    }

    private Typeface loadResource(Context context, Resources resources, int id, int weight, boolean italic) {
        // The temporary file can be null, and then no font is loaded.
        File tmp = TypefaceCompatUtil.getTempFile(context);
        if (tmp == null) {
            return null;
        }
        try {
            // When the copy fails, null is returned; the finally block still deletes the file.
            if (!TypefaceCompatUtil.copyToFile(tmp, resources, id)) {
                return null;
            }
            return createFromFile(tmp, weight, italic);
        } catch (RuntimeException e) {
            // createFromFile throws when the file holds no font.
            return null;
        } finally {
            // This runs on every path out of the try, early returns included, so no temporary file
            // is left in the cache.
            tmp.delete();
        }
    }

    @Override
    public Typeface createFromFontInfos(Context context, CancellationSignal cancellationSignal,
            FontsContractCompat.FontInfo[] fonts, int style) {
        if (fonts == null || fonts.length < 1) {
            return null;
        }
        FontsContractCompat.FontInfo font = findBestInfo(fonts, style);
        ContentResolver resolver = context.getContentResolver();
        InputStream in = null;
        File tmp = TypefaceCompatUtil.getTempFile(context);
        if (tmp == null) {
            return null;
        }
        try {
            in = resolver.openInputStream(font.getUri());
            if (in == null || !TypefaceCompatUtil.copyToFile(tmp, in)) {
                return null;
            }
            return createFromFile(tmp, font.getWeight(), font.isItalic());
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            // The stream is closed before the file is deleted; in may still be null here if
            // opening threw.
            TypefaceCompatUtil.closeQuietly(in);
            tmp.delete();
        }
    }

    @Override
    public Typeface createFromFamilyEntry(Context context, FontXmlParser.FontList family,
            Resources resources, int style) {
        FontXmlParser.FontFile best = null;
        // MAX_VALUE makes the first font win the first comparison; the strict < keeps the earlier
        // of equal scores.
        int bestScore = Integer.MAX_VALUE;
        for (FontXmlParser.FontFile file : family.getFonts()) {
            int score = matchScore(file.getWeight(), file.isItalic(), style);
            if (score < bestScore) {
                best = file;
                bestScore = score;
            }
        }
        // null only when the family lists no fonts.
        if (best == null) {
            return null;
        }
        // The chosen file's own weight and slant are passed on, not the requested style.
        return loadResource(context, resources, best.getResourceId(), best.getWeight(), best.isItalic());
    }

    /** Loads the font in file; subclasses may use the weight and italic flag of the font. */
    protected Typeface createFromFile(File file, int weight, boolean italic) {
        // weight and italic are not used here; only subclasses read them.
        return Typeface.createFromFile(file);
    }

    /** The font whose weight and slant come closest to the requested style. */
    protected static FontsContractCompat.FontInfo findBestInfo(FontsContractCompat.FontInfo[] fonts,
            int style) {
        // fonts[0] is read without a check, so callers must pass a non-empty array (both callers
        // return null first otherwise).
        FontsContractCompat.FontInfo best = fonts[0];
        int bestScore = Integer.MAX_VALUE;
        for (FontsContractCompat.FontInfo font : fonts) {
            int score = matchScore(font.getWeight(), font.isItalic(), style);
            if (score < bestScore) {
                best = font;
                bestScore = score;
            }
        }
        return best;
    }

    /** Lower is better: the weight distance counts double, a slant mismatch adds one. */
    private static int matchScore(int weight, boolean italic, int style) {
        int wantedWeight = (style & Typeface.BOLD) == 0 ? NORMAL_WEIGHT : BOLD_WEIGHT;
        boolean wantedItalic = (style & Typeface.ITALIC) != 0;
        // Because a weight gap of 1 already scores 2, slant only breaks ties between equal
        // weights. Example with BOLD|ITALIC (700, italic): a 600 italic font scores 100 * 2 + 0 =
        // 200, and a 700 upright font scores 0 + 1 = 1, so the upright one wins.
        return Math.abs(weight - wantedWeight) * 2 + (italic == wantedItalic ? 0 : 1);
    }
}
