/*
 * Gives CdnVersionChecker its version data by fetching the upgrade info from SolatApi through
 * VersionCallbackAdapter.
 */
package galvinex.com.mplus

import galvinex.com.common.version.CdnVersionChecker

import unnamed.SolatApi

internal object UpdateChecker : CdnVersionChecker.VersionProvider {
    override fun requestVersion(callback: CdnVersionChecker.VersionCallback) {
        SolatApi().fetchVersionUpgrade(VersionCallbackAdapter(callback))
    }
}
