package unnamed;

/**
 * One tajweed rule found by a RuleMatcher: the rule and the span [start, end) of char offsets in
 * the matched text that its colour covers.
 */
public final class RuleMatch {
    public final TajweedRule rule;
    public final int start;
    public final int end;

    public RuleMatch(TajweedRule rule, int start, int end) {
        this.rule = rule;
        this.start = start;
        this.end = end;
    }
}
