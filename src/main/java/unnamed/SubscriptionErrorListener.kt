/*
 * Reports any request error as a failed premium check with a null message.
 */
package unnamed

import common.network.PremiumCallback

internal class SubscriptionErrorListener(val callback: PremiumCallback) : RemoteCallbacks.ErrorCallback {
    override fun onError(error: AuthorError) {
        callback.onPremiumChecked(false, null)
    }
}
