package galvinex.com.wallet.entity;

import galvinex.com.common.fragment.PropsHolder;

/**
 * One row of the wallet history: kind of transaction (WalletApi purchase/subscription/top-up/reward
 * types), amount of gold, time in milliseconds and the related post/author as raw JSON.
 * The creation time is the paging key of the history list.
 */
public class Transaction implements PropsHolder<Long> {
    private String id;
    private int type;
    private int amount;
    private long createTime;
    private TransactionDetail data;

    public String getId() {
        return id;
    }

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

    /** The history shows every transaction with the same row layout. */
    @Override
    public int getItemType() {
        return 1;
    }
}
