/*
 * Binds image-feed rows: the base binding runs first, then the row is reshaped by hiding two
 * views, showing an author-prefixed brief and inflating one text row per comment. Image taps are
 * timed per adapter position, and a second tap within 200 ms plays the like-image pop and may like
 * the item. Comment rows and the more-comments button open the comment screen.
 */
package galvinex.com.mplus.news.community.images

import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import galvinex.com.mplus.R
import galvinex.com.mplus.news.DefaultNewsAdapter
import galvinex.com.mplus.news.home.BaseNewsHomeFragment
import galvinex.com.news.detail.comments.Comment
import galvinex.com.news.detail.impl.CommentNewsDetailFragment
import galvinex.com.news.entity.v2.NewsItem
import galvinex.com.news.provider.NewsService
import unnamed.BaseViewHolder

class ImageFeedAdapter(fragment: BaseNewsHomeFragment, provider: NewsService, newsType: Int) :
        DefaultNewsAdapter(fragment, provider, newsType) {

  /**
   * Last image-tap time in milliseconds per adapter position; entries are overwritten on each tap
   * and never removed.
   */
  val clickTimes = HashMap<Int, Long>()

  init {
    resetItemTypes()
    addItemType(1, R.layout.item_news_feed_image_v2)
  }

  override fun convert(helper: BaseViewHolder?, item: NewsItem?, payloads: MutableList<Any>?) {
    item?.disableFollow = true
    super.convert(helper, item, payloads)
    helper?.setVisible(R.id.feed_bottom_line, false)
    helper?.setVisible(R.id.feed_item_content, false)

    helper?.apply {
      val brief = item?.brief
      setVisible(R.id.feed_item_brief, brief != null && brief.trim().isNotEmpty())
    }

    helper?.setText(R.id.feed_item_brief, Html.fromHtml("<b>${item?.author}</b> ${item?.brief}"))

    val commentList = helper?.getView<LinearLayout>(R.id.layout_news_feed_comments)
    // Rows are recycled, so comment views from the previously bound item are cleared before this
    // item's are added.
    commentList?.removeAllViews()
    if (item?.commentList != null && item.commentList!!.isNotEmpty() && commentList != null) {
      item.commentList!!.forEach { comment: Comment ->
        val view = createCommentView(comment, commentList)
        view.setOnClickListener {
          openComments(item)
        }
        commentList.addView(view)
      }
      helper?.setVisible(R.id.btn_more_comments, true)
    } else {
      helper?.setVisible(R.id.btn_more_comments, false)
    }

    val image = helper?.getView<ImageView>(R.id.feed_item_image)
    image?.setOnClickListener {
      val position = helper!!.adapterPosition

      val currentTimeMillis = System.currentTimeMillis()
      val lastClickTime = clickTimes[position]

      // Taps at 1000 and 1150 ms differ by 150, under 200, so the second is a double tap; a third
      // at 1300 is too, since every tap updates the stored time.
      if (lastClickTime == null || currentTimeMillis - lastClickTime >= 200) {
        // it's single click
      } else {
        // double click, note that item may clicked twice here
        val yearClass = helper.getView<View>(R.id.feed_item_like_image)
        animateIn(yearClass)

        // Items that are already liked or mid-like are not liked again, though the animation still
        // plays.
        if (isItemNotLiked(item!!) && !isLiking) {
          likeItem(position, helper.itemView, item)
        }
      }
      clickTimes[position] = currentTimeMillis
    }
    helper?.setOnClickListener(R.id.btn_more_comments, View.OnClickListener {
      openComments(item!!)
    })
  }

  /**
   * Starts from invisible and zero scale and grows to full size with overshoot over 280 ms;
   * FadeOutRunnable then shrinks it away, about 1.19 s in all.
   */
  private fun animateIn(view: View) {
    view.alpha = 0.0f
    view.scaleX = 0.0f
    view.scaleY = 0.0f

    val withEndAction = view
            .animate()
            .alpha(1F)
            .setStartDelay(0)
            .setDuration(280)
            .scaleX(1F)
            .scaleY(1F)
            .setInterpolator(OvershootInterpolator())
            .withEndAction(FadeOutRunnable(view))
    withEndAction.start()
  }

  private fun createCommentView(comment: Comment, group: ViewGroup): View {
    // attachToRoot is false, so the caller adds the view; the layout root must be a TextView for
    // the cast below.
    val view = LayoutInflater.from(mContext).inflate(R.layout.layout_comment_on_post, group, false)

    fun html(): Spanned {
      return Html.fromHtml("<b>${comment.name}</b> ${comment.content}")
    }

    return (view as TextView).also {
      it.text = html()
    }
  }

  override fun openComments(item: NewsItem) {
    CommentNewsDetailFragment.launch(mContext, item)
  }

}
