/*
 * Holds the Arabic code points that the tajweed matchers compare against, plus the helpers they
 * share. readCodePoints takes an eight-slot window of code points from a string at a char index
 * and pads it with 0 past the end. isLetter, isSpecialLetter, isHarakat, isSmallMark and
 * isBaseLetter sort a code point into letters and marks. firstNonHarakatIndex and
 * nextBoundaryIndex scan that window to find where a match ends, returning an index relative to
 * the window that callers add to the window's start.
 */
package unnamed;

/**
 * The constants are boxed Characters, but the methods here and the matchers compare them only with
 * int code points, which unboxes them, so == and the range tests compare numeric values.
 */
public class ArabicLetters {
    public static final Character WAW = '\u0648';

    public static final Character YEH = '\u064A';

    public static final Character ALEF_MADDA = '\u0622';

    public static final Character TEH_MARBUTA = '\u0629';

    public static final Character ALEF_MAKSURA = '\u0649';

    public static final Character KEHEH = '\u06A9';

    public static final Character SWASH_KAF = '\u06AA';

    public static final Character FARSI_YEH = '\u06CC';

    public static final Character HEH_GOAL = '\u06C1';

    public static final Character WAW_WITH_HAMZA = '\u0624';

    public static final Character HAMZA = '\u0621';

    public static final Character TEH_MARBUTA_GOAL = '\u06C3';

    public static final Character KASHMIRI_YEH = '\u0620';

    public static final Character ALEF_WITH_HAMZA_ABOVE = '\u0623';

    public static final Character ALEF_WITH_HAMZA_BELOW = '\u0625';

    public static final Character YEH_WITH_HAMZA = '\u0626';

    public static final Character KAF_WITH_TWO_DOTS = '\u063B';

    public static final Character YEH_WITH_THREE_DOTS = '\u063F';

    public static final Character DOTLESS_BEH = '\u066E';

    public static final Character QAF_WITH_DOT = '\u06A8';

    public static final Character KAF_WITH_RING = '\u06AB';

    public static final Character HEH_GOAL_WITH_HAMZA = '\u06C2';

    public static final Character WAW_WITH_RING = '\u06C4';

    public static final Character YEH_WITH_TAIL = '\u06CB';

    /**
     * Same code point as YEH_WITH_TAIL; in isSpecialLetter one range ends at YEH_WITH_TAIL and the
     * next starts here, so together they cover 06C4 through 06D1.
     */
    public static final Character YEH_WITH_TAIL_TWO = '\u06CB';

    public static final Character YEH_WITH_INVERTED_V = '\u06D1';

    public static final Character ALEF = '\u0627';

    public static final Character SHADDA = '\u0651';

    public static final Character SUPERSCRIPT_ALEF = '\u0670';

    public static final Character MADDA_ABOVE = '\u0653';

    public static final Character TATWEEL = '\u0640';

    public static final Character SMALL_HIGH_LIGATURE_SAD = '\u06D6';

    public static final Character SMALL_HIGH_LIGATURE_QAF = '\u06D7';

    public static final Character SMALL_HIGH_MEEM_ISOLATED = '\u06D8';

    public static final Character SMALL_LOW_SEEN = '\u06D9';

    public static final Character SMALL_HIGH_JEEM = '\u06DA';

    public static final Character SMALL_HIGH_THREE_DOTS = '\u06DB';

    public static final Character DAL_WITH_DOT_BELOW = '\u06EE';

    public static final Character YEH_WITH_DOT_BELOW = '\u06FC';

    public static final Character HEH_WITH_INVERTED_V = '\u06FF';

    /**
     * Same value as SHADDA; the matchers test this name and isHarakat tests the other, and both
     * match the same character.
     */
    public static final Character SHADDA_ALIAS = '\u0651';

    public static final Character SUKUN = '\u0652';

    public static final Character SMALL_HIGH_DOT = '\u06E1';

    public static final Character FATHATAN = '\u064B';

    public static final Character DAMMATAN = '\u064C';

    public static final Character KASRATAN = '\u064D';

