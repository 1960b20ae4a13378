/*
 * Builds an ad fragment whose class name comes from AppInfo. It loads that class by reflection and
 * gives it a Bundle holding the current ad type under "adType".
 */
package galvinex.com.news.ads

import android.os.Bundle
import galvinex.com.abs.BaseAdFragment
import galvinex.com.common.AppInfo
import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions
import unnamed.AdTypes

// BaseAdFragment already declares the view cache methods the extensions would generate.
@ContainerOptions(cache = CacheImplementation.NO_CACHE)
class NewsAdFragment : BaseAdFragment() {
   
    companion object {
        
        fun createFragment() : BaseAdFragment? {
            val bundle = Bundle()
            bundle.putInt("adType", AdTypes.getAdType())
            
            val fragment = instantiateAdFragment()
            fragment?.arguments = bundle
            return fragment
        }
        
        fun instantiateAdFragment() : BaseAdFragment? {
            val adFragmentClassName = AppInfo.getAdFragmentClassName()
            try {
                // Any exception from loading, instantiating or casting the class is printed and
                // gives null. createFragment then passes that null on to its caller.
                return Class.forName(adFragmentClassName)?.newInstance() as BaseAdFragment
            } catch (e: Exception) {
                e.printStackTrace()
            }
            
            return null
        }
       
    }
 
}
