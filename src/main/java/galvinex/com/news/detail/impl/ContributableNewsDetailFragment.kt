/*
 * Extends the web-view news detail screen with a contribute section: a nine-column grid of
 * contributor avatars, a summary count, and a button that opens ContributeFragment. onDetailLoaded
 * fills the grid and decides whether the contribute layout is shown, based on the detail's
 * contributable flag and on whether the logged-in user is the author. A contribute event received
 * through EventBus appends the current user to the same adapter and recounts. Launching requires a
 * logged-in user, so a logged-out tap goes through requestLogin first.
 */
package galvinex.com.news.detail.impl

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView

import common.network.ImageLoader

import galvinex.com.news.R
import galvinex.com.news.detail.comments.AbstractUser
import galvinex.com.news.entity.NewsDetailInfo
import galvinex.com.news.entity.v2.NewsItem
import galvinex.com.wallet.fragments.ContributeFragment

import org.greenrobot.eventbus.Subscribe

import unnamed.BaseItemAdapter
import unnamed.BaseViewHolder
import unnamed.LoginConstants
import unnamed.TypedValue
import unnamed.WalletApi
import unnamed.WalletStore

open class ContributableNewsDetailFragment : WebViewNewsDetailFragment() {

    /**
     * Shared by onDetailLoaded, which replaces its data, and onContributeEvent, which appends to
     * it; the summary count is read from this data.
     */
    private val contributeUserAdapter = ContributeUserAdapter(R.layout.item_contribute_user)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.contribute_recyclerView).layoutManager = GridLayoutManager(context, 9)
        requireView().findViewById<RecyclerView>(R.id.contribute_recyclerView).adapter =
                contributeUserAdapter
        requireView().findViewById<TextView>(R.id.btn_contribute).setOnClickListener {
            (WalletStore.Companion).remove(requireContext(), "clickContribute")
            if (user == null) {
                // The runnable runs after login completes for loginRequestCode; it shows a
                // progress dialog, waits for fetchBalance's callback, dismisses the dialog and
                // only then launches.
                requestLogin(Runnable {
                    showProgressDialog()
                    WalletApi().fetchBalance { balance ->
                        dismissProgressDialog()
                        // newsDetail is passed when loaded, otherwise the list's newsItem, so the
                        // screen can open before the detail arrives.
                        ContributeFragment.Companion.launch(
                                requireContext(),
                                newsDetail ?: newsItem)
                    }
                }, loginRequestCode)
            } else {
                ContributeFragment.Companion.launch(
                        requireContext(),
                        newsDetail ?: newsItem)
            }
        }
    }

    override fun bindAuthorInfo(detail: NewsItem?) {
        super.bindAuthorInfo(detail)
        detail?.let {
            requireView().findViewById<TextView>(R.id.author_hub_name).text = it.author
            ImageLoader.getInstance().display(it.authorPicture, requireView().findViewById<RoundedImageView>(R.id.author_hub_profile))
        }
    }

    override fun onDetailLoaded(detail: NewsDetailInfo?, fromCache: Boolean): Boolean {
        // The parent's result is returned unchanged; this override only adjusts the contribute
        // views.
        val r = super.onDetailLoaded(detail, fromCache)
        detail?.let {
            // Not contributable hides the layout; contributable and the viewer is the author also
            // hides it; contributable with any other or no user shows it.
            if (detail.contributable) {
                if (canContribute(it))
                    loadCss()
                else
                    showAdPlaceHolder()
            } else {
                loadCss()
            }

            // Safe-call lookups skip the update when the fragment has no view at the time the
            // detail arrives.
            view?.findViewById<TextView>(R.id.author_hub_description)?.text = detail.authorDescription
            detail.contributeUsers?.let {
                view?.findViewById<TextView>(R.id.contribute_summary)?.visibility = View.VISIBLE
                // With three contributeUsers the string is formatted with 3.
                view?.findViewById<TextView>(R.id.contribute_summary)?.text = getString(R.string.xx_people_like, detail.contributeUsers.size)
                contributeUserAdapter.setData(detail.contributeUsers)
            }

        }

        return r
    }

    /**
     * True when the logged-in user is the author of the post: an author does not contribute to
     * their own post, so the contribute layout stays hidden.
     */
    private fun canContribute(detail: NewsDetailInfo): Boolean {
        val user = getUser() ?: return false
        return user.pgcId != null && user.pgcId == detail.getAuthor().getUserId()
    }

    fun loadCss() {
        view?.findViewById<LinearLayout>(R.id.contribute_layout)?.let {
            it.visibility = View.GONE
        }
    }

    fun showAdPlaceHolder() {
        view?.findViewById<LinearLayout>(R.id.contribute_layout)?.let {
            it.visibility = View.VISIBLE
        }
    }

    @Subscribe
    fun onContributeEvent(event: TypedValue) {
        val user = getUser()
        // Only the code matching the wallet subscription type is handled; a logged-out user
        // changes nothing.
        when (event.code) {
            WalletApi.CONSTANTS.getSubscriptionType() -> {
                if (user != null) {
                    contributeUserAdapter.addData(user)
                    requireView().findViewById<TextView>(R.id.contribute_summary).visibility = View.VISIBLE
                    // The count comes from the adapter, so after three loaded contributors one
                    // event shows 4.
                    requireView().findViewById<TextView>(R.id.contribute_summary).text = getString(R.string.xx_people_like, contributeUserAdapter.data.size)
                }
            }

        }
    }

    internal class ContributeUserAdapter(layoutId: Int) : BaseItemAdapter<AbstractUser, BaseViewHolder>(layoutId) {
        override fun convert(helper: BaseViewHolder, item: AbstractUser) {
            // The item layout's root view must be an ImageView for this cast; the placeholder
            // drawable stands in until the picture loads.
            ImageLoader.getInstance().displayWithPlaceholder(item.picture, helper.itemView as ImageView, R.drawable.user_avatar_holder)
        }

    }
}
