package galvinex.com.wallet.entity;

import java.util.List;

/**
 * One page of wallet history.
 */
public class TransactionResponseData {
    public List<Transaction> list;

    public List<Transaction> getList() {
        return list;
    }
}
