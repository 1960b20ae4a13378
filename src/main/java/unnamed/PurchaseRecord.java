package unnamed;

/**
 * Store listing of one product as answered by a SKU query: id, display price (already formatted
 * with its currency), product type ("inapp"/"subs") and title.
 */
public class PurchaseRecord {
    public final String sku;
    public final String price;
    public final String type;
    public final String title;

    public PurchaseRecord(String sku, String price, String type, String title) {
        this.sku = sku;
        this.price = price;
        this.type = type;
        this.title = title;
    }
}
