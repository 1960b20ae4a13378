package galvinex.com.wallet.entity;

import galvinex.com.common.BaseResponse;

/**
 * Reply of the wallet calls (balance, pay, top-up): {@code {status, msg, data: {balance}}}.
 * {@code data} is missing when the server refused the operation; {@code msg} then says why.
 */
public class TopUpResponse extends BaseResponse {
    public Data data;

    public Data getData() {
        return data;
    }

    /** The wallet after the operation. */
    public static class Data {
        public int balance;

        public int getBalance() {
            return balance;
        }
    }
}
