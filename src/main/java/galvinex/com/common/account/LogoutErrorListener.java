/*
 * Turns any logout error into onPremiumChecked(true, "Error"); the AuthorError and its message are
 * not used.
 */
package galvinex.com.common.account;

import common.network.PremiumCallback;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks.ErrorCallback;

final class LogoutErrorListener implements ErrorCallback {
    final PremiumCallback callback;

    @Override
    public final void onError(AuthorError it) {
        callback.onPremiumChecked(true, "Error");
    }

    LogoutErrorListener(PremiumCallback callback) {
        this.callback = callback;
    }
}
