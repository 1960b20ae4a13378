/*
 * Adapts a SolatApi response listener to CdnVersionChecker's callback, passing the VersionEntity,
 * even when null, straight to onVersionLoaded.
 */
package galvinex.com.mplus

import galvinex.com.common.version.CdnVersionChecker
import galvinex.com.common.version.VersionEntity

import unnamed.RemoteCallbacks

internal class VersionCallbackAdapter(private val callback: CdnVersionChecker.VersionCallback) : RemoteCallbacks.ResponseListener<VersionEntity> {
    override fun onResponse(model: VersionEntity?) {
        this.callback.onVersionLoaded(model)
    }
}
