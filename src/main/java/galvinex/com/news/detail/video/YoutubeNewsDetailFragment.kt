/*
 * Shows a video-list child fragment in place of a detail view and feeds it the related posts of
 * type 2. bindItem creates the child by reflection, passes it the item as "post" and places it in
 * fragment_place_holder. showDetail then filters relatedPosts and hands the result to the child
 * through NewsListCallback. Results only reach the child after bindItem has run.
 */
package galvinex.com.news.detail.video

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import galvinex.com.news.R
import galvinex.com.news.detail.BaseNewsDetailFragment
import galvinex.com.news.entity.NewsDetailInfo
import galvinex.com.news.entity.v2.NewsItem

class YoutubeNewsDetailFragment : BaseNewsDetailFragment() {

    /**
     * Stays null until bindItem. Before that, showDetail filters the posts but sends them nowhere.
     */
    private var videoFragment: Fragment? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.news_detail_video_list, container, false)
    }

    override fun bindItem(newsItem: NewsItem?) {
        // The video list fragment is instantiated by its class name
        videoFragment = Class.forName("galvinex.com.mplus.news.videos.VideoNewsHomeFragment").newInstance() as Fragment
        val args = Bundle()
        args.putSerializable("post", newsItem)
        videoFragment?.arguments = args
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_place_holder, videoFragment)
            .commit()
    }

    override fun showDetail(newsDetail: NewsDetailInfo?, pull: Boolean): Boolean {
        if (isDestroyed) return false
        // For relatedPosts with types [1,2,2], two items are forwarded. A list with no type-2
        // posts sends an empty list, and a null or empty list sends nothing.
        if (newsDetail != null && newsDetail.relatedPosts != null && newsDetail.relatedPosts.isNotEmpty()) {
            val newsList = ArrayList<NewsItem>()
            for (newsItem in newsDetail.relatedPosts) {
                if (newsItem.type == 2) {
                    newsList.add(newsItem)
                }
            }
            (videoFragment as NewsListCallback?)?.onNewsLoaded(newsList)
        }
        // Returns false only when the fragment is destroyed, even if nothing was forwarded.
        return true
    }

    override fun hideFollowProgress() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
