/*
 * Reports an IDGHAMBILAGUNAH match where a noon with sukun or small high dot, or a base letter
 * with tanween, is followed by reh or lam, either directly or after one space; no mark on the
 * following letter is required.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class IdghamBilagunahMatcher implements RuleMatcher {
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
                // gap points just past the following letter, and is one slot further when a space
                // sits at c[2].
                gap = 4;
            } else {
                letters = new int[]{c[0], c[1], c[2], c[3]};
                gap = 3;
            }

            if (((letters[0] == ArabicLetters.NOON) &&
                    (letters[1] == ArabicLetters.SUKUN || letters[1] == ArabicLetters.SMALL_HIGH_DOT) &&
                    (letters[2] == ArabicLetters.REH || letters[2] == ArabicLetters.LAM)) ||

                    ((ArabicLetters.isBaseLetter(letters[0])) &&
                            (letters[1] == ArabicLetters.FATHATAN || letters[1] == ArabicLetters.DAMMATAN || letters[1] == ArabicLetters.KASRATAN) &&
                            (letters[2] == ArabicLetters.REH || letters[2] == ArabicLetters.LAM))) {
                // Example: a letter, fathatan, lam, fatha, alef gives gap 3; c[3] is a mark and
                // c[4] a letter, so the match ends at i+4.
                int end = ArabicLetters.nextBoundaryIndex(c, gap) + i;
                results.add(new RuleMatch(TajweedRule.IDGHAMBILAGUNAH, i, end));
            }
        }

        return results;
    }
}
