/*
 * Billing backend contract: start purchases, query SKUs by type, and check ownership, all
 * reporting through listener callbacks.
 */
package unnamed;

import android.app.Activity;

import java.util.List;

public interface BillingProvider {
    void startPurchase(Activity activity, PurchaseRequest request, SkuDetailsListener listener);

    void querySkus(String type, List<String> skus, QueryListener listener);

    boolean isPurchased(String sku, PurchaseListener listener);
}
