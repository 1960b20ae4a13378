/*
 * Reports any request error to the balance lambda as -1.
 */
package unnamed

internal class BalanceErrorListener(val lambda: (Int) -> Unit) : RemoteCallbacks.ErrorCallback {
    override fun onError(error: AuthorError) {
        lambda.invoke(-1)
    }

}
