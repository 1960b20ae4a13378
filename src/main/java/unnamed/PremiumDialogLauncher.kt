/*
 * Opens the billing dialog by loading its class by name, casting it to PremiumDialog, and showing
 * it with either a callback or an optional runnable. Any failure to load, instantiate or cast is
 * printed and no dialog appears. This code never invokes the callback or the runnable itself.
 */
package unnamed

import android.app.Activity
import galvinex.com.mplus.billing.PremiumCallback

class PremiumDialogLauncher {
    companion object {

        fun showBillingDialog(context: Activity, premiumCallback: PremiumCallback){
            try {
                val premiumDialog = Class.forName("galvinex.com.mplus.billing.BillingDialog")
                        .newInstance() as PremiumDialog
                premiumDialog.show(context, premiumCallback)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun showBillingDialogThen(context: Activity, runnable: Runnable?) {
            try {
                val premiumDialog = Class.forName("galvinex.com.mplus.billing.BillingDialog")
                        .newInstance() as PremiumDialog
                premiumDialog.showDialogAnd(context, runnable)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
