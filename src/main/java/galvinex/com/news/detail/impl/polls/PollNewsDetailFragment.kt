/*
 * Shows a news detail page with a poll area above the inherited web-view detail content, and makes
 * the activity's support action bar use this layout's toolbar with a back indicator and no title.
 * Polls are drawn into poll_view_place_holder by PollsViewHelper from whichever of the two
 * callbacks first carries non-null polls: the bound list item or the loaded detail info.
 */
package galvinex.com.news.detail.impl.polls

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import galvinex.com.news.R
import galvinex.com.news.detail.impl.WebViewNewsDetailFragment
import galvinex.com.news.entity.NewsDetailInfo
import galvinex.com.news.entity.v2.NewsItem
import kotlinx.android.synthetic.main.news_detail_poll.*
import unnamed.ViewTypes

class PollNewsDetailFragment : WebViewNewsDetailFragment() {
    /**
     * Set by the first callback that builds the poll view, so a later callback does not rebuild it
     * and discard vote state already on screen.
     */
    private var pollsBound: Boolean = false

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.news_detail_poll, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).apply {
            setSupportActionBar(this@PollNewsDetailFragment.toolbar)

            supportActionBar?.apply {
                setDisplayShowTitleEnabled(false)
                setHomeAsUpIndicator(R.drawable.ic_icon_back)
                setDisplayHomeAsUpEnabled(true)
            }
        }

    }

    override fun onNewsItemBound(item: NewsItem) {
        super.onNewsItemBound(item)
        // Checks the newsItem property rather than the item parameter; the super call runs first.
        if (!pollsBound && newsItem.polls != null) {
            pollsBound = true
            PollsViewHelper(poll_view_place_holder, newsItem, "detail_page", ViewTypes.TYPE_TWO)
                    .display()
        }
    }

    override fun onDetailLoaded(info: NewsDetailInfo?, cached: Boolean): Boolean {
        if (!pollsBound && info?.polls != null) {
            pollsBound = true

            PollsViewHelper(poll_view_place_holder, info!! as NewsItem, "detail_page", ViewTypes.TYPE_TWO)
                    .display()
        }
        // The poll view is built before delegating, and the super result is returned unchanged.
        return super.onDetailLoaded(info, cached)
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }
}
