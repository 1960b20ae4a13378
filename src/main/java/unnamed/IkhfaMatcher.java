/*
 * Reports an IKHFA match where a noon with sukun or small high dot, or a letter with tanween, is
 * followed, directly or after one space, by one of the seventeen letters listed in the condition,
 * from teh through swash kaf. The match ends at the first letter or padding after that following
 * letter.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class IkhfaMatcher implements RuleMatcher {
    @Override
    public List<RuleMatch> findMatches(String input) {
        List<RuleMatch> results = new ArrayList<>();
        int len = input.length();

        for (int i = 0; i < len; i++) {
            int[] c = ArabicLetters.readCodePoints(input, i);

            int[] letters;
            int gap;

            if (c[2] == ArabicLetters.SPACE) {
                letters = new int[]{c[0], c[1], c[3], c[4]};
                // gap is the slot just after the following letter, so that letter's marks fall
                // inside the match.
                gap = 4;
            } else {
                letters = new int[]{c[0], c[1], c[2], c[3]};
                gap = 3;
            }

            // The tanween branch uses isAnyLetter, which, unlike the isBaseLetter test in the
            // idgham matchers, rejects sukun, zero padding and non-Arabic characters as the first
            // code point.
            if (((letters[0] == ArabicLetters.NOON) &&
                    (letters[1] == ArabicLetters.SUKUN || letters[1] == ArabicLetters.SMALL_HIGH_DOT) &&
                    (letters[2] == ArabicLetters.TEH || letters[2] == ArabicLetters.THEH || letters[2] == ArabicLetters.JEEM ||
                            letters[2] == ArabicLetters.DAL || letters[2] == ArabicLetters.THAL || letters[2] == ArabicLetters.ZAIN ||
                            letters[2] == ArabicLetters.SEEN || letters[2] == ArabicLetters.SHEEN || letters[2] == ArabicLetters.SAD ||
                            letters[2] == ArabicLetters.DAD || letters[2] == ArabicLetters.TAH || letters[2] == ArabicLetters.ZAH ||
                            letters[2] == ArabicLetters.FEH || letters[2] == ArabicLetters.QAF || letters[2] == ArabicLetters.KAF ||
                            letters[2] == ArabicLetters.KEHEH || letters[2] == ArabicLetters.SWASH_KAF)) ||

                    ((ArabicLetters.isAnyLetter(letters[0])) &&
                            (letters[1] == ArabicLetters.FATHATAN || letters[1] == ArabicLetters.DAMMATAN || letters[1] == ArabicLetters.KASRATAN) &&
                            (letters[2] == ArabicLetters.TEH || letters[2] == ArabicLetters.THEH || letters[2] == ArabicLetters.JEEM ||
                                    letters[2] == ArabicLetters.DAL || letters[2] == ArabicLetters.THAL || letters[2] == ArabicLetters.ZAIN ||
                                    letters[2] == ArabicLetters.SEEN || letters[2] == ArabicLetters.SHEEN || letters[2] == ArabicLetters.SAD ||
                                    letters[2] == ArabicLetters.DAD || letters[2] == ArabicLetters.TAH || letters[2] == ArabicLetters.ZAH ||
                                    letters[2] == ArabicLetters.FEH || letters[2] == ArabicLetters.QAF || letters[2] == ArabicLetters.KAF ||
                                    letters[2] == ArabicLetters.KEHEH || letters[2] == ArabicLetters.SWASH_KAF))) {
                // Example: noon, sukun, teh, fatha, alef gives gap 3; c[3] is a mark and c[4] a
                // letter, so the match spans i to i+4.
                int end = ArabicLetters.nextBoundaryIndex(c, gap) + i;
                results.add(new RuleMatch(TajweedRule.IKHFA, i, end));
            }
        }

        return results;
    }
}
