/*
 * Maps any update error to onPremiumChecked(true, "Error") and ignores the AuthorError's message.
 */
package galvinex.com.common.account;

import common.network.PremiumCallback;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks.ErrorCallback;

final class UpdateErrorListener implements ErrorCallback {
    final PremiumCallback callback;

    @Override
    public final void onError(AuthorError it) {
        callback.onPremiumChecked(true, "Error");
    }

    UpdateErrorListener(PremiumCallback callback) {
        this.callback = callback;
    }
}
