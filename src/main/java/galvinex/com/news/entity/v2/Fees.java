/*
 * Serializable price and limit pair for paid content. NewsItem reads the price from here unless
 * the item's bizState marks it as already settled.
 */
package galvinex.com.news.entity.v2;

import java.io.Serializable;

public final class Fees implements Serializable {
    private int price;
    private int limit;

    public Fees(int price, int limit) {
    this.price = price;
    this.limit = limit;
}

    public final int getLimit() {
        return this.limit;
    }

    public final int getPrice() {
        return this.price;
    }

    public final void setLimit(int limit) {
        this.limit = limit;
    }

    public final void setPrice(int price) {
        this.price = price;
    }

    // defaults: price 1, limit 60
    public Fees() {
        this(1, 60);
    }
}
