/*
 * Reports a GHUNNA match at each meem or noon that has a shadda in one of the next two code
 * points, ending at the first code point after the letter that is not a harakat.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class GhunnaMatcher implements RuleMatcher {
    @Override
    public List<RuleMatch> findMatches(String input) {
        List<RuleMatch> results = new ArrayList<>();
        int len = input.length();

        for (int i = 0; i < len; i++) {
            int[] c = ArabicLetters.readCodePoints(input, i);

            if ((c[0] == ArabicLetters.MEEM || c[0] == ArabicLetters.NOON) &&
                    (c[1] == ArabicLetters.SHADDA_ALIAS || c[2] == ArabicLetters.SHADDA_ALIAS)) {
                // Example: noon, shadda, fatha, alef at i gives 3, so the match runs from i to
                // i+3.
                int end = ArabicLetters.firstNonHarakatIndex(c) + i;
                results.add(new RuleMatch(TajweedRule.GHUNNA, i, end));
            }
        }

        return results;
    }
}
