/*
 * Implements the "Me" tab: a header with the user's portrait and name above a list of menu rows,
 * each carrying its own click action. setupMenu builds the rows, wires the header buttons and
 * fills the header from stored user info. EventBus login events later rewrite the cached user and
 * the header. The fragment is registered from onViewCreated to onDestroyView, so events arrive
 * only while the view exists. updateUserInfo relies on this, since it dereferences view with !!.
 * MeItemAdapter draws each MenuItemData and forwards row clicks to that row's lambda.
 */
package galvinex.com.mplus.tabs.me

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.galvinex.account.LoginActivity
import com.galvinex.terminal.TerminalActivity
import com.makeramen.roundedimageview.RoundedImageView

import common.network.ImageLoader

import galvinex.com.common.account.UserInfoHolder
import galvinex.com.mplus.R
import galvinex.com.mplus.tabs.BaseTabFragment
import galvinex.com.news.author.FollowerFragment
import galvinex.com.news.category.CategoryRequest
import galvinex.com.news.detail.comments.AbstractUser
import galvinex.com.news.interests.InterestsFragment
import galvinex.com.news.notification.NotificationFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import unnamed.BaseItemAdapter
import unnamed.ItemViewHolder
import unnamed.PremiumEvent
import unnamed.PremiumPrefs
import unnamed.ShareDialog
import unnamed.UserPreferences

class MeFragment : BaseTabFragment() {

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var loader: PremiumPrefs

    /**
     * Evaluated once when the fragment is constructed, so the interests row reflects the
     * categories present then, not when the view is rebuilt.
     */
    private val hasInterests: Boolean = CategoryRequest().loadCategories().isNotEmpty()

    /**
     * The adapter belongs to the fragment instance and outlives its views; setupMenu replaces its
     * rows with setNewData each time the view is created.
     */
    private val adapter: MeItemAdapter = MeItemAdapter(R.layout.layout_item_me)
    /**
     * Null means logged out, which sends a portrait click to LoginActivity instead of the profile.
     */
    private var user: AbstractUser? = null

    /**
     * Runs at most once, on the next login event, and is then cleared.
     */
    private var pendingAction: Runnable? = null

