package galvinex.com.wallet.entity;

/**
 * The "data" object of a wallet transaction, kept as its JSON text (WalletDataDeserializer).
 */
public class TransactionDetail {
    private final String json;

    public TransactionDetail(String json) {
        this.json = json;
    }

    /** The JSON text as the server sent it. */
    @Override
    public String toString() {
        return json;
    }
}
