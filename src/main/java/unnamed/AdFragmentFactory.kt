/*
 * Builds an ad fragment whose concrete class is named by AppInfo at runtime, creating it by
 * reflection and passing the ad type in as the "adType" argument. Null comes back whenever that
 * class cannot be loaded, instantiated or cast.
 */
package unnamed

import android.os.Bundle
import galvinex.com.abs.BaseAdFragment
import galvinex.com.common.AppInfo

class AdFragmentFactory {

    companion object {

        fun createAdFragment(adType: Int): BaseAdFragment? {
            val bundle = Bundle()
            bundle.putInt("adType", adType)

            val fragment = newAdFragment()
            fragment?.let {
                fragment.arguments = bundle
                return fragment
            }

            return null
        }

        fun newAdFragment(): BaseAdFragment? {
            val className = AppInfo.adFragmentClassName()
            try {
                return Class.forName(className).newInstance() as BaseAdFragment
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }
    }
}
