/*
 * Shows the go-premium dialog to users who are not premium and turns its dismissal into the
 * callback style each caller needs. Every path ends in a DoneListener. Dismissing the dialog, or
 * already being premium, calls onDone, and the small adapter classes forward that to a
 * PremiumCallback as false or to a Runnable.
 */
package galvinex.com.mplus.billing

import android.app.Activity
import android.content.DialogInterface
import com.galvinex.solat.Analytics
import common.network.SolatConfigs
import galvinex.com.common.AppInfo
import galvinex.com.mplus.R
import unnamed.PremiumDialog
import unnamed.PremiumPrefs

class BillingDialog : PremiumDialog {

    override fun show(context: Activity, callback: PremiumCallback) {
        show(context, CloseCallback(callback))
    }

    override fun showDialogAnd(context: Activity, runnable: Runnable?) {
        val prefs = PremiumPrefs(context)
        // With the default gap of 48 hours the window is 48 × 3,600,000 = 172,800,000 ms. If the
        // dialog was shown 10 hours ago, only the runnable runs, unless AppInfo.shouldSkipPrompt()
        // returns true, which forces the dialog.
        val gapHour = SolatConfigs(context).get(SolatConfigs.ConfigKeys.premiumDialogShowGapHour, 48) as Int
        if (System.currentTimeMillis() - prefs.lastDialogShow < gapHour * 3600_000L
                && !AppInfo.shouldSkipPrompt()) {
            runnable?.run()
        } else {
            show(context, RunnableCallback(runnable))
            // The show time is recorded when the dialog opens, not when it closes.
            prefs.recordDialogShow()
            prefs.incrementDialogShowingTimes()
        }
    }

    fun show(context: Activity, callback: DoneListener) {
        if (PremiumPrefs(context).isPremium) {
            callback.onDone()
            return
        }
        Analytics.reportWithValue(context, "Premium", "DialogShow")
        val f = GoPremiumDialog(context, R.string.dialog_go_premium_title, R.string.dialog_go_premium_content)
        f.setOnDismissListener(DismissListener(callback))
        // The dialog's own result is dropped, so the caller hears back only through the dismiss
        // listener.
        f.showWithCallback(EmptyResultCallback)
    }

    private fun purchaseFail(runnable: Runnable) {
        runnable.run()
    }

    class CloseCallback(private val callback: PremiumCallback) : DoneListener {
        override fun onDone() {
            callback.onResult(false)
        }
    }

    class RunnableCallback(private val runnable: Runnable?) : DoneListener {
        override fun onDone() {
            runnable?.run()
        }

    }

    internal class DismissListener(private val callback: DoneListener) : DialogInterface.OnDismissListener {

        override fun onDismiss(dialog: DialogInterface) {
            callback.onDone()
        }
    }

    internal object EmptyResultCallback : PremiumCallback {
        override fun onResult(result: Boolean) {

        }

    }
}
