package galvinex.com.wallet.entity;

import galvinex.com.common.BaseResponse;

/**
 * Reply of system/wallet/balance, pay and top-up: {status, msg, data:{balance}}. A missing data
 * means the server refused (msg says why).
 */
public class TopUpResponse extends BaseResponse {
    public Data data;

    public static class Data {
        /** The user's credit balance after the call. */
        public int balance;
    }
}
