/*
 * Parses a font-family XML resource into either a downloadable-font provider request or a list of
 * font files. parseFontFamily advances to the first start tag and hands over to
 * readProviderFamily. That method reads the family attributes: when authority, package and query
 * are all set, it builds a FontRequest with certificates from loadCertificates. Otherwise it reads
 * each font child through readFontFile. skip moves past unwanted subtrees by counting tag depth.
 * Both results implement the empty FamilyResult interface, so callers must test the concrete type.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.compat.R;
import android.support.v4.provider.FontRequest;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FontXmlParser {

    public static FamilyResult parseFontFamily(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        int type;
        // Text, comments and the document start are passed over until the first element or the end
        // of input.
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        return readFontFamily(parser, resources);
    }

    private static FamilyResult readFontFamily(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        // require throws XmlPullParserException unless the current event is a start tag named
        // font-family.
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        final String tag = parser.getName();
        if (tag.equals("font-family")) {
            return readProviderFamily(parser, resources);
        }
        skip(parser);
        return null;
    }

    private static FamilyResult readProviderFamily(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.FontFamily);

        String authority = array.getString(R.styleable.FontFamily_fontProviderAuthority);
        String providerPackage = array.getString(R.styleable.FontFamily_fontProviderPackage);
        String query = array.getString(R.styleable.FontFamily_fontProviderQuery);
        // Defaults are certsId 0 (no certificates), fetch strategy 1 and a 500 ms timeout.
        int certsId = array.getResourceId(R.styleable.FontFamily_fontProviderCerts, 0);
        int strategy = array.getInteger(R.styleable.FontFamily_fontProviderFetchStrategy,
                1);
        int timeoutMs = array.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout,
                500);

        array.recycle();
        // A provider family needs all three strings. If any is missing, the element's children are
        // read as font entries instead.
        if (authority != null && providerPackage != null && query != null) {
            // skip consumes each child through its matching end tag, so the loop stops at
            // font-family's own end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                skip(parser);
            }

            List<List<byte[]>> certs = loadCertificates(resources, certsId);
            return new ProviderFamily(new FontRequest(
                    authority, providerPackage, query, certs), strategy, timeoutMs);
        }

        // Parse Fonts
        List<FontFile> fonts = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            // Non-element events such as text are passed over. font children are parsed and any
            // other element is skipped whole.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (parser.getName().equals("font")) {
                fonts.add(readFontFile(parser, resources));
            } else {
                skip(parser);
            }
        }
        // A family with no font children yields null rather than an empty FontList.
        if (fonts.isEmpty()) {
            return null;
        } else {
            return new FontList(fonts.toArray(new FontFile[fonts.size()]));
        }
    }

    /**
     * Returns one list of decoded certificates per certificate set. A certsId of 0 or an empty
     * array gives an empty list, never null.
     */
    public static List<List<byte[]>> loadCertificates(Resources resources, int certsId) {
        List<List<byte[]>> result = null;
        if (certsId != 0) {
            TypedArray typedArray = resources.obtainTypedArray(certsId);
            if (typedArray.length() > 0) {
                result = new ArrayList<>();

                // If the first entry is itself a resource reference, every entry is read as a
                // string-array id, giving one list per entry. Otherwise certsId is one string
                // array, giving a single list.
                boolean isArrayOfArrays = typedArray.getResourceId(0, 0) != 0;
                if (isArrayOfArrays) {
                    // Integer array resource was provided. Parse each as separate certificates.
                    for (int i = 0; i < typedArray.length(); i++) {
                        int certId = typedArray.getResourceId(i, 0);
                        String[] stringArray = resources.getStringArray(certId);
                        result.add(decodeCertificates(stringArray));
                    }
                } else {
                    // String array resource was provided. Parse them all as certificates.
                    String[] certArray = resources.getStringArray(certsId);
                    result.add(decodeCertificates(certArray));
                }
            }
            typedArray.recycle();
        }
        return result != null ? result : Collections.<List<byte[]>>emptyList();
    }

    private static List<byte[]> decodeCertificates(String[] certStrings) {
        List<byte[]> result = new ArrayList<>();
        for (String item : certStrings) {
            // Each string is Base64-decoded with default flags; malformed input makes
            // Base64.decode throw IllegalArgumentException.
            byte[] decoded = Base64.decode(item, Base64.DEFAULT);
            result.add(decoded);
        }
        return result;
    }

    private static FontFile readFontFile(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.FontFamilyFont);

        int weight = array.getInt(R.styleable.FontFamilyFont_fontWeight, 400);
        // Weight defaults to 400, and a fontStyle value of 1 marks italic.
        boolean isItalic = 1 == array.getInt(R.styleable.FontFamilyFont_fontStyle, 0);
        // The same font attribute is read twice: once as a resource id and once as its string
        // value, which is stored as the file name.
        int resourceId = array.getResourceId(R.styleable.FontFamilyFont_font, 0);
        String filePath = array.getString(R.styleable.FontFamilyFont_font);
        array.recycle();

        // Children of a font element are ignored, so the parser ends on the font's end tag, ready
        // for the caller's loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            skip(parser);
        }

        return new FontFile(filePath, weight, isItalic, resourceId);
    }

    /**
     * Expects the parser on a start tag and returns after its matching end tag. For <a><b/></a>
     * entered at a: b's start raises depth to 2, b's end lowers it to 1, and a's end lowers it to
     * 0.
     */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Marker type for both parse outcomes; it has no methods.
     */
    public interface FamilyResult {
    }

    /**
     * Downloadable-font result holding the request together with the fetch strategy and timeout
     * read from XML.
     */
    public static final class ProviderFamily implements FamilyResult {
        private final FontRequest provider;
        private final int fetchStrategy;
        private final int fetchTimeout;

        public ProviderFamily(FontRequest provider, int fetchStrategy, int fetchTimeout) {
            this.provider = provider;
            this.fetchStrategy = fetchStrategy;
            this.fetchTimeout = fetchTimeout;
        }

        public FontRequest getProvider() {
            return provider;
        }

        public int getFetchStrategy() {
            return fetchStrategy;
        }

        public int getFetchTimeout() {
            return fetchTimeout;
        }
    }

    /**
     * Result holding the font entries in document order.
     */
    public static final class FontList implements FamilyResult {
        private final FontFile[] fonts;

        public FontList(FontFile[] fonts) {
            this.fonts = fonts;
        }

        public FontFile[] getFonts() {
            return fonts;
        }
    }

    /**
     * One font entry: the font attribute's string value, weight, italic flag, and resource id (0
     * when absent).
     */
    public static final class FontFile {
        private final String fileName;
        private int weight;
        private boolean italic;
        private int resourceId;

        public FontFile(String fileName, int weight, boolean isItalic, int resourceId) {
            this.fileName = fileName;
            this.weight = weight;
            this.italic = isItalic;
            this.resourceId = resourceId;
        }

        public String getFileName() {
            return fileName;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }

        public int getResourceId() {
            return resourceId;
        }
    }
}
