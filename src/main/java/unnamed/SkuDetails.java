package unnamed;

import galvinex.com.mplus.billing.PremiumSkus;

/**
 * A purchase the store reported as owned: the product (sku), the store order id and the purchase
 * token (the receipt sent to the server and used to consume the purchase).
 */
public class SkuDetails {
    public final String sku;
    /** Same value as {@link #sku}, under the name the wallet code uses. */
    public final String skuId;
    public final String orderId;
    public final String token;

    public SkuDetails(String sku, String orderId, String token) {
        this.sku = sku;
        this.skuId = sku;
        this.orderId = orderId;
        this.token = token;
    }

    /** True for the premium subscription products; everything else (gold packs) is a one-time item. */
    public boolean isSubscription() {
        return PremiumSkus.skus.contains(sku);
    }
}
