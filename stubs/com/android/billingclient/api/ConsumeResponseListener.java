// Stand-in for Play Billing 1.x (not served here): only the members this app calls.
package com.android.billingclient.api;

/** Result of consuming a purchase, with the token that was sent. */
public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
