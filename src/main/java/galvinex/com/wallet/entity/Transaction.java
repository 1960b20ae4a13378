package galvinex.com.wallet.entity;

import galvinex.com.common.fragment.PropsHolder;

/**
 * One wallet history row. type is one of the WalletApi transaction types; data holds the raw JSON
 * of what was bought (postTitle, authorName, ...). The list pages by createTime.
 */
public class Transaction implements PropsHolder<Long> {
    public int type;
    public int amount;
    /** Milliseconds since the epoch. */
    public long createTime;
    public TransactionDetail data;

    public int getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public TransactionDetail getData() {
        return data;
    }

    @Override
    public Long getProps() {
        return createTime;
    }

    /** Every row uses the one transaction layout, registered as type 1. */
    @Override
    public int getItemType() {
        return 1;
    }
}
