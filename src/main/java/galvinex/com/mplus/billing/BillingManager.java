package galvinex.com.mplus.billing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;

import com.android.billingclient.api.b;
import com.android.billingclient.api.d;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;

import common.network.PremiumCheckCallback;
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
    private b billingClient;
    private Activity mActivity;
    private SkuDetailsListener mListener;
    private SharedPreferences prefs;
    private Map<String, PurchaseListener> pendingPurchases = new LinkedHashMap();
    private Map<String, SkuDetails> purchasedCache = new HashMap();
    private Handler handler;

    public BillingManager() {
        Handler mainHandler = new Handler();
        this.handler = mainHandler;
    }

    @Override
    public void startPurchase(Activity activity, final PurchaseRequest purchaseRequest, final SkuDetailsListener skuDetailsListener) {
        this.mActivity = activity;
        this.mListener = skuDetailsListener;
        this.prefs = this.mActivity.getSharedPreferences("test_purchase", 0);
        b.a builder = b.a(this.mActivity);
        j purchasesListener = new j() {
            @Override
            public void a(int i, List<h> list) {
                BillingLog.Companion.log("update by listener");
                // 1: the purchase flow was canceled, so the latest pending purchase fails
                if (i == 1) {
                    if (pendingPurchases != null && !pendingPurchases.isEmpty()) {
                        String str = "";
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
                    processPurchases(list, skuDetailsListener);
                    for (h purchase : list) {
                        handlePurchase(purchase, i == 0);
                    }
                    return;
                }
                if (skuDetailsListener != null) {
                    skuDetailsListener.onSkuDetails(null);
                }
            }
        };
        this.billingClient = builder.a(purchasesListener).a();
        this.billingClient.a(new d() {
            @Override
            public void a() {
            }

            @Override
            public void a(int i) {
                if (i == 0) {
                    restorePurchases();
                    if (purchaseRequest != null) {
                        purchaseRequest.onReady();
                    }
                }
            }
        });
    }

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

    private void querySubscriptions(final SkuDetailsListener listener) {
        SolatConfigs solatConfigs = new SolatConfigs(mActivity);
        SolatConfigs.ConfigKeys keys = SolatConfigs.ConfigKeys.instance;
        if (solatConfigs.doGet(keys.getValidateSubFromServer(), false).booleanValue()) {
            this.billingClient.a("subs", new i() {
                @Override
                public void a(int i, List<h> list) {
                    if (i != 0 || list == null || list.isEmpty()) {
                        listener.onSkuDetails(null);
                        return;
                    }
                    BillingLog.Companion.log("update by query");
                    final h purchase = list.get(0);
                    new WalletApi().verifySubscription(purchase.b(), purchase.c(), new PremiumCheckCallback() {
                        @Override
                        public void onPremiumChecked(boolean z, String str) {
                            if (z) {
                                SkuDetails details = new SkuDetails(purchase.b(), purchase.a(), purchase.c());
                                purchasedCache.put(purchase.b(), details);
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
        new Thread() {
            @Override
            public void run() {
                super.run();
                h.a result = billingClient.a("subs");
                int responseCode = result.a();
                List<h> purchases = result.b();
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
        this.billingClient.a("inapp", new i() {
            @Override
            public void a(int i, List<h> list) {
                if (i != 0 || list == null) {
                    listener.onSkuDetails(null);
                    return;
                }
                BillingLog.Companion.log("update by query");
                processPurchases(list, listener);
            }
        });
    }

    private void handlePurchase(h purchase, boolean z) {
        String sku = purchase.b();
        PurchaseListener purchaseListener = this.pendingPurchases.get(sku);
        if (purchaseListener == null) {
            return;
        }
        SkuDetails details = new SkuDetails(sku, purchase.a(), purchase.c());
        if (z) {
            consumePurchase(details, purchaseListener);
        } else {
            purchaseListener.onFailed(details);
        }
        this.pendingPurchases.remove(sku);
    }

    private List<SkuDetails> processPurchases(List<h> list, final SkuDetailsListener listener) {
        final List arrayList = new ArrayList();
        for (h purchase : list) {
            BillingLog.Companion.log("purchased: " + purchase.b() + ": " + purchase.a() + " " + purchase.c() + ": " + purchase.d());
            SkuDetails details = new SkuDetails(purchase.b(), purchase.a(), purchase.c());
            this.purchasedCache.put(purchase.b(), details);
            if (details.isSubscription()) {
                if (purchase.d()) {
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

    @Override
    public void querySkus(String str, List<String> list, final QueryListener queryListener) {
        l.a builder = l.c();
        builder.a(list).a(str);
        this.billingClient.a(builder.a(), new m() {
            @Override
            public void a(int i, List<k> list) {
                if (i != 0 || list == null || list.isEmpty()) {
                    queryListener.onResult(null);
                    return;
                }
                ArrayList arrayList = new ArrayList();
                for (k skuDetails : list) {
                    arrayList.add(new PurchaseRecord(skuDetails.a(), skuDetails.c(), skuDetails.b(), skuDetails.d()));
                }
                queryListener.onResult(arrayList);
            }
        });
    }

    private void consumePurchase(final SkuDetails details, final PurchaseListener purchaseListener) {
        BillingLog.Companion.log("consume: " + details.token);
        this.billingClient.a(details.token, new f() {
            @Override
            public void a(int i, String str) {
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

    public boolean launchPurchase(String type, String sku) {
        return this.billingClient.a(this.mActivity, e.h().a(sku).b(type).a()) == 0;
    }

    @Override
    public boolean isPurchased(String str, PurchaseListener purchaseListener) {
        int responseCode = this.billingClient.a(this.mActivity, e.h().a(str).b("inapp").a());
        BillingLog.Companion.log("start onItemPurchasedByHistoryQuery: " + str + "->" + responseCode);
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
                this.pendingPurchases.put(str, purchaseListener);
            } else if (purchaseListener != null) {
                purchaseListener.onFailed(new SkuDetails(str, "", ""));
            }
        }
        return z;
    }

    public void disconnect() {
        if (this.billingClient != null) {
            try {
                this.billingClient.a();
            } catch (Exception ignored) {
            }
        }
    }
}
