package unnamed;

/**
 * Ad slot ids passed to {@code AdHelper.getAd(context, slot)}. Ads are a plain stand-in here: the
 * helper returns no ad for any slot.
 */
public final class AdSlots {
    public static final AdSlots instance = new AdSlots();

    /** The interstitial shown between screens of the whole app. */
    private final int universalInterstitial = 1;

    private AdSlots() {
    }

    public int getUniversalInterstitial() {
        return universalInterstitial;
    }
}
