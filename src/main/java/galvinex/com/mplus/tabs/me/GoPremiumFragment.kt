/*
 * Shows a premium upsell screen in one of two layouts, chosen by the "type" argument. launch reads
 * that type from remote config, puts it in the bundle and opens the fragment through
 * TerminalActivity. When the view is created, a PremiumViewHelper is bound to the inflated root
 * and connected to billing. A billing result makes the host activity add a PremiumFragment, and
 * the invite button starts InviteHelper's invite flow. onDestroyView releases the helper, so
 * onViewCreated must have run before it.
 */
package galvinex.com.mplus.tabs.me

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galvinex.solat.common.fragment.BaseFragment
import com.galvinex.terminal.TerminalActivity

import galvinex.com.common.base.BaseTerminalActivity
import galvinex.com.mplus.R
import galvinex.com.mplus.billing.PremiumViewHelper
import galvinex.com.mplus.billing.PremiumCallback

import unnamed.RemoteConfigHelper

open class GoPremiumFragment : BaseFragment() {

    lateinit var helper: PremiumViewHelper

    private var layoutType: Int = 2

    override fun onCreateView(inflater: LayoutInflater?, group: ViewGroup?, bundle: Bundle?): View? {
        // The type is read before inflation so the same value drives both the layout choice here
        // and the helper built in onViewCreated. A missing bundle or key gives 2, and any value
        // other than 1 selects the second layout.
        layoutType = arguments?.getInt("type", 2) ?: 2
        val layout = if (layoutType == 1) R.layout.fragment_go_premium_1 else R.layout.fragment_go_premium_2
        return inflater?.inflate(layout, group, false)
    }

    override fun onViewCreated(view: View?, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // The cast needs the inflated root to be a ViewGroup; layoutType is passed through so the
        // helper matches the layout that was inflated.
        helper = PremiumViewHelper(activity, view as ViewGroup, "GoPremiumWindow", layoutType)
        helper.connectBilling(null, object : PremiumCallback {
            // The success flag is not read: PremiumFragment is added for true and false alike. The
            // cast needs the host to be a BaseTerminalActivity.
            override fun onResult(success: Boolean) {
                (activity as BaseTerminalActivity).addFragment(PremiumFragment())
            }
        })

        view.findViewById<TextView>(R.id.premium_invite_friends).setOnClickListener {
            log("invite friends!")
            InviteHelper.inviteFriends(activity, "GoPremium", null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with connectBilling in onViewCreated; helper is lateinit, so this throws if
        // onViewCreated never assigned it.
        helper.release()
    }

    // Subclasses look views up through this and may cache them; the base looks up each time.
    open fun findCachedView(id: Int): View? = view?.findViewById(id)

    open fun clearViewCache() {
    }

    companion object {

        fun launch(context: Context) {
            val bundle = Bundle()
            // The config value is stored under "type", the key onCreateView reads. For example, 1
            // inflates fragment_go_premium_1 and passes the nonzero flag below.
            val type = RemoteConfigHelper().getInt(RemoteConfigHelper.DEFAULTS.premiumLayoutKey)
            bundle.putInt("type", type)

            // Only type 1 passes a nonzero flag to TerminalActivity.launch; every other type
            // passes 0.
            val flag = if (type == 1) {
                1048592
            } else {
                0
            }

            TerminalActivity.launch(context, GoPremiumFragment::class.java, bundle, flag)
        }

    }

}
