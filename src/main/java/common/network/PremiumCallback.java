/*
 * Receives premium results; expiration may be numeric, empty or null.
 */
package common.network;

public interface PremiumCallback {
    void onPremiumChecked(boolean isPremium, String expiration);
}
