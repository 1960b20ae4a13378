/*
 * Shows a user-generated post with its brief and comments, and hides the bottom status bar.
 * onNewsItemBound shows the brief as the author's name in bold followed by the text, or hides it
 * when the brief is blank. scrollToComments scrolls the page to the comments block or to a given
 * comment inside it.
 */
package galvinex.com.news.detail.impl.community

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import galvinex.com.news.R
import galvinex.com.news.detail.impl.media.BaseMediaNewsDetailFragment
import galvinex.com.news.entity.v2.NewsItem

import unnamed.DisplayUtil

class UGCPostNewsDetailFragment : BaseMediaNewsDetailFragment() {

    override fun onCreateView(inflater: LayoutInflater?, group: ViewGroup?, bundle: Bundle?): View? {
        return inflater?.inflate(R.layout.news_detail_ugc_post, group, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        requireView().findViewById<LinearLayout>(R.id.bottom_bar_status)?.visibility = View.GONE

        setupViews()
    }

    override protected fun onNewsItemBound(item: NewsItem?) {
        super.onNewsItemBound(item)

        // Both the visibility and the text use the fragment's newsItem rather than the item passed
        // in; a brief made only of whitespace is hidden.
        view?.findViewById<TextView>(R.id.news_detail_brief)?.visibility = if (newsItem?.brief?.trim().isNullOrEmpty()) View.GONE else View.VISIBLE

        // Builds "<b>author</b> brief", so the name is bold and one space separates it from the
        // brief.
        view?.findViewById<TextView>(R.id.news_detail_brief)?.text = Html.fromHtml("<b>" + newsItem?.author + "</b> " + newsItem?.brief)
    }

    override fun scrollToComments(position: Int) {
        // Stops once the fragment is destroyed, because the views below would be gone.
        if (isDestroyed) {
            return
        }

        val location = intArrayOf(0, 0)

        requireView().findViewById<View>(R.id.news_detail_comments_layout).getLocationInWindow(location)
        var scrollY = location[1]

        // Example: the layout at y=600, 30 dp converting to 90 px and position 2 with both rows
        // 120 px high gives 600 + 90 + 240 = 930. A negative position scrolls to the top of the
        // block, and position is capped at the adapter's item count.
        if (position >= 0) {
            scrollY += DisplayUtil.dpToPx(context, 30f).toInt()

            val layoutManager = requireView().findViewById<RecyclerView>(R.id.commentView).layoutManager
            val commentCount = Math.min(position, requireView().findViewById<RecyclerView>(R.id.commentView).adapter.itemCount)

            for (i in 0 until commentCount) {
                // Rows that are not currently laid out return null and add no height.
                val v = layoutManager.findViewByPosition(i)
                if (v != null) {
                    scrollY += v.height
                }
            }
        }

        requireView().findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, scrollY)
    }

    override protected fun onReadyForContent() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
