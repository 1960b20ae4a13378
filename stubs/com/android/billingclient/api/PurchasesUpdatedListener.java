// Stand-in for Play Billing 1.x (not served here): only the members this app calls.
package com.android.billingclient.api;

import java.util.List;

/** Told how a purchase flow ended; the list is null when nothing was bought. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
