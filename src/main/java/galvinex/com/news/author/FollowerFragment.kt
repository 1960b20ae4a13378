/*
 * Shows two author lists, followed and suggested, each in its own RecyclerView with an
 * AuthorAdapter. loadFollowed requests the followed list and then calls loadSuggested, and
 * swipe-to-refresh runs both again. Both adapters share one lazily created NewsService. A follow
 * made from either list updates or adds the author in the followed list and redraws that author in
 * the suggested list. Tapping a row opens that author's page.
 */
package galvinex.com.news.author

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import galvinex.com.common.base.BaseSupportFragment
import galvinex.com.news.R
import galvinex.com.news.detail.comments.AbstractUser
import galvinex.com.news.list.PagingState
import galvinex.com.news.provider.NewsListProviderFactory
import galvinex.com.news.provider.NewsService
import unnamed.AuthorError
import unnamed.BaseItemAdapter
import unnamed.BaseViewHolder
import unnamed.ItemClickListener
import unnamed.NewsDetailLauncher
import unnamed.RemoteCallbacks

class FollowerFragment : BaseSupportFragment() {

    lateinit var followedAdapter: AuthorAdapter
    lateinit var suggestAdapter: AuthorAdapter

    /**
     * Created on first use by getProvider. Each AuthorAdapter constructor also calls getProvider,
     * so both adapters share this instance.
     */
    private var provider : NewsService? = null
    /**
     * Paging state handed to getSuggested on every suggestion request.
     */
    private val suggestedList = PagingState()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_followers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapters must exist before the RecyclerViews below use them. AuthorItemListener's
        // constructor casts recyclerView.adapter, so each adapter is set before its listener is
        // added.
        followedAdapter = AuthorAdapter(this@FollowerFragment)
        suggestAdapter = AuthorAdapter(this@FollowerFragment)

        requireView().findViewById<RecyclerView>(R.id.followed_authors).run {
            layoutManager = LinearLayoutManager(this@FollowerFragment.context,
                    LinearLayoutManager.VERTICAL, false)
            adapter = followedAdapter

            addOnItemTouchListener(AuthorItemListener(requireView().findViewById(R.id.followed_authors)))
        }

        requireView().findViewById<RecyclerView>(R.id.suggesting_authors).run {
            layoutManager = LinearLayoutManager(this@FollowerFragment.context,
                    LinearLayoutManager.VERTICAL, false)
            adapter = suggestAdapter

            addOnItemTouchListener(AuthorItemListener(requireView().findViewById(R.id.suggesting_authors)))
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLyt).let {
            it.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    loadFollowed()
                }
            })
            // The spinner shows for the first load, and both the response and the error callbacks
            // of getFollows turn it off.
            it.isRefreshing = true
        }

        loadFollowed()
    }

    private fun getProvider(): NewsService {
        if (provider == null) {
            provider = NewsListProviderFactory.createProvider()
        }
        return provider!!
    }

    private fun loadFollowed() {
        getProvider().getFollows(object : RemoteCallbacks.ResponseListener<MyFollowsResponse> {
            override fun onResponse(response: MyFollowsResponse?) {
                // The isDestroyed check keeps a late reply from touching the adapter or the view.
                // A null response or null data leaves the followed list as it was.
                if (!isDestroyed) {
                    response?.data?.let { followedAdapter.setNewData(it) }
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLyt)?.isRefreshing = false
                }
            }
        }, object : RemoteCallbacks.ErrorCallback {
            override fun onError(error: AuthorError?) {
                if (!isDestroyed) {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLyt)?.isRefreshing = false
                }
            }
        })

        // Called after getFollows returns, not from inside its callbacks, so it does not wait for
        // the followed result.
        loadSuggested()
    }

    private fun loadSuggested() {
        getProvider().getSuggested(suggestedList, object : RemoteCallbacks.ResponseListener<SuggestedAuthorsResponse> {
            override fun onResponse(response: SuggestedAuthorsResponse?) {
                val authors = response?.data?.authors
                // Authors are appended with addData rather than replacing the list. Any non-null
                // author list marks suggestedList as having no more pages.
                if (authors != null) {
                    suggestedList.setHasMore(false)
                    suggestAdapter.addData(authors)
                }
            }
        }, EmptyErrorCallback)
    }

    inner class AuthorItemListener(private val recyclerView: RecyclerView) : ItemClickListener() {
        private val authorAdapter: AuthorAdapter = recyclerView.adapter as AuthorAdapter

        override fun onItemClick(adapter: BaseItemAdapter<*, *>, view: View, position: Int) {
            // A null entry at the tapped position ends the click with no navigation.
            val author = authorAdapter.data[position] ?: return
            NewsDetailLauncher.openAuthorPage(this@FollowerFragment.context, author)
        }

        override fun onItemChildClick(adapter: BaseItemAdapter<*, *>, view: View, position: Int) {}

        override fun onItemLongClick(adapter: BaseItemAdapter<*, *>, view: View, position: Int) {}

        override fun onItemChildLongClick(adapter: BaseItemAdapter<*, *>, view: View, position: Int) {}
    }

    inner class AuthorAdapter(fragment: Fragment)
        : AbsAuthorAdapter<AbstractUser>(fragment, getProvider(), ArrayList<AbstractUser>()) {
        override fun onFollowSuccess(eventCode: Int, author: AbstractUser) {
            super.onFollowSuccess(eventCode, author)

            // indexOf matches through AbstractUser's equals. If the author is found, that row is
            // redrawn in place. If not, the author is appended and the suggestions are requested
            // again. The suggested row is refreshed in both cases.
            val index = followedAdapter.data.indexOf(author)
            if (index >= 0) {
                followedAdapter.refresh(index)
            } else {
                followedAdapter.addData(author)
                loadSuggested()
            }
            suggestAdapter.refresh(author)
        }

        override fun convert(helper: BaseViewHolder?, author: AbstractUser?, payloads: List<Any>?) {
            super.convert(helper, author, payloads)

            // The dismiss button is always hidden here. A followed author swaps the follow group
            // for the more group and shows the notification icon on or off, from
            // notificationSettings for that user id. Any other author only has the icon hidden.
            helper?.setVisible(R.id.feed_account_dismiss_btn, false)
            helper?.setText(R.id.feed_account_detail, author?.description)

            if (author != null && author.followed) {
                helper?.setVisible(R.id.feed_account_follow_group, false)
                helper?.setVisible(R.id.feed_account_more_group, true)

                val notified = notificationSettings.isNotificationEnabled(author.getUserId())
                helper?.setVisible(R.id.feed_account_notification_icon, true)
                helper?.setImageResource(R.id.feed_account_notification_icon,
                        if (notified) R.drawable.ic_notification_on else R.drawable.ic_notification_off)
            } else {
                helper?.setVisible(R.id.feed_account_notification_icon, false)
            }
        }
    }

    /**
     * Shared no-op error callback used for the suggestion request.
     */
    private object EmptyErrorCallback : RemoteCallbacks.ErrorCallback {
        override fun onError(error: AuthorError?) {}
    }
}
