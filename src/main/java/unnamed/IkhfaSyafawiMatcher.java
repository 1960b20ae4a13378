/*
 * Reports an IKHFASYAFAWI match where a meem with sukun or small high dot is followed by beh,
 * either directly or after one space.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class IkhfaSyafawiMatcher implements RuleMatcher {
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
                gap = 4;
            } else {
                letters = new int[]{c[0], c[1], c[2], c[3]};
                gap = 3;
            }

            if ((letters[0] == ArabicLetters.MEEM &&
                    (letters[1] == ArabicLetters.SUKUN || letters[1] == ArabicLetters.SMALL_HIGH_DOT) &&
                    letters[2] == ArabicLetters.BEH)) {
                // Example: meem, sukun, space, beh, kasra, alef gives gap 4; c[4] is a mark and
                // c[5] a letter, so the match ends at i+5.
                int end = ArabicLetters.nextBoundaryIndex(c, gap) + i;
                results.add(new RuleMatch(TajweedRule.IKHFASYAFAWI, i, end));
            }
        }

        return results;
    }
}
