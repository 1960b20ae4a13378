/*
 * Immutable value carrying one premium flag, read back through getPremium.
 */
package unnamed;

public final class PremiumEvent {
    private final boolean premium;

    public PremiumEvent(boolean premium) {
        this.premium = premium;
    }

    public final boolean getPremium() {
        return this.premium;
    }
}
