package galvinex.com.wallet.entity;

/**
 * The free-form {@code data} object of a wallet transaction (post or author the gold went to), kept
 * as its raw JSON text; {@link #toString()} gives that text back so fields can be read from it.
 */
public class TransactionDetail {
    private final String json;

    public TransactionDetail(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    @Override
    public String toString() {
        return json;
    }
}