    /**
     * The matchers test c[2] against this to detect a word break between the first letter's mark
     * and the next letter.
     */
    public static final Character SPACE = ' ';

    public static final Character FATHA = '\u064E';

    public static final Character DAMMA = '\u064F';

    public static final Character KASRA = '\u0650';

    public static final Character SMALL_HIGH_MADDA = '\u06E2';

    public static final Character SMALL_LOW_MEEM = '\u06ED';

    /**
     * Each *_ALIAS constant repeats the value of the constant without the suffix, so isHarakat and
     * the matchers can use either name with the same result.
     */
    public static final Character SUPERSCRIPT_ALEF_ALIAS = '\u0670';

    public static final Character MADDA_ABOVE_ALIAS = '\u0653';

    public static final Character SMALL_MADDA = '\u06E4';

    public static final Character INVERTED_DAMMA = '\u0657';

    public static final Character FATHATAN_ALIAS = '\u064B';

    public static final Character DAMMATAN_ALIAS = '\u064C';

    public static final Character KASRATAN_ALIAS = '\u064D';

    public static final Character FATHA_ALIAS = '\u064E';

    public static final Character DAMMA_ALIAS = '\u064F';

    public static final Character KASRA_ALIAS = '\u0650';

    public static final Character SIGN_SALLA = '\u0610';

    public static final Character BEH = '\u0628';

    public static final Character TEH = '\u062A';

    public static final Character THEH = '\u062B';

    public static final Character JEEM = '\u062C';

    public static final Character HAH = '\u062D';

    public static final Character KHAH = '\u062E';

    public static final Character DAL = '\u062F';

    public static final Character THAL = '\u0630';

    public static final Character REH = '\u0631';

    public static final Character ZAIN = '\u0632';

    public static final Character SEEN = '\u0633';

    public static final Character SHEEN = '\u0634';

    public static final Character SAD = '\u0635';

    public static final Character DAD = '\u0636';

    public static final Character TAH = '\u0637';

    public static final Character ZAH = '\u0638';

    public static final Character AIN = '\u0639';

    public static final Character GHAIN = '\u063A';

    public static final Character FEH = '\u0641';

    public static final Character QAF = '\u0642';

    public static final Character KAF = '\u0643';

    public static final Character LAM = '\u0644';

    public static final Character MEEM = '\u0645';

    public static final Character NOON = '\u0646';

    public static final Character HEH = '\u0647';

    /**
     * Returns the first window index from 1 upward whose code point is not a harakat, so index 0,
     * the letter itself, is never examined. Zero padding is not a harakat, so near the string's
     * end the result is the first padded slot. Example: meem, shadda, fatha, alef yields 3.
     */
    public static int firstNonHarakatIndex(int[] codePoints) {
        for (int i = 1; i < codePoints.length; i++) {
            if (!isHarakat(codePoints[i])) {
                return i;
            }
        }
        // Reached only when every slot after the first is a harakat, so the caller's end equals
        // its start.
        return 0;
    }

    // Index of the next letter or zero padding from startIndex on; otherwise the last index scanned
    public static int nextBoundaryIndex(int[] c, int startIndex) {
        int lastIndex = 0;

        for (int j = startIndex; j < c.length; j++) {
            // Zero padding counts as a boundary, so a scan that runs into the end of the string
            // returns the first padded slot, and the window start plus that index equals the
            // string's length.
            if (isLetter(c[j]) || isSpecialLetter(c[j]) || (c[j] == 0)) {
                return j;
            }
            lastIndex = j;
        }

        // If startIndex is at or past the array length the loop never runs and 0 is returned; over
        // a full eight-slot window with no boundary the result is 7.
        return lastIndex;
    }

