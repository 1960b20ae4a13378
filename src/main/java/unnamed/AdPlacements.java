package unnamed;

/**
 * Where an ad sits on a screen, as the slot id handed to {@code AdHelper.getAd(context, slot)} or
 * {@code AdFragmentFactory.createAdFragment(adType)}. Ads are a plain stand-in here, so no slot
 * ever yields an ad.
 */
public final class AdPlacements {

    private AdPlacements() {
    }

    public static final class Placement {
        /** Slot of the banner at the foot of a terminal screen. */
        private static final int BANNER = 2;

        private Placement() {
        }

        /** The full-screen ad shown between screens: the app-wide interstitial slot. */
        public static int interstitial() {
            return AdSlots.instance.getUniversalInterstitial();
        }

        public static int banner() {
            return BANNER;
        }
    }
}
