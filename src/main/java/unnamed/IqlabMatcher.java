/*
 * Reports an IQLAB match where a noon with sukun or small high dot, or a letter with tanween, is
 * followed closely by beh. The match ends at the first letter or padding after that beh.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class IqlabMatcher implements RuleMatcher {
    @Override
    public List<RuleMatch> findMatches(String input) {
        List<RuleMatch> results = new ArrayList<>();
        int len = input.length();

        for (int i = 0; i < len; i++) {
            int[] c = ArabicLetters.readCodePoints(input, i);

            int letterPos, end, adj;

            // Skip an optional small mark and an optional space before the following letter
            if (c[2] == ArabicLetters.SMALL_HIGH_MADDA || c[2] == ArabicLetters.SMALL_LOW_MEEM) {
                if (c[3] == ArabicLetters.SPACE) {
                    letterPos = 4;
                    adj = 5;
                } else {
                    letterPos = 3;
                    adj = 4;
                }
            } else {
                if (c[2] == ArabicLetters.SPACE) {
                    letterPos = 3;
                    adj = 4;
                } else {
                    letterPos = 2;
                    adj = 3;
                }
            }

            // letterPos was chosen above, so both branches read the beh from the same slot.
            if (((c[0] == ArabicLetters.NOON) &&
                    (c[1] == ArabicLetters.SUKUN || c[1] == ArabicLetters.SMALL_HIGH_DOT) &&
                    c[letterPos] == ArabicLetters.BEH) ||

                    ((ArabicLetters.isLetter(c[0])) &&
                            (c[1] == ArabicLetters.FATHATAN || c[1] == ArabicLetters.DAMMATAN || c[1] == ArabicLetters.KASRATAN) &&
                            c[letterPos] == ArabicLetters.BEH)) {
                // adj is always letterPos + 1, so the scan starts just past the beh. Example:
                // letter, kasratan, small low meem, space, beh, fatha, alef gives letterPos 4 and
                // adj 5; c[5] is a mark, so the match ends at i+6.
                end = ArabicLetters.nextBoundaryIndex(c, adj) + i;
                results.add(new RuleMatch(TajweedRule.IQLAB, i, end));
            }
        }

        return results;
    }
}
