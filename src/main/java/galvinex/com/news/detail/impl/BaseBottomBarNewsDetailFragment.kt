/*
 * Adds a bottom action bar to a news detail screen, with collect, like, comment and share buttons,
 * plus a bottom-sheet editor for writing a comment. onViewCreated wires the buttons and loads the
 * avatar, and bindItem and showDetail pass incoming news to bindNews, which redraws the bar from
 * newsStore. A like is sent as a delayed remote call and the button stays disabled until a
 * response or error arrives. The comment draft lives in commentText, is mirrored into
 * comment_label, and is sent by the subclass's postComment, while subclasses also supply
 * requestLogin.
 */
package galvinex.com.news.detail.impl

import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import common.network.ImageLoader
import galvinex.com.common.account.UserInfoHolder
import galvinex.com.news.R
import galvinex.com.news.base.BaseResponse
import galvinex.com.news.entity.NewsDetailInfo
import galvinex.com.news.entity.v2.NewsItem
import galvinex.com.news.provider.NewsListProviderFactory
import org.greenrobot.eventbus.EventBus
import unnamed.AuthorError
import unnamed.LoginConstants
import unnamed.NewsItemIndex
import unnamed.NewsItemPosition
import unnamed.RemoteCallbacks
import unnamed.ShareDialog
import unnamed.ViewTypes

abstract class BaseBottomBarNewsDetailFragment : BasePremiumContentNewsDetailFragment() {
    /**
     * Holds the draft shared by the dialog and comment_label. It outlives a closed dialog, so
     * reopening restores it through readCommentDraft, and only dismissCommentDialog clears it.
     */
    var commentText = ""

    /**
     * Null until the first showCommentDialog call, and replaced by a new dialog on every later
     * call.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every lookup goes through view with ?., so a missing id in the layout silently leaves
        // that button without a listener.
        setupClickListeners()


        hasNetwork()
    }

    /**
     * Loads the signed-in author's picture into comment_item_logo, skipping the cache. It does
     * nothing when no one is signed in.
     */
    private fun hasNetwork() {
        if (null != author) {
            ImageLoader.getInstance().displayNoCache(author!!.picture, view?.findViewById<ImageView>(R.id.comment_item_logo), R.drawable.user_avatar_holder)
        }

    }

    override fun bindItem(newsItem: NewsItem?) {
        if (null != newsItem) {
            bindNews(newsItem)
        }
    }

    override fun showDetail(newsDetailInfo: NewsDetailInfo?, status: Boolean): Boolean {
        if (status && null != newsDetailInfo) {
            // The cast throws if the detail object is not a NewsItem. The method returns true on
            // every path, including failure.
            bindNews(newsDetailInfo as NewsItem)
        }
        return true
    }

    private fun setupClickListeners() {
        val collectBtn = view?.findViewById<ImageView>(R.id.bottom_news_collect_icon)
        collectBtn?.setOnClickListener {
            // The returned flag drives the icon, the remote favourite call and the event below, so
            // all three agree on the same state.
            val collected = newsStore.collect(newsItem, false, System.currentTimeMillis())
            setCollectIcon(collected)

            NewsListProviderFactory.createProvider().favourite(newsItem.newsId, collected, "detail_page")
            EventBus.getDefault().post(NewsItemPosition(newsItem, ViewTypes.TYPE_TWO))
        }

        val likeLayout = view?.findViewById<LinearLayout>(R.id.bottom_news_like_layout)
        // Likes the loaded detail object when there is one, otherwise the list item, so the counts
        // shown and updated belong to the same object.
        likeLayout?.setOnClickListener { toggleLike(if (newsDetail != null) newsDetail as NewsItem else newsItem) }

        val commentLayout = view?.findViewById<LinearLayout>(R.id.bottom_news_comment_layout)
        commentLayout?.setOnClickListener { openComments() }


        val shareLayout = view?.findViewById<ImageView>(R.id.bottom_news_share_icon)
        shareLayout?.setOnClickListener { share() }


        val commentLabel = view?.findViewById<TextView>(R.id.comment_label)
        // This opens the comment editor directly, while the comment layout above only calls
        // requestLogin(-1) through openComments.
        commentLabel?.setOnClickListener { openComment() }
    }

    fun openComment() {
        if (null == author) {
            // After a successful login, the Runnable re-enters openComment, and this time it
            // reaches the dialog.
            requestLogin(Runnable { openComment() }, loginRequestCode)
        } else {
            showCommentDialog(false)
        }
    }

    /**
     * Subclasses can override this to tell their login request apart from others.
     */
    open val loginRequestCode: Int
        get() = LoginConstants.LAUNCHER.code1

    override fun onUserLogin(event: UserInfoHolder) {
        super.onUserLogin(event)
        if (null != event.userInfo) {
            hasNetwork()
        }
    }

