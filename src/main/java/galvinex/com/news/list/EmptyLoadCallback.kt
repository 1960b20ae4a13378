/*
 * Error callback that ignores every error passed to it.
 */
package galvinex.com.news.list

import unnamed.AuthorError
import unnamed.RemoteCallbacks

object EmptyLoadCallback: RemoteCallbacks.ErrorCallback {
    override fun onError(error: AuthorError?) {
    }
}
