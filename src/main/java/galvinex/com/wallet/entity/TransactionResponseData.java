package galvinex.com.wallet.entity;

import java.util.List;

/** The {@code data} part of a wallet history reply: one page of transactions. */
public class TransactionResponseData {
    private List<Transaction> list;

    public List<Transaction> getList() {
        return list;
    }
}
