package unnamed;

/**
 * Ad slot of the news screens. The ad fragment receives it under "adType" in its arguments.
 */
public final class AdTypes {
    /** Ads placed in news content (feed rows and detail pages). */
    private static final int NEWS = 2;

    private AdTypes() {
    }

    public static int getAdType() {
        return NEWS;
    }
}
