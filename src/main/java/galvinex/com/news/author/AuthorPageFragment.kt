/*
 * Shows one author's profile page using the author passed in through the "author" argument that
 * createArguments builds. It fills in the avatar and name, and places a child fragment, created by
 * reflection, to list the author's news. The options menu follows the author's followed flag.
 * Follow, unfollow and updateAuthor keep the held author and its counters in step with the screen.
 * A contributor grid is shown only for contributable authors, and both showContributors and the
 * subscribed contribute event fill the same adapter and summary text.
 */
package galvinex.com.news.author

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import common.network.ImageLoader
import galvinex.com.news.R
import galvinex.com.news.detail.comments.AbstractUser
import galvinex.com.wallet.fragments.ContributeFragment
import org.greenrobot.eventbus.Subscribe
import unnamed.BaseItemAdapter
import unnamed.BaseViewHolder
import unnamed.ViewTypes
import unnamed.LoginConstants
import unnamed.TypedValue
import unnamed.WalletApi

class AuthorPageFragment : BaseAuthorableFragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_author, container, false)
    }

    override fun getAuthor() = author
    override fun getSize() = ViewTypes.TYPE_FOUR

    private var author : AbstractUser? = null
    private val contributeAdapter = ContributeUserAdapter(R.layout.item_contribute_user)

    /**
     * Each of these properties looks its view up again on every access through requireView, so
     * they work only while the fragment's view exists.
     */
    private val authorProfile: RoundedImageView
        get() = requireView().findViewById(R.id.author_profile)
    private val contributeButton: TextView
        get() = requireView().findViewById(R.id.btn_contribute)
    private val contributeLayout: View
        get() = requireView().findViewById(R.id.contribute_layout)
    private val contributeRecyclerView: RecyclerView
        get() = requireView().findViewById(R.id.contribute_recyclerView)
    private val contributeSummary: TextView
        get() = requireView().findViewById(R.id.contribute_summary)

    companion object {
        fun createArguments(author: AbstractUser) : Bundle {
            return Bundle().apply {
                putSerializable("author", author)
            }
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before super.onViewCreated, so getAuthor already returns it if the base class asks
        // during that call. The cast throws if the argument is missing.
        author = arguments.getSerializable("author") as AbstractUser
        super.onViewCreated(view, savedInstanceState)
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        
        toolbar.title = ""
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        ImageLoader.getInstance().displayNoCache(author!!.picture, authorProfile, R.drawable.user_avatar_holder)

        val nameView = requireView().findViewById<TextView>(R.id.author_name)
        nameView.text = author!!.getUserName()
        
        val fragment = Class.forName("com.galvinex.news.AuthorNewsFragment")?.newInstance() as Fragment
        // The child fragment gets this fragment's own arguments Bundle, so it sees the same
        // "author" entry.
        fragment.arguments = arguments
        childFragmentManager.beginTransaction().replace(R.id.author_news_place_holder, fragment).commit()
        
        // Rebuilds the menu now that author is set, because getMenuResId reads its followed flag.
        activity.invalidateOptionsMenu()
        
        if (author != null && author!!.contributable) {
            contributeButton.visibility = View.VISIBLE
            contributeLayout.visibility = View.VISIBLE

            // Contributor avatars are laid out nine to a row.
            contributeRecyclerView.layoutManager = GridLayoutManager(context, 9)
            contributeRecyclerView.adapter = contributeAdapter

            contributeButton.setOnClickListener {
                // With no user, login is launched and the balance-fetch-then-contribute step is
                // stored through setPendingAction instead of being run now. Otherwise the
                // contribute screen opens at once. Both paths pass loadCurrentUser(), which
                // returns the page's author.
                if (user == null) {
                    LoginConstants.LAUNCHER.launch(context, LoginConstants.LAUNCHER.code7)
                    val action = Runnable {
                        showProgressDialog()
                        WalletApi().fetchBalance { code ->
                            dismissProgressDialog()
                            ContributeFragment.Companion.launch(context, loadCurrentUser()!!)
                        }
                    }
                    setPendingAction(action)
                }
                else {
                    ContributeFragment.Companion.launch(context, loadCurrentUser()!!)
                }
            }
        }
        else {
            contributeButton.visibility = View.GONE
            contributeLayout.visibility = View.GONE
        }
    }
    
    fun showContributors(contributors: List<AbstractUser>) {
        contributeSummary.visibility = View.VISIBLE
        // For example, 3 contributors puts 3 into the xx_people_like text. setNewData replaces
        // whatever the adapter held before.
        contributeSummary.text = getString(R.string.xx_people_like, contributors.size)
        contributeAdapter.setNewData(contributors)
    }
    
    fun updateAuthor(author: AbstractUser) {
        // Fields of the argument are merged into the held author through update. The counters and
        // description on screen are then taken from the argument, and each text view is skipped
        // once the view is gone.
        this.author?.update(author)
        view?.findViewById<TextView>(R.id.account_articles)?.text = author.posts.toString()
        view?.findViewById<TextView>(R.id.account_followers)?.text = author.followers.toString()
        view?.findViewById<TextView>(R.id.author_description)?.text = author.description
        
        activity.invalidateOptionsMenu()
    }

    override fun onFollowed(author: AbstractUser) {
        super.onFollowed(author)
        view?.findViewById<TextView>(R.id.account_followers)?.let {
            // The count changes only when the followers view exists. With 10 followers, one follow
            // shows 11, and onUnfollowed takes it back to 10.
            this.author!!.followers += 1
            it.text = this.author!!.followers.toString()
        }
        activity?.invalidateOptionsMenu()
    }
    
    override fun onUnfollowed(author: AbstractUser) {
        super.onUnfollowed(author)
        view?.findViewById<TextView>(R.id.account_followers)?.let {
            this.author!!.followers -= 1
            it.text = this.author!!.followers.toString()
        }
    }

    override fun getMenuResId(): Int {
        // The menu resource depends on the followed flag: news_detail_popup_menu for a followed
        // author, and invisible_menu when the author is null or not followed.
        if (author != null && author!!.followed) {
            return R.menu.news_detail_popup_menu
        }
        return R.menu.invisible_menu

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the unfollow item is handled here, and every other item goes to the base class.
        if (item != null && item.itemId == R.id.unfollow) {
            unfollow()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    
    fun loadCurrentUser() : AbstractUser? {
        return author
    }

    @Subscribe
    fun onContributeEvent(event: TypedValue) {
        // Only events whose code equals the purchase type are handled, and only when user is set.
        // The user is put first at position 0, and the summary is recounted from the adapter data,
        // so 4 entries become 5.
        if (event.code == WalletApi.CONSTANTS.getPurchaseType()) {
            if (user != null) {
                contributeAdapter.addData(0, user)
                contributeSummary.visibility = View.VISIBLE
                contributeSummary.text = getString(R.string.xx_people_like, contributeAdapter.getData().size)
            }
        }
    }
    
    private class ContributeUserAdapter(layoutResId: Int) : BaseItemAdapter<AbstractUser, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: AbstractUser) {
            // The item view itself is cast to ImageView, so the item_contribute_user layout root
            // has to be an ImageView.
            ImageLoader.getInstance().displayWithPlaceholder(item.picture, helper.itemView as ImageView, R.drawable.user_avatar_holder)
        }
    }
}
