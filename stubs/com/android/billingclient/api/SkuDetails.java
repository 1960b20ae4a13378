// Stand-in for Play Billing 1.x (not served here): only the members this app calls.
package com.android.billingclient.api;

/** Store listing of one SKU. The stand-in client never finds any. */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final String title;

    public SkuDetails(String sku, String type, String price, String title) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
