/*
 * Contract shared by the tajweed matchers: return each rule span found in one string.
 */
package unnamed;

import java.util.List;

public interface RuleMatcher {
    List<RuleMatch> findMatches(String input);
}