    open fun bindNews(news: NewsItem) {
        // The liked state comes from newsStore, not from the news object. Both the icon and the
        // text colour switch with it.
        if (newsStore.isPostLiked(news.id)) {
            view?.findViewById<ImageView>(R.id.bottom_news_like_icon)?.setImageResource(R.drawable.ic_news_liked)
            view?.findViewById<TextView>(R.id.bottom_news_like_text)?.setTextColor(resources.getColor(R.color.theme))
        } else {
            view?.findViewById<ImageView>(R.id.bottom_news_like_icon)?.setImageResource(R.drawable.ic_news_like_white)
            view?.findViewById<TextView>(R.id.bottom_news_like_text)?.setTextColor(resources.getColor(R.color.white))
        }

        val likeText = view?.findViewById<TextView>(R.id.bottom_news_like_text)
        // For example, with likes = 12 the label reads the like string, then a katakana middle
        // dot, then 12.
        likeText?.text = getString(R.string.like) + "\u30FB" + news.likes

        val commentText = view?.findViewById<TextView>(R.id.bottom_news_comment_text)
        commentText?.text = getString(R.string.comment) + "\u30FB" + news.comments

        val isCollected = newsStore.isCollected(news)
        setCollectIcon(isCollected)
    }

    private fun setCollectIcon(collected: Boolean) {
        view?.findViewById<ImageView>(R.id.bottom_news_collect_icon)?.setImageResource(if (collected) R.drawable.ic_news_collected else R.drawable.ic_news_collect_white)
    }

    private fun toggleLike(newsItem: NewsItem?) {
        val likeLayout = view!!.findViewById<LinearLayout>(R.id.bottom_news_like_layout)
        val likeIcon = view!!.findViewById<ImageView>(R.id.bottom_news_like_icon)
        val likeProgress = view!!.findViewById<ProgressBar>(R.id.bottom_news_like_progress)

        // The requested state is the opposite of the stored one: stored liked means this call
        // unlikes.
        val like = !newsStore.isPostLiked(newsItem!!.id)

        // Disabling the layout blocks repeat taps until resetLikeButton runs in either callback.
        likeLayout.isEnabled = false
        likeIcon.visibility = View.GONE
        likeProgress.visibility = View.VISIBLE

        // The request is posted 100 ms later on a Handler bound to the current thread's looper.
        Handler().postDelayed({ NewsListProviderFactory.createProvider().like(newsItem, like, "detail_page", object : RemoteCallbacks.ResponseListener<BaseResponse> {
            override fun onResponse(baseResponse: BaseResponse?) {
                // The reply can arrive after the fragment is destroyed, and touching its views or
                // context then would fail.
                if (isDestroyed) {
                    return
                }

                resetLikeButton(likeLayout, likeProgress, likeIcon)

                if (baseResponse != null && baseResponse.status == 1) {
                    // The count changes only on status 1. For example, liking moves 12 to 13 and
                    // unliking moves 13 to 12, and then the stored flag, the bar and listeners of
                    // NewsItemIndex all follow.
                    newsItem.likes += if (!like) -1 else 1
                    newsStore.setPostLiked(newsItem.id, like)
                    bindNews(newsItem)
                    EventBus.getDefault().post(NewsItemIndex(newsItem, ViewTypes.TYPE_TWO))
                } else {
                    // Shows the server's msg, which is null when the response itself is null.
                    Toast.makeText(context, baseResponse?.msg, Toast.LENGTH_LONG).show()
                }
            }
        }, object : RemoteCallbacks.ErrorCallback {
            override fun onError(error: AuthorError) {
                if (isDestroyed) {
                    return
                }

                resetLikeButton(likeLayout, likeProgress, likeIcon)
                Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show()
            }
        }) }, 100)


    }

    private fun resetLikeButton(likeLayout: View, likeProgress: View, likeIcon: View) {
        likeLayout.isEnabled = true
        likeIcon.visibility = View.VISIBLE
        likeProgress.visibility = View.GONE
    }

    abstract fun requestLogin(requestCode: Int)

    fun openComments() {
        requestLogin(-1)
    }

    open fun share() {
        // The dialog gets newsItem.id, but the share report below sends newsItem.newsId together
        // with the target the user picked.
        ShareDialog(activity, newsItem.shareUrl, "news", newsItem.id)
                .setListener(object : ShareDialog.ShareListener {
                    override fun onShareTarget(target: String) {
                        NewsListProviderFactory.createProvider().share(newsItem.newsId, "detail_page", target)
                    }
                })
                .show(view as ViewGroup?, view)
    }

    /**
     * Subclasses override this to change the placeholder in the comment input.
     */
    open fun getCommentHint(): Int {
        return R.string.hint_comment
    }

