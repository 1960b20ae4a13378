/*
 * Hosts the detail view of a single image post. It inflates its own layout and titles the action
 * bar. Once an item is bound, it places a post detail fragment into the placeholder and passes
 * that fragment a copy of this fragment's arguments.
 */
package galvinex.com.news.detail.impl.community

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import galvinex.com.news.R
import galvinex.com.news.detail.impl.publish.BasePublishableFragment
import galvinex.com.news.entity.v2.NewsItem

class ImagePostsListFragment : BasePublishableFragment() {

    override fun onCreateView(inflater: LayoutInflater?, group: ViewGroup?, bundle: Bundle?): View? {
        return inflater?.inflate(R.layout.news_detail_community_image_post, group, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        setupActionBar(R.string.explore)
    }

    /**
     * The bound item is not read here; every bind commits a replace, so a later bind swaps in a
     * new detail fragment.
     */
    override protected fun onNewsItemBound(newsItem: NewsItem?) {
        // The detail fragment is instantiated by class name
        val postDetailFragment = Class.forName("galvinex.com.mplus.news.community.images.PostDetailFragment").newInstance() as Fragment
        postDetailFragment.arguments = Bundle(arguments)

        childFragmentManager.beginTransaction().replace(R.id.fragment_place_holder, postDetailFragment).commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
