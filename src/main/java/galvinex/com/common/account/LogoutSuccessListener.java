/*
 * Reports a logout reply to the premium callback, always with true as the first argument.
 */
package galvinex.com.common.account;

import common.network.PremiumCallback;

import galvinex.com.common.BaseResponse;

import unnamed.RemoteCallbacks.ResponseListener;
import unnamed.WalletApi;

final class LogoutSuccessListener<T> implements ResponseListener<BaseResponse> {
    final PremiumCallback callback;

    @Override
    public final void onResponse(BaseResponse it) {
        if (null != it) {
            // Status 1 resets the stored credit balance to 0 and reports no message. Any other
            // status passes the server's msg. A null reply reports no message and leaves the
            // balance untouched.
            if (1 == it.status) {
                new WalletApi().setCreditBalance(0);
                callback.onPremiumChecked(true, null);
            } else {
                callback.onPremiumChecked(true, it.msg);
            }
        } else {
            callback.onPremiumChecked(true, null);
        }
    }

    LogoutSuccessListener(PremiumCallback callback) {
        this.callback = callback;
    }
}
