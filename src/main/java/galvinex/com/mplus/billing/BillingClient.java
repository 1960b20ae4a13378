/*
 * Turns the sku lists from BillingManager.startPurchase into a yes or no premium answer. A
 * non-empty list logs each sku, turns ads off and reports true; a null or empty list turns ads on
 * and reports false.
 */
package galvinex.com.mplus.billing;

import android.app.Activity;

import java.util.List;

import unnamed.AdsPreferences;
import unnamed.BillingLog;
import unnamed.PurchaseRequest;
import unnamed.SkuDetails;
import unnamed.SkuDetailsListener;

public class BillingClient extends BillingManager {
    public void purchase(final Activity activity, final PremiumCallback premiumCallback) {
        // With no PurchaseRequest, nothing is notified when the billing connection is ready; the
        // callback hears only restore and purchase-update results.
        purchaseWithCallbacks(activity, null, premiumCallback);
    }

    public void purchaseWithCallbacks(final Activity activity, PurchaseRequest request, final PremiumCallback callback) {
        startPurchase(activity, request, new SkuDetailsListener() {
            @Override
            public void onSkuDetails(List<SkuDetails> list) {
                if (list != null && !list.isEmpty()) {
                    for (SkuDetails details : list) {
                        BillingLog.Companion.log("SplashActivity purchased: " + details.sku);
                    }
                    // This can run more than once, because the same listener is called by the
                    // restore and again by later purchase updates.
                    AdsPreferences.Companion.setShowAds(activity, false);
                    callback.onResult(true);
                } else {
                    BillingLog.Companion.log("purchase null");
                    AdsPreferences.Companion.setShowAds(activity, true);
                    callback.onResult(false);
                }
            }
        });
    }
}
