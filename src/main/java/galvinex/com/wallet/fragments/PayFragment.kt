/*
 * Pays for a single Priceable item through the BaseContributeFragment flow without a visible
 * screen. launch stores the item as the "object" argument, getAmount reads its price back, and the
 * view is a bare transparent View. Balance updates are ignored, and a retry request just finishes
 * the hosting activity.
 */
package galvinex.com.wallet.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import galvinex.com.common.R
import galvinex.com.common.base.TerminalLauncher
import unnamed.LoginConstants
import unnamed.WalletApi
import java.io.Serializable

class PayFragment : BaseContributeFragment() {
    override fun getAmount(): Int {
        val str = (arguments.getSerializable("object") as WalletApi.Priceable).getPrice()
        return str
    }

    override fun onRetryTopup() {
        activity.finish()
    }

    override fun getFromType(obj: Any): Int {
        // Returns the same top-up type whatever object is passed.
        return WalletApi.CONSTANTS.getTopUpType()
    }

    override fun updateBalance(balance: Int) {
        // ignore
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = View(context, null)
        view.setBackgroundColor(resources.getColor(R.color.transparent))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFrom(LoginConstants.LAUNCHER.code10)
    }

    companion object {
        fun launch(context: Context, obj: WalletApi.Priceable) {
            val args = Bundle()
            // The item must also be Serializable, or this cast throws.
            args.putSerializable("object", obj as Serializable)
            TerminalLauncher.launchFragmentWithTheme(context, PayFragment::class.java, 0x1000000, args)
        }
    }
}
