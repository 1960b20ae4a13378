/*
 * Shows a news item's comments in the detail shell: it inflates news_detail_comment, sets the
 * title to the comment string and hides bottom_bar_status. performFollow wraps the list item in a
 * NewsDetailInfo and shows it right away, and the login, follow-progress and pay-per-view hooks do
 * nothing. launch opens this class through NewsDetailLauncher.
 */
package galvinex.com.news.detail.impl

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import galvinex.com.news.R
import galvinex.com.news.detail.comments.BaseCommentNewsDetailFragment
import galvinex.com.news.entity.NewsDetailInfo
import galvinex.com.news.entity.v2.NewsItem
import unnamed.NewsDetailLauncher

class CommentNewsDetailFragment : BaseCommentNewsDetailFragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.news_detail_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // activity!! throws if the fragment is not attached.
        activity!!.setTitle(R.string.comment)

        (activity as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(true)

        view.findViewById<LinearLayout>(R.id.bottom_bar_status).visibility = View.GONE
    }

    override fun performFollow() {
        // Builds the detail from the item already in hand instead of loading it.
        newsDetail = NewsDetailInfo(newsItem)
        showDetail(newsDetail, true)
    }

    /**
     * Left empty, so a login request here has no effect.
     */
    override fun requestLogin(which: Int) {

    }

    override fun hideFollowProgress() {

    }

    override fun onPayPerViewClosed() {

    }

    companion object {

        fun launch(context: Context, newsItem: NewsItem) {
            // Passes this class and the item to the launcher, which creates the fragment.
            NewsDetailLauncher.openWithFragment(context, CommentNewsDetailFragment::class.java, newsItem, 0)
        }
    }
}
