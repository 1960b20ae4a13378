/*
 * Turns any request error into a failure callback with a null response.
 */
package unnamed

import galvinex.com.common.BaseResponse

internal class NullErrorListener(val failure: (BaseResponse?) -> Unit) : RemoteCallbacks.ErrorCallback {
    override fun onError(error: AuthorError) {
        failure.invoke(null)
    }

}
