package galvinex.com.wallet.entity;

import galvinex.com.common.BaseResponse;

/** Reply of {@code system/wallet/history}: {@code {status, msg, data: {list: [...]}}}. */
public class TransactionResponse extends BaseResponse {
    private TransactionResponseData data;

    public TransactionResponseData getData() {
        return data;
    }
}