    /**
     * showSaveButton chooses between a post-and-cancel button pair and a single round post button.
     * Both live in the same layout, and one of them is hidden.
     */
    fun showCommentDialog(showSaveButton: Boolean) {
        bottomSheetDialog = BottomSheetDialog(context!!)
        val commentView = LayoutInflater.from(context).inflate(R.layout.comment_dialog_layout, null)

        // The draft is read and set before the TextWatcher is attached, so filling it in does not
        // trigger onCommentTextChanged.
        val commentDraft = readCommentDraft(commentView)


        ImageLoader.getInstance().displayNoCache((author?.picture) ?: "", commentView.findViewById<ImageView>(R.id.comment_item_logo), R.drawable.user_avatar_holder)

        val commentInput = commentView.findViewById<EditText>(R.id.dialog_comment_et)
        commentInput.setHint(getCommentHint())

        // The content view must be set before expandSheet, because expandSheet casts
        // commentView.parent, which is null until this call.
        bottomSheetDialog!!.setContentView(commentView)

        commentInput.setText(commentDraft)
        // Puts the caret after the restored draft.
        Selection.setSelection(commentInput.text, commentDraft.length)

        val postButton: View
        if (showSaveButton) {
            postButton = commentView.findViewById(R.id.comment_post_btn)
            commentView.findViewById<View>(R.id.comment_post_round_layout).visibility = View.GONE
            commentView.findViewById<View>(R.id.comment_btn_layout).visibility = View.VISIBLE
            commentView.findViewById<View>(R.id.comment_cancel_btn).setOnClickListener { dismissCommentDialog() }
        } else {
            postButton = commentView.findViewById(R.id.comment_post_round_btn)
            // Only the round button starts disabled when the draft is empty. The save-mode post
            // button keeps its initial state until the first edit.
            postButton.isEnabled = commentText.isNotEmpty()
            commentView.findViewById<View>(R.id.comment_post_round_layout).visibility = View.VISIBLE
            commentView.findViewById<View>(R.id.comment_btn_layout).visibility = View.GONE
        }

        expandSheet(commentView)

        commentInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                postButton.isEnabled = !TextUtils.isEmpty(charSequence)
            }

            override fun afterTextChanged(editable: Editable) {
                // Updates commentText and the label, then re-measures so the peek height grows
                // with the text.
                onCommentTextChanged(editable, commentInput)
                expandSheet(commentView)
            }
        })

        postButton.setOnClickListener {
            // This checks commentText rather than the input itself, and the two match because
            // afterTextChanged keeps commentText in sync.
            if (!TextUtils.isEmpty(commentText)) {
                showPostingProgress()
                postComment()
            } else {
                Toast.makeText(context, R.string.empty_comment, Toast.LENGTH_SHORT).show()
            }
        }


        // Forces the keyboard open as soon as the dialog appears.
        bottomSheetDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        bottomSheetDialog!!.show()
    }

    abstract fun postComment()

    open fun onCommentTextChanged(editable: Editable, editText: EditText) {
        commentText = editable.toString()
        val commentLabel = view!!.findViewById<TextView>(R.id.comment_label)
        commentLabel.text = commentText
    }

    /**
     * The default ignores commentView and returns the kept draft.
     */
    open fun readCommentDraft(commentView: View): String {
        return commentText
    }

    /**
     * Clears the draft and the label so the next dialog opens empty.
     */
    open fun dismissCommentDialog() {
        if (bottomSheetDialog != null) {
            bottomSheetDialog!!.dismiss()
        }
        commentText = ""
        view!!.findViewById<TextView>(R.id.comment_label).text = ""
    }

    /**
     * Shows both progress views and hides the round button. findViewById returns null for anything
     * not present, and ?. skips it.
     */
    private fun showPostingProgress() {
        if (bottomSheetDialog != null) {
            val progress = bottomSheetDialog!!.findViewById<View>(R.id.comment_post_progress)
            progress?.visibility = View.VISIBLE
        }


        if (bottomSheetDialog != null) {
            val progress = bottomSheetDialog!!.findViewById<View>(R.id.comment_post_round_progress)
            progress?.visibility = View.VISIBLE
        }

        if (bottomSheetDialog != null) {
            val progress = bottomSheetDialog!!.findViewById<View>(R.id.comment_post_round_btn)
            progress?.visibility = View.GONE
        }
    }

    /**
     * Reverses showPostingProgress and is public so the subclass can call it after posting.
     */
    fun hidePostingProgress() {
        if (bottomSheetDialog != null) {
            val progress = bottomSheetDialog!!.findViewById<View>(R.id.comment_post_progress)
            progress?.visibility = View.GONE
        }

        if (bottomSheetDialog != null) {
            val progress = bottomSheetDialog!!.findViewById<View>(R.id.comment_post_round_progress)
            progress?.visibility = View.GONE
        }

        if (bottomSheetDialog != null) {
            val progress = bottomSheetDialog!!.findViewById<View>(R.id.comment_post_round_btn)
            progress?.visibility = View.VISIBLE
        }
    }


    private fun expandSheet(view: View) {
        val parent = view.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        // measure(0, 0) uses UNSPECIFIED for both dimensions, so measuredHeight is the content's
        // full natural height. Setting that as the peek height shows the whole editor without
        // dragging. BottomSheetBehavior.from throws if the parent does not carry that behavior.
        view.measure(0, 0)
        behavior.peekHeight = view.measuredHeight
    }
}
