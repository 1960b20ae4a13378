/*
 * Shows the signed-in user's own doa posts. authorId comes from the stored user, or is empty when
 * none is stored, and the right-hand group on each card is hidden. The empty view and reload both
 * check whether a user is stored: without one, the empty view prompts sign-in and reload launches
 * login instead of loading. A UserInfoHolder event reloads the list.
 */
package galvinex.com.mplus.news.community

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import galvinex.com.common.account.UserInfoHolder
import galvinex.com.mplus.R
import galvinex.com.mplus.news.FeedNewsAdapter
import org.greenrobot.eventbus.Subscribe
import unnamed.LoginConstants
import unnamed.UserPreferences
import unnamed.ViewTypes

class MyDoaListFragment : BaseDoaListFragment() {
    override fun onViewCreated(view: View, bundle: Bundle?) {
        // The adapter is cast only after super.onViewCreated, so that call runs before the right
        // group is hidden.
        super.onViewCreated(view, bundle)
        (adapter as FeedNewsAdapter).setRightGroupVisible(false)
    }

    override val authorId: String
        get() {
            val user = UserPreferences(context).getUser()
            // With no stored user or no user id, this is empty.
            return if (user != null && user.id != null) user.id else ""
        }
    override fun getSize(): Int =
        ViewTypes.TYPE_SEVEN

    override fun createNothingView(): View? {
        val view = super.createNothingView()
        // The empty-state icon and text switch between "nothing here" and a sign-in prompt
        // depending on whether a user is stored.
        val isLogin = UserPreferences(context).getUser() != null
        if (view != null) {
            (view.findViewById<View>(R.id.nothing_image_icon) as ImageView?)?.setImageResource(
                if (isLogin) R.drawable.ic_no_notification else R.drawable.ic_notification_not_signed_in
            )
        }
        if (view != null) {
            (view.findViewById<View>(R.id.nothing_text_label) as TextView?)?.setText(
                if (isLogin) R.string.nothing_here else R.string.login_to_check_my_doa
            )
        }
        return view
    }

    override fun reload() {
        // Without a stored user, reload opens login with LAUNCHER's getCode3 code and loads
        // nothing.
        if (UserPreferences(context).getUser() == null) {
            LoginConstants.LAUNCHER.launch(
                context, LoginConstants.LAUNCHER.getCode3()
            )
        } else {
            super.reload()
        }
    }

    @Subscribe
    fun onLoginEvent(event: UserInfoHolder) {
        // A login event reloads the list, which now passes the user check above.
        reload()
    }
}
