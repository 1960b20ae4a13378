package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.provider.FontsContractCompat;
import android.widget.TextView;

/**
 * Picks one platform implementation at class load and caches the typefaces it creates under
 * resource-based keys.
 */
public class TypefaceCompat {

    /**
     * Interface used to abstract away platform differences.
     */
    interface TypefaceCompatImpl {

        Typeface createFromResourceFile(Context context, Resources resources, int id, String path,
                int style);

        Typeface createFromFontInfos(Context context, CancellationSignal cancellationSignal,
                FontsContractCompat.FontInfo[] fonts, int style);

        Typeface createFromFamilyEntry(Context context, FontXmlParser.FontList family, Resources resources,
                int style);
    }

    /**
     * Shared by all callers and keyed by createResourceKey.
     */
    private static final android.support.v4.util.LruCache<String, Typeface> typefaceCache = new android.support.v4.util.LruCache<>(16);

    private static TypefaceCompatImpl impl;
    static {
        // The choice is made once. On API 24 and 25 the newer path also needs isUsable; otherwise
        // it falls back to the API 21 path.
        if (Build.VERSION.SDK_INT >= 26) {
            impl = new TypefaceCompatApi26Impl();
        } else if (Build.VERSION.SDK_INT >= 24 && TypefaceCompatApi24Impl.isUsable()) {
            impl = new TypefaceCompatApi24Impl();
        } else if (Build.VERSION.SDK_INT >= 21) {
            impl = new TypefaceCompatApi21Impl();
        } else {
            impl = new TypefaceCompatBaseImpl();
        }
    }

    /** Create a key based on font in order to use in cache */
    private static String createResourceKey(Resources resources, int fontResId, int style) {
        // Key is package-id-style, e.g. package "pkg", id 7, style 1 gives "pkg-7-1", so each
        // style of a font is cached separately.
        return "" + resources.getResourcePackageName(fontResId)
                + "-" + fontResId + "-" + style;
    }

    /** Get cached font for resource id */
    public static Typeface getCachedTypeface(Resources resources, int fontResourceId, int style) {
        return typefaceCache.get(createResourceKey(resources, fontResourceId, style));
    }

    /** Create a typeface from the given font family and cache it */
    public static Typeface createFromFamily(Context context, FontXmlParser.FamilyResult result, Resources resources,
            int fontResourceId, int style, TextView target) {
        Typeface typeface;
        // Provider families load through FontsContractCompat. Any other result must be a FontList, or
        // the cast throws ClassCastException.
        if (result instanceof FontXmlParser.ProviderFamily) {
            FontXmlParser.ProviderFamily providerFamilyResult = (FontXmlParser.ProviderFamily) result;
            // Fetch strategy 0 is blocking; otherwise the font arrives later and is set on target.
            typeface = FontsContractCompat.getFontSync(
                    context, providerFamilyResult.getProvider(),
                    target == null ? null : new ResourcesCompat.FontCallback() {
                        @Override public void onFontRetrieved(Typeface font) { target.setTypeface(font); }
                        @Override public void onFontRetrievalFailed(int reason) { }
                    }, null, providerFamilyResult.getFetchStrategy() == 0,
                    providerFamilyResult.getFetchTimeout(), style);
        } else {
            typeface = impl.createFromFamilyEntry(context, (FontXmlParser.FontList) result,
                    resources, style);
        }
        // Only successful loads are cached, so a null result is tried again on the next call.
        if (typeface != null) {
            typefaceCache.put(createResourceKey(resources, fontResourceId, style), typeface);
        }
        return typeface;
    }

    /** Create a typeface from the given font resource file and cache it */
    public static Typeface createFromResourceFile(Context context, Resources resources,
            int id, String path, int style) {
        Typeface typeface = impl
                .createFromResourceFile(context, resources, id, path, style);
        if (typeface != null) {
            typefaceCache.put(createResourceKey(resources, id, style), typeface);
        }
        return typeface;
    }

    /** Create a typeface based on the font infos passed in */
    public static Typeface createFromFontInfos(Context context,
            CancellationSignal cancellationSignal, FontsContractCompat.FontInfo[] fonts,
            int style) {
        // Unlike the two methods above, this result is not cached.
        return impl.createFromFontInfos(context, cancellationSignal, fonts, style);
    }
}