    /**
     * Covers teh through ghain (062A to 063A) and feh through yeh (0641 to 064A), which skips
     * tatweel at 0640, plus the listed single letters; alef with hamza above or below and yeh with
     * hamza are left to isSpecialLetter.
     */
    public static boolean isLetter(int codePoint) {
        return (codePoint >= TEH && codePoint <= GHAIN) ||
                (codePoint >= FEH && codePoint <= YEH) ||
                (codePoint == HAMZA) ||
                (codePoint == ALEF_MADDA) ||
                (codePoint == WAW_WITH_HAMZA) ||
                (codePoint == ALEF) ||
                (codePoint == BEH) ||
                (codePoint == TEH_MARBUTA) ||
                (codePoint == ALEF_MAKSURA) ||
                (codePoint == KEHEH) ||
                (codePoint == SWASH_KAF) ||
                (codePoint == HEH_GOAL) ||
                (codePoint == FARSI_YEH) ||
                (codePoint == TEH_MARBUTA_GOAL);
    }

    // Reads eight code points starting at index; positions past the end stay 0
    public static int[] readCodePoints(String text, int index) {
        int[] result = {0, 0, 0, 0, 0, 0, 0, 0};

        for (int i = 0; i < result.length; i++) {
            // charIndex counts UTF-16 chars, so slot i holds the code point that starts i chars
            // after index.
            int charIndex = index + i;
            if (charIndex < text.length()) {
                result[i] = text.codePointAt(charIndex);
            }
        }

        return result;
    }

    /**
     * Letters outside isLetter: the hamza-carrying alefs and yeh, kashmiri yeh, and the extended
     * ranges bounded by the constants below; isAnyLetter joins this test with isLetter.
     */
    public static boolean isSpecialLetter(int codePoint) {
        return (codePoint == KASHMIRI_YEH) ||
                (codePoint == ALEF_WITH_HAMZA_ABOVE) ||
                (codePoint == ALEF_WITH_HAMZA_BELOW) ||
                (codePoint == YEH_WITH_HAMZA) ||
                (codePoint >= KAF_WITH_TWO_DOTS && codePoint <= YEH_WITH_THREE_DOTS) ||
                (codePoint >= DOTLESS_BEH && codePoint <= QAF_WITH_DOT) ||
                (codePoint >= KAF_WITH_RING && codePoint <= HEH_GOAL_WITH_HAMZA) ||
                (codePoint >= WAW_WITH_RING && codePoint <= YEH_WITH_TAIL) ||
                (codePoint >= YEH_WITH_TAIL_TWO && codePoint <= YEH_WITH_INVERTED_V) ||
                (codePoint >= DAL_WITH_DOT_BELOW && codePoint <= YEH_WITH_DOT_BELOW) ||
                (codePoint == HEH_WITH_INVERTED_V);
    }

    public static boolean isAnyLetter(int c) {
        return (isLetter(c) || isSpecialLetter(c));
    }

    /**
     * Tanween, short vowels, shadda, superscript alef, madda above and the salla sign. Sukun is
     * not included, so firstNonHarakatIndex stops on it.
     */
    public static boolean isHarakat(int codePoint) {
        return (codePoint == FATHATAN_ALIAS) ||
                (codePoint == DAMMATAN_ALIAS) ||
                (codePoint == KASRATAN_ALIAS) ||
                (codePoint == FATHA_ALIAS) ||
                (codePoint == DAMMA_ALIAS) ||
                (codePoint == KASRA_ALIAS) ||
                (codePoint == SIGN_SALLA) ||
                (codePoint == SHADDA) ||
                (codePoint == SUPERSCRIPT_ALEF) ||
                (codePoint == MADDA_ABOVE);
    }

    public static boolean isSmallMark(int codePoint) {
        return (codePoint == SMALL_HIGH_LIGATURE_SAD) ||
                (codePoint == SMALL_HIGH_LIGATURE_QAF) ||
                (codePoint == SMALL_HIGH_MEEM_ISOLATED) ||
                (codePoint == SMALL_LOW_SEEN) ||
                (codePoint == SMALL_HIGH_JEEM) ||
                (codePoint == SMALL_HIGH_THREE_DOTS);
    }

    public static boolean isBaseLetter(int c) {
        // Anything that is not a small mark, harakat, space or tatweel passes, including sukun,
        // zero padding and non-Arabic characters.
        return !isSmallMark(c) && !isHarakat(c) && c != ' ' && c != TATWEEL;
    }
}