    override fun onCreateView(inflater: LayoutInflater?, group: ViewGroup?, bundle: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_me, group, false)
    }

    override fun onViewCreated(view: View?, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Must be balanced by the unregister in onDestroyView; it comes before setupMenu so login
        // events cannot reach a view that is not yet populated.
        EventBus.getDefault().register(this)
        loader = PremiumPrefs(context)

        setupMenu()
        refreshPremium()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun setupMenu() {
        val list = arrayListOf<MenuItemData>()
        // Rows appear in a fixed order: notifications, then interests when categories exist, then
        // settings, rate us, share and privacy, giving five or six rows.
        list.add(MenuItemData(R.drawable.ic_tab_notification_selected, R.string.notification) { openNotifications() })

        if (hasInterests) {
            list.add(MenuItemData(R.drawable.ic_interests, R.string.interests) { openInterests() })
        }

        list.addAll(listOf(
            MenuItemData(R.drawable.ic_me_setting, R.string.setting) { openSettings() },
            MenuItemData(R.drawable.ic_me_rate_us, R.string.rate_us) { rateUs() },
            MenuItemData(R.drawable.gif_share, R.string.share) { TerminalActivity.launch(context, ShareFragment::class.java) },
            MenuItemData(R.drawable.ic_privacy, R.string.privacy_policy) { openPrivacy() }
        ))

        // The !! holds because setupMenu is only called from onViewCreated, after the view exists.
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        adapter.setNewData(list)
        recyclerView.adapter = adapter

        view!!.findViewById<View>(R.id.me_user_portrait).setOnClickListener {
            if (getUser() == null) {
                startActivity(Intent(context, LoginActivity::class.java))
            } else {
                TerminalActivity.launch(context, ProfileFragment::class.java)
            }
        }
        view!!.findViewById<View>(R.id.me_favourite_btn).setOnClickListener {
            TerminalActivity.launch(context, MplusFavouriteFragment::class.java)
        }
        view!!.findViewById<View>(R.id.me_following_btn).setOnClickListener {
            TerminalActivity.launch(context, FollowerFragment::class.java)
        }

        val info = UserPreferences(context).getUser()
        if (info != null) {
            // The cached user has an empty id, and missing nickname or picture become empty
            // strings.
            user = AbstractUser("", info.nickname ?: "", info.profilePic ?: "")
        }
        // With no stored user, the nickname is null, which selects the logged-out header.
        updateUserInfo(info?.nickname, info?.profilePic ?: "")
    }

    @Subscribe
    fun onPremiumEvent(event: PremiumEvent) {
        refreshPremium()
    }

    @Subscribe
    fun onUserLogin(event: UserInfoHolder) {
        val info = event.userInfo
        // A null userInfo clears the cached user and the header returns to the login prompt, so
        // the same event handles both login and logout.
        user = if (info != null) AbstractUser("", info.nickname, info.profilePic) else null
        updateUserInfo(info?.nickname, info?.profilePic ?: "")
        // The pending action runs after the header and user are updated, and is cleared so it
        // cannot fire again on a later event.
        pendingAction?.run()
        pendingAction = null
    }

    fun getUser(): AbstractUser? {
        return user
    }

    /**
     * The name alone chooses the state. If it is null, the edit icon is hidden and the placeholder
     * avatar and login text are shown. Otherwise, a nickname shows the edit icon and loads the
     * portrait URL, with the holder drawable passed to the loader.
     */
    private fun updateUserInfo(name: String?, portrait: String) {
        val editIcon = view!!.findViewById<ImageView>(R.id.me_user_edit_profile)
        val portraitView = view!!.findViewById<RoundedImageView>(R.id.me_user_portrait)
        val nameView = view!!.findViewById<TextView>(R.id.me_user_name)

        if (name == null) {
            editIcon.visibility = View.GONE
            portraitView.setImageResource(R.drawable.user_avatar_holder)
            nameView?.setText(R.string.login)
        } else {
            editIcon.visibility = View.VISIBLE
            nameView?.text = name
            ImageLoader.getInstance().displayNoCache(portrait, portraitView, R.drawable.user_avatar_holder)
        }
    }

    fun openNotifications() {
        TerminalActivity.launch(context, NotificationFragment::class.java)
    }

    private fun openInterests() {
        TerminalActivity.launch(context, InterestsFragment::class.java)
    }

    private fun openPrivacy() {
        TerminalActivity.launch(context, PrivacyFragment::class.java)
    }

    private fun openSettings() {
        TerminalActivity.launch(context, SettingFragment::class.java)
    }

    fun rateUs() {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // Needs an installed app that handles market: links. Without one, startActivity throws
        // ActivityNotFoundException, which is caught, so nothing opens.
        intent.data = Uri.parse("market://details?id=${activity.packageName}")
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    fun shareApp() {
        val context = getContext()
        // The shared text is the Play Store page for this app's own package name.
        val seq = ("https://play.google.com/store/apps/details?id=${activity.packageName}")

        val dialog = ShareDialog(context, seq, "me", "share")
        val group = view!! as ViewGroup
        // The fragment root is both container and anchor, so this needs a live view whose root is
        // a ViewGroup.
        dialog.show(group, view!!)
    }

    private fun refreshPremium() {
    }

    /**
     * Binds each row's icon, label and value, and sets a new click listener on every bind. A
     * recycled row view therefore always runs the action of the item it currently shows.
     */
    class MeItemAdapter(layoutResId: Int) : BaseItemAdapter<MenuItemData, ItemViewHolder>(layoutResId) {
        override fun convert(holder: ItemViewHolder?, item: MenuItemData) {
            holder?.layoutPosition
            holder?.setImageResource(R.id.me_item_icon, item.icon)
            holder?.setTextRes(R.id.me_item_label, item.titleRes)
            holder?.setText(R.id.me_item_value, item.value)

            holder?.convertView?.setOnClickListener {
                item.action()
            }
        }
    }
}
