/*
 * Wraps the Play Billing client behind BillingProvider. startPurchase must come first, since it
 * stores the activity, listener and prefs and builds and connects the client that every other
 * method uses. Once setup reports OK, restorePurchases reads in-app history, appends subscriptions
 * and hands the merged list to the stored listener. isPurchased launches a purchase flow and parks
 * its PurchaseListener in pendingPurchases under the sku, and the purchases-updated listener later
 * resolves it through handlePurchase. Each purchase seen is cached by sku in purchasedCache, which
 * isPurchased reads when the item is already owned.
 */
package galvinex.com.mplus.billing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import common.network.PremiumCallback;
import common.network.SolatConfigs;

import galvinex.com.common.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.BillingLog;
import unnamed.BillingProvider;
import unnamed.PurchaseListener;
import unnamed.PurchaseRecord;
import unnamed.PurchaseRequest;
import unnamed.QueryListener;
import unnamed.SkuDetails;
import unnamed.SkuDetailsListener;
import unnamed.WalletApi;

public class BillingManager implements BillingProvider {
    private BillingClient billingClient;
    private Activity mActivity;
    private SkuDetailsListener mListener;
    private SharedPreferences prefs;
    /**
     * Insertion-ordered, so iterating to the end yields the sku added most recently; putting an
     * existing key again keeps its old position.
     */
    private Map<String, PurchaseListener> pendingPurchases = new LinkedHashMap();
    /**
     * Holds the latest SkuDetails per sku, written by processPurchases and by verified
     * subscriptions; a later purchase of the same sku overwrites the entry.
     */
    private Map<String, SkuDetails> purchasedCache = new HashMap();
    private Handler handler;

    public BillingManager() {
        // Handler() binds to the looper of the thread that runs this constructor, so the posts in
        // processPurchases and consumePurchase run on that thread. Building this object on a
        // thread without a looper throws.
        Handler mainHandler = new Handler();
        this.handler = mainHandler;
    }

