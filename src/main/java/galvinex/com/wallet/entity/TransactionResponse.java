package galvinex.com.wallet.entity;

import galvinex.com.common.BaseResponse;

/**
 * Reply of system/wallet/history: {status, msg, data:{list:[...]}}.
 */
public class TransactionResponse extends BaseResponse {
    public TransactionResponseData data;

    public TransactionResponseData getData() {
        return data;
    }
}
