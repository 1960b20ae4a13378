/*
 * Reports QALQALAH matches on beh, jeem, dal, tah and qaf. A letter with sukun or small high dot
 * matches at any index but the first; a letter with a vowel or tanween matches only when its match
 * reaches the end of the input.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class QalqalahMatcher implements RuleMatcher {
    @Override
    public List<RuleMatch> findMatches(String input) {
        List<RuleMatch> results = new ArrayList<>();
        int len = input.length();

        for (int i = 0; i < len; i++) {
            int[] c = ArabicLetters.readCodePoints(input, i);

            // A voweled qalqalah letter only counts when it ends the input
            if ((c[0] == ArabicLetters.BEH || c[0] == ArabicLetters.JEEM || c[0] == ArabicLetters.DAL || c[0] == ArabicLetters.TAH || c[0] == ArabicLetters.QAF) &&
                    (c[1] == ArabicLetters.FATHATAN || c[1] == ArabicLetters.DAMMATAN || c[1] == ArabicLetters.KASRATAN || c[1] == ArabicLetters.FATHA || c[1] == ArabicLetters.DAMMA || c[1] == ArabicLetters.KASRA)) {
                // Example: with the letter at len-2 and its vowel at len-1, c[2] is padding, so 2
                // is returned and end equals len; a letter before the string's end gives a smaller
                // end.
                int end = ArabicLetters.nextBoundaryIndex(c, 2) + i;
                if (end == len) {
                    results.add(new RuleMatch(TajweedRule.QALQALAH, i, end));
                }
            }

            // The two checks need different c[1] values, so one index adds at most one match.
            if (i != 0 && (c[0] == ArabicLetters.BEH || c[0] == ArabicLetters.JEEM || c[0] == ArabicLetters.DAL || c[0] == ArabicLetters.TAH || c[0] == ArabicLetters.QAF) &&
                    (c[1] == ArabicLetters.SUKUN || c[1] == ArabicLetters.SMALL_HIGH_DOT)) {
                int end = ArabicLetters.nextBoundaryIndex(c, 2) + i;
                results.add(new RuleMatch(TajweedRule.QALQALAH, i, end));
            }
        }

        return results;
    }
}