    @Override
    public void startPurchase(Activity activity, final PurchaseRequest purchaseRequest, final SkuDetailsListener skuDetailsListener) {
        // Each call replaces the activity, listener, prefs and client, so only the latest listener
        // receives restore results through mListener.
        this.mActivity = activity;
        this.mListener = skuDetailsListener;
        // Mode 0 is MODE_PRIVATE; consumePurchase writes a true flag here under each token it
        // consumes.
        this.prefs = this.mActivity.getSharedPreferences("test_purchase", 0);
        BillingClient.Builder builder = BillingClient.newBuilder(this.mActivity);
        PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int i, List<Purchase> list) {
                BillingLog.Companion.log("update by listener");
                // 1: the purchase flow was canceled, so the latest pending purchase fails
                if (i == 1) {
                    if (pendingPurchases != null && !pendingPurchases.isEmpty()) {
                        String str = "";
                        // Walks the whole key set and keeps the last key. For example, with
                        // pending keys [a, b], str ends as b, so only b fails and a stays pending.
                        for (String key : pendingPurchases.keySet()) {
                            str = key;
                        }
                        PurchaseListener purchaseListener = pendingPurchases.get(str);
                        if (purchaseListener != null) {
                            SkuDetails details = new SkuDetails(str, "", "");
                            purchaseListener.onFailed(details);
                            pendingPurchases.remove(str);
                        }
                    }
                    if (skuDetailsListener != null) {
                        skuDetailsListener.onSkuDetails(null);
                        return;
                    }
                    return;
                }
                if (list != null && !list.isEmpty()) {
                    // Results are reported first, through a post to the handler. Then each
                    // purchase resolves its pending listener: code 0 consumes it and later reports
                    // onPurchased, and any other code reports onFailed.
                    processPurchases(list, skuDetailsListener);
                    for (Purchase purchase : list) {
                        handlePurchase(purchase, i == 0);
                    }
                    return;
                }
                // Any code other than 1 that comes with a null or empty list is reported as null.
                if (skuDetailsListener != null) {
                    skuDetailsListener.onSkuDetails(null);
                }
            }
        };
        this.billingClient = builder.setListener(purchasesListener).build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(int i) {
                // Only code 0 restores purchases and signals readiness. Any other code does
                // nothing here, and the empty disconnect handler never reconnects.
                if (i == 0) {
                    restorePurchases();
                    if (purchaseRequest != null) {
                        purchaseRequest.onReady();
                    }
                }
            }
        });
    }

    /**
     * Chains two queries: in-app history fills skuDetailsList, subscriptions are appended, and the
     * merged list goes to mListener rather than to a parameter. It relies on billingClient and
     * mActivity having been set by startPurchase.
     */
    public void restorePurchases() {
        queryInAppPurchases(new SkuDetailsListener() {
            @Override
            public void onSkuDetails(List<SkuDetails> list) {
                final List skuDetailsList = new ArrayList();
                if (list != null) {
                    skuDetailsList.addAll(list);
                }
                // In debug builds the first in-app purchase is consumed again
                if (AppInfo.isDebug() && !skuDetailsList.isEmpty()) {
                    // Subscriptions are queried only after the consume succeeds. consumePurchase
                    // calls neither callback on a non-zero code and onFailed here is empty, so
                    // mListener then hears nothing. In debug builds processPurchases leaves
                    // non-subscription items out, so this list holds only items that
                    // isSubscription accepts.
                    consumePurchase((SkuDetails) skuDetailsList.get(0), new PurchaseListener() {
                        @Override
                        public void onPurchased(SkuDetails details) {
                            querySubscriptions(new SkuDetailsListener() {
                                @Override
                                public void onSkuDetails(List<SkuDetails> list) {
                                    if (list != null) {
                                        skuDetailsList.addAll(list);
                                    }
                                    if (mListener != null) {
                                        mListener.onSkuDetails(skuDetailsList);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(SkuDetails details) {
                        }
                    });
                    return;
                }
                querySubscriptions(new SkuDetailsListener() {
                    @Override
                    public void onSkuDetails(List<SkuDetails> list) {
                        if (list != null) {
                            skuDetailsList.addAll(list);
                        }
                        if (mListener != null) {
                            mListener.onSkuDetails(skuDetailsList);
                        }
                    }
                });
            }
        });
    }

    /**
     * Chooses its path by a remote config flag. When the flag is set, it reads subscription
     * history, verifies the first entry with WalletApi, caches it and reports it as a one-item
     * list if valid, or null otherwise. When unset, it reads locally known subscriptions on a new
     * thread, because queryPurchases blocks, and filters them through processPurchases.
     */
    private void querySubscriptions(final SkuDetailsListener listener) {
        SolatConfigs solatConfigs = new SolatConfigs(mActivity);
        SolatConfigs.ConfigKeys keys = SolatConfigs.ConfigKeys.instance;
        if (solatConfigs.doGet(keys.getValidateSubFromServer(), false).booleanValue()) {
            this.billingClient.queryPurchaseHistoryAsync("subs", new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(int i, List<Purchase> list) {
                    if (i != 0 || list == null || list.isEmpty()) {
                        listener.onSkuDetails(null);
                        return;
                    }
                    BillingLog.Companion.log("update by query");
                    final Purchase purchase = list.get(0);
                    // Only list.get(0) is verified; any later entries in the history are not
                    // looked at.
                    new WalletApi().verifySubscription(purchase.getSku(), purchase.getPurchaseToken(), new PremiumCallback() {
                        @Override
                        public void onPremiumChecked(boolean z, String str) {
                            if (z) {
                                SkuDetails details = new SkuDetails(purchase.getSku(), purchase.getOrderId(), purchase.getPurchaseToken());
                                purchasedCache.put(purchase.getSku(), details);
                                List<SkuDetails> arrayList = new ArrayList();
                                arrayList.add(details);
                                listener.onSkuDetails(arrayList);
                                return;
                            }
                            listener.onSkuDetails(null);
                        }
                    });
                }
            });
            return;
        }
        // On success processPurchases posts the result to the handler, but the null on failure
        // below is delivered on this worker thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Purchase.PurchasesResult result = billingClient.queryPurchases("subs");
                int responseCode = result.getResponseCode();
                List<Purchase> purchases = result.getPurchasesList();
                if (responseCode == 0 && purchases != null) {
                    BillingLog.Companion.log("update by query");
                    processPurchases(purchases, listener);
                    return;
                }
                listener.onSkuDetails(null);
            }
        }.start();
    }

    private void queryInAppPurchases(final SkuDetailsListener listener) {
        this.billingClient.queryPurchaseHistoryAsync("inapp", new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int i, List<Purchase> list) {
                // An empty list still goes through processPurchases, which reports an empty list
                // rather than null.
                if (i != 0 || list == null) {
                    listener.onSkuDetails(null);
                    return;
                }
                BillingLog.Companion.log("update by query");
                processPurchases(list, listener);
            }
        });
    }

    /**
     * Acts only on purchases with a pending listener and ignores the rest. z true means the
     * update's code was 0, so the purchase is consumed and the listener hears onPurchased once
     * consuming succeeds. The entry is removed either way, so a second update for the same sku is
     * ignored.
     */
    private void handlePurchase(Purchase purchase, boolean z) {
        String sku = purchase.getSku();
        PurchaseListener purchaseListener = this.pendingPurchases.get(sku);
        if (purchaseListener == null) {
            return;
        }
        SkuDetails details = new SkuDetails(sku, purchase.getOrderId(), purchase.getPurchaseToken());
        if (z) {
            consumePurchase(details, purchaseListener);
        } else {
            purchaseListener.onFailed(details);
        }
        this.pendingPurchases.remove(sku);
    }

    /**
     * Caches every purchase, but the result keeps a subscription only while it auto-renews and a
     * one-time item only in release builds. For example, [monthly sub not renewing, in-app item]
     * gives [in-app item] in release and [] in debug. The listener gets this same list through a
     * handler post, so it runs after this method has returned.
     */
    private List<SkuDetails> processPurchases(List<Purchase> list, final SkuDetailsListener listener) {
        final List arrayList = new ArrayList();
        for (Purchase purchase : list) {
            BillingLog.Companion.log("purchased: " + purchase.getSku() + ": " + purchase.getOrderId() + " " + purchase.getPurchaseToken() + ": " + purchase.isAutoRenewing());
            SkuDetails details = new SkuDetails(purchase.getSku(), purchase.getOrderId(), purchase.getPurchaseToken());
            this.purchasedCache.put(purchase.getSku(), details);
            if (details.isSubscription()) {
                if (purchase.isAutoRenewing()) {
                    arrayList.add(details);
                }
            } else if (!AppInfo.isDebug()) {
                arrayList.add(details);
            }
        }
        if (listener != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetails(arrayList);
                }
            });
        }
        return arrayList;
    }

    /**
     * Looks up store details for the given skus of type str and maps each one to a PurchaseRecord
     * of sku, price, type and title. An error code, a null answer or an empty answer all give
     * null, never an empty list.
     */
    @Override
    public void querySkus(String str, List<String> list, final QueryListener queryListener) {
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(list).setType(str);
        this.billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int i, List<com.android.billingclient.api.SkuDetails> list) {
                if (i != 0 || list == null || list.isEmpty()) {
                    queryListener.onResult(null);
                    return;
                }
                ArrayList arrayList = new ArrayList();
                for (com.android.billingclient.api.SkuDetails skuDetails : list) {
                    arrayList.add(new PurchaseRecord(skuDetails.getSku(), skuDetails.getPrice(), skuDetails.getType(), skuDetails.getTitle()));
                }
                queryListener.onResult(arrayList);
            }
        });
    }

    /**
     * Consumes by purchase token. On code 0 it stores true in prefs under the token the library
     * hands back and posts onPurchased to the handler. Any other code is only logged, so neither
     * listener method runs.
     */
    private void consumePurchase(final SkuDetails details, final PurchaseListener purchaseListener) {
        BillingLog.Companion.log("consume: " + details.token);
        this.billingClient.consumeAsync(details.token, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int i, String str) {
                BillingLog.Companion.log("consumed: " + i + " ," + str);
                if (i == 0) {
                    prefs.edit().putBoolean(str, true).apply();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (purchaseListener != null) {
                                purchaseListener.onPurchased(details);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true only when the flow starts with code 0. No PurchaseListener is registered, so
     * handlePurchase ignores the outcome; only processPurchases reports it to the startPurchase
     * listener.
     */
    public boolean launchPurchase(String type, String sku) {
        return this.billingClient.launchBillingFlow(this.mActivity, BillingFlowParams.newBuilder().setSku(sku).setType(type).build()) == 0;
    }

    @Override
    public boolean isPurchased(String str, PurchaseListener purchaseListener) {
        int responseCode = this.billingClient.launchBillingFlow(this.mActivity, BillingFlowParams.newBuilder().setSku(str).setType("inapp").build());
        BillingLog.Companion.log("start onItemPurchasedByHistoryQuery: " + str + "->" + responseCode);
        // Starts an in-app purchase flow for the sku. Code 0 parks the listener and returns true.
        // Code 7 with a cached purchase consumes it and returns true. Code 7 without one, or any
        // other code, calls onFailed with an empty order and token and returns false.
        boolean z = true;
        // 7: the item is already owned, so a known purchase is consumed
        if (responseCode == 7) {
            SkuDetails details = this.purchasedCache.get(str);
            if (details != null) {
                consumePurchase(details, purchaseListener);
            } else {
                z = false;
                if (purchaseListener != null) {
                    purchaseListener.onFailed(new SkuDetails(str, "", ""));
                }
            }
        } else {
            if (responseCode != 0) {
                z = false;
            }
            if (z) {
                // The listener waits here until onPurchasesUpdated passes this sku to
                // handlePurchase, or until a cancel fails the newest entry.
                this.pendingPurchases.put(str, purchaseListener);
            } else if (purchaseListener != null) {
                purchaseListener.onFailed(new SkuDetails(str, "", ""));
            }
        }
        return z;
    }

    public void disconnect() {
        // Does nothing when startPurchase never ran; any exception from endConnection is ignored.
        if (this.billingClient != null) {
            try {
                this.billingClient.endConnection();
            } catch (Exception ignored) {
            }
        }
    }
}
