package unnamed;

/**
 * Ad request settings passed to the news ad agents.
 */
public final class SDKPrefs {
    /** Ads requested for a news list slot: one native news-style ad. */
    public static final int MODEL_NEWS = 1;

    private SDKPrefs() {
    }
}
