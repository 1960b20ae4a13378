// Stand-in for Play Billing 1.x (not served here): only the members this app calls.
package com.android.billingclient.api;

import java.util.List;

/** Result of a purchase history query. */
public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList);
}
