// Stand-in for Play Billing 1.x (not served here): only the members this app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A billing client with a plain store behind it: it connects and lists any product asked for at a made-up price.
 * Unpaid by default: it owns nothing and a purchase flow ends as canceled by the user (through the
 * {@link PurchasesUpdatedListener}). Only a test's own call {@link #setPaid(boolean)} makes the flows that follow
 * end as paid; a paid product is owned (subscriptions renewing) until consumed or {@link #resetStore()}.
 */
public class BillingClient {
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static final Map<String, String> TYPES = new HashMap<>();
    private static boolean paid;
    private static int orders;

    /** For a test only: whether the purchase flows that follow are paid. */
    public static synchronized void setPaid(boolean paidFromNowOn) {
        paid = paidFromNowOn;
    }

    /** For a test only: the account already owns this product (bought and paid earlier, on any device). */
    public static synchronized void own(String skuType, String sku) {
        orders++;
        Purchase p = new Purchase("GPA.0000-" + orders, sku, "token-" + orders, SkuType.SUBS.equals(skuType));
        OWNED.add(p);
        TYPES.put(p.getPurchaseToken(), skuType);
    }

    /** For a test only: back to unpaid, nothing owned. */
    public static synchronized void resetStore() {
        paid = false;
        OWNED.clear();
        TYPES.clear();
    }

    private static synchronized List<Purchase> owned(String skuType) {
        List<Purchase> out = new ArrayList<>();
        for (Purchase p : OWNED) {
            if (skuType.equals(TYPES.get(p.getPurchaseToken()))) out.add(p);
        }
        return out;
    }

    /** Response codes (int constants, as in the 1.x API). */
    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return connected;
    }

    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
        connected = false;
    }

    /** Owned purchases of the given type. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, owned(skuType));
    }

    /** Purchase history of the given type: what is owned. */
    public void queryPurchaseHistoryAsync(final String skuType, final PurchaseHistoryResponseListener listener) {
        final int code = connected ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
        final List<Purchase> history = owned(skuType);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(code, history);
            }
        });
    }

    /** The store lists every product asked for, at a made-up price. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final int code = connected ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
        final List<SkuDetails> details = new ArrayList<>();
        if (connected && params.getSkusList() != null) {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(sku, params.getSkuType(), "US$0.99", sku));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(code, details);
            }
        });
    }

    /** Consumes an owned in-app product, so it can be bought again. */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int code;
        synchronized (BillingClient.class) {
            Purchase found = null;
            for (Purchase p : OWNED) {
                if (p.getPurchaseToken().equals(purchaseToken)) found = p;
            }
            if (!connected) {
                code = BillingResponse.SERVICE_DISCONNECTED;
            } else if (found == null) {
                code = BillingResponse.ITEM_NOT_OWNED;
            } else {
                OWNED.remove(found);
                code = BillingResponse.OK;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(code, purchaseToken);
            }
        });
    }

    /**
     * Starts a purchase flow. No payment sheet exists here: unless a test has set it paid, the flow is accepted and
     * then reported to the {@link PurchasesUpdatedListener} as canceled by the user, with no purchase. When paid,
     * it is reported OK with the new purchase, which is then owned; an owned product answers ITEM_ALREADY_OWNED.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        if (params == null || params.getSku() == null || params.getSkuType() == null) {
            return BillingResponse.DEVELOPER_ERROR;
        }
        final List<Purchase> bought = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase p : OWNED) {
                if (p.getSku().equals(params.getSku())) return BillingResponse.ITEM_ALREADY_OWNED;
            }
            if (paid) {
                orders++;
                Purchase p = new Purchase("GPA.0000-" + orders, params.getSku(), "token-" + orders,
                        SkuType.SUBS.equals(params.getSkuType()));
                OWNED.add(p);
                TYPES.put(p.getPurchaseToken(), params.getSkuType());
                bought.add(p);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bought.isEmpty()) {
                    purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                } else {
                    purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.OK, bought);
                }
            }
        });
        return BillingResponse.OK;
    }
}
