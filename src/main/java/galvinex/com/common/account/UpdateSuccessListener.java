/*
 * Reports an update reply with true as the first argument. Status 1 or a null reply gives no
 * message, and any other status passes the server's msg.
 */
package galvinex.com.common.account;

import common.network.PremiumCallback;

import galvinex.com.common.BaseResponse;

import unnamed.RemoteCallbacks.ResponseListener;

final class UpdateSuccessListener<T> implements ResponseListener<BaseResponse> {
    final PremiumCallback callback;

    @Override
    public final void onResponse(BaseResponse it) {
        if (null != it) {
            if (1 == it.status) {
                callback.onPremiumChecked(true, null);
            } else {
                callback.onPremiumChecked(true, it.msg);
            }
        } else {
            callback.onPremiumChecked(true, null);
        }
    }

    UpdateSuccessListener(PremiumCallback callback) {
        this.callback = callback;
    }
}
