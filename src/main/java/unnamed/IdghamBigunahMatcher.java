/*
 * Reports an IDGHAMBIGUNAH match where a noon with sukun or small high dot, or a base letter with
 * tanween, is followed across at most one space by yeh, farsi yeh, meem, noon or waw. That letter
 * must carry a vowel, tanween, shadda, small madda, inverted damma or superscript alef. The four
 * tested code points are gathered into letters so that one condition serves both spacings.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class IdghamBigunahMatcher implements RuleMatcher {
    @Override
    public List<RuleMatch> findMatches(String input) {
        List<RuleMatch> results = new ArrayList<>();
        int len = input.length();

        for (int i = 0; i < len; i++) {
            int[] c = ArabicLetters.readCodePoints(input, i);

            int[] letters;
            int gap;

            // A space between the two words shifts the following letters by one
            if (c[2] == ArabicLetters.SPACE) {
                letters = new int[]{c[0], c[1], c[3], c[4]};
                // gap is the window index just past the mark on the following letter, so the
                // boundary scan starts after it. Example: noon, sukun, space, meem, fatha, noon
                // gives gap 5, and since c[5] is a letter the match ends at i+5.
                gap = 5;
            } else {
                letters = new int[]{c[0], c[1], c[2], c[3]};
                gap = 4;
            }

            // The tanween branch accepts any letters[0] that isBaseLetter passes, not only Arabic
            // letters.
            if (((letters[0] == ArabicLetters.NOON) &&
                    (letters[1] == ArabicLetters.SUKUN || letters[1] == ArabicLetters.SMALL_HIGH_DOT) &&
                    (letters[2] == ArabicLetters.FARSI_YEH || letters[2] == ArabicLetters.MEEM || letters[2] == ArabicLetters.NOON || letters[2] == ArabicLetters.WAW || letters[2] == ArabicLetters.YEH) &&
                    (letters[3] == ArabicLetters.SMALL_MADDA || letters[3] == ArabicLetters.FATHATAN || letters[3] == ArabicLetters.DAMMATAN || letters[3] == ArabicLetters.KASRATAN ||
                            letters[3] == ArabicLetters.FATHA || letters[3] == ArabicLetters.DAMMA || letters[3] == ArabicLetters.KASRA || letters[3] == ArabicLetters.SHADDA_ALIAS ||
                            letters[3] == ArabicLetters.INVERTED_DAMMA || letters[3] == ArabicLetters.SUPERSCRIPT_ALEF_ALIAS)) ||

                    ((ArabicLetters.isBaseLetter(letters[0])) &&
                            (letters[1] == ArabicLetters.FATHATAN || letters[1] == ArabicLetters.DAMMATAN || letters[1] == ArabicLetters.KASRATAN) &&
                            (letters[2] == ArabicLetters.FARSI_YEH || letters[2] == ArabicLetters.MEEM || letters[2] == ArabicLetters.NOON || letters[2] == ArabicLetters.WAW || letters[2] == ArabicLetters.YEH) &&
                            (letters[3] == ArabicLetters.SMALL_MADDA || letters[3] == ArabicLetters.FATHATAN || letters[3] == ArabicLetters.DAMMATAN || letters[3] == ArabicLetters.KASRATAN ||
                                    letters[3] == ArabicLetters.FATHA || letters[3] == ArabicLetters.DAMMA || letters[3] == ArabicLetters.KASRA || letters[3] == ArabicLetters.SHADDA_ALIAS ||
                                    letters[3] == ArabicLetters.INVERTED_DAMMA || letters[3] == ArabicLetters.SUPERSCRIPT_ALEF_ALIAS))) {
                int end = ArabicLetters.nextBoundaryIndex(c, gap) + i;
                results.add(new RuleMatch(TajweedRule.IDGHAMBIGUNAH, i, end));
            }
        }

        return results;
    }
}
