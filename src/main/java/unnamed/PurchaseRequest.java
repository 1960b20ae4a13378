package unnamed;

/**
 * Passed to {@link BillingProvider#startPurchase}; told once the billing connection is ready for
 * queries and purchases.
 */
public interface PurchaseRequest {
    void onReady();
}
