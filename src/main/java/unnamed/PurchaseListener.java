/*
 * Callback that reports a purchase's SkuDetails on success or failure.
 */
package unnamed;

public interface PurchaseListener {
    void onPurchased(SkuDetails details);

    void onFailed(SkuDetails details);
}
