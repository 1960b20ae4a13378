// Stand-in for Play Billing 1.x (not served here): only the members this app calls.
package com.android.billingclient.api;

import java.util.List;

/** One owned item. The stand-in client never reports any. */
public class Purchase {
    private final String orderId;
    private final String sku;
    private final String purchaseToken;
    private final boolean autoRenewing;

    public Purchase(String orderId, String sku, String purchaseToken, boolean autoRenewing) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.autoRenewing = autoRenewing;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    /** Answer of {@link BillingClient#queryPurchases(String)}. */
    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
