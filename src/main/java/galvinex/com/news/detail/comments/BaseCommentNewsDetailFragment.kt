/*
 * Adds a comment section to a news detail page: it loads comments into a RecyclerView through
 * CommentAdapter and lets the user like, reply to, edit and delete comments and fetch more
 * replies. Loading starts in showDetail, only on cached detail info. Row taps either fetch replies
 * for placeholder rows or pick a reply target and open the comment dialog. Posting runs
 * postComment, then prepareComment (login check, prefix stripping), then submitComment 500 ms
 * later, which amends or submits and then patches the adapter and the detail's comment count.
 * replyTarget, editingComment and hasReplyPrefix are shared by these steps and reset together in
 * dismissCommentDialog.
 */
package galvinex.com.news.detail.comments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import galvinex.com.news.R
import galvinex.com.news.base.BaseStringDataResponse
import galvinex.com.news.detail.impl.BaseBottomBarNewsDetailFragment
import galvinex.com.news.detail.impl.view.StaticLinearLayoutManager
import galvinex.com.news.entity.NewsDetailInfo
import galvinex.com.news.entity.v2.NewsItem
import org.greenrobot.eventbus.EventBus
import unnamed.AuthorError
import unnamed.BaseItemAdapter
import unnamed.BaseMultiItemAdapter
import unnamed.ItemClickListener
import unnamed.LoginConstants
import unnamed.NewsItemHolder
import unnamed.RemoteCallbacks
import unnamed.StringUtils

abstract class BaseCommentNewsDetailFragment : BaseBottomBarNewsDetailFragment() {

    lateinit var inputMethodManager: InputMethodManager
    /**
     * Created in onViewCreated, so every method that touches the list must run after it.
     */
    lateinit var adapter: CommentAdapter
    private var hasReplyPrefix: Boolean = false
    /**
     * Keeps the automatic opening of the comments from the "go" argument to at most once, even
     * when showDetail runs more than once.
     */
    private var autoScrolled: Boolean = false
    /**
     * Comment being replied to; null means a top-level comment. It is set by a row tap or
     * startEditing and cleared by dismissCommentDialog, the reply-bar close button or removing the
     * prefix.
     */
    private var replyTarget: Comment? = null
    /**
     * Lets only one comment or reply request run at a time; a second call returns at once until a
     * callback clears the flag.
     */
    private var loadingComments: Boolean = false
    private var loadingReplies: Boolean = false
    /**
     * When set, postComment reuses this instance, and submitComment sends an amend request for it
     * instead of a new comment.
     */
    private var editingComment: Comment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 评论区域
        inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The adapter gets the user logged in at this moment.
        adapter = CommentAdapter(newsStore, getUser())
        view.findViewById<RecyclerView>(R.id.commentView)?.layoutManager = StaticLinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.commentView)?.adapter = adapter
        // Nested scrolling is off, so the list does not scroll on its own inside the page's
        // scrolling parent.
        view.findViewById<RecyclerView>(R.id.commentView)?.isNestedScrollingEnabled = false
        view.findViewById<RecyclerView>(R.id.commentView)?.addOnItemTouchListener(object : ItemClickListener() {
            override fun onItemClick(adapter: BaseItemAdapter<*, *>, view: View?, position: Int) {
                // TYPE_MORE and TYPE_PREVIOUS rows are placeholders that fetch replies; a tap on
                // any other row opens the reply dialog aimed at that comment.
                val type = (this@BaseCommentNewsDetailFragment.adapter.getItem(position) as Comment).type
                if (type == Comment.TYPE_MORE || type == Comment.TYPE_PREVIOUS) {
                    loadRepliesAt(position)
                } else {
                    showPopupLoad(position)
                }
            }

            override fun onItemChildClick(adapter: BaseItemAdapter<*, *>, view: View?, position: Int) {
                when (view?.id) {
                    // view is non-null here because view?.id matched a real id.
                    R.id.comment_item_like_img -> toggleLike(view!!, this@BaseCommentNewsDetailFragment.adapter.getItem(position) as Comment)
                    R.id.comment_item_more -> showCommentMenu(view!!, this@BaseCommentNewsDetailFragment.adapter.getItem(position) as Comment)
                }
            }

            override fun onItemLongClick(adapter: BaseItemAdapter<*, *>, view: View?, position: Int) {}

            override fun onItemChildLongClick(adapter: BaseItemAdapter<*, *>, view: View?, position: Int) {}
        })
    }

    private fun showPopupLoad(position: Int) {
        setReplyTargetAt(position)
    }

    /**
     * Scrolls the page to the comment row at position; -1 scrolls past the whole comment block.
     * Pages without a scrolling body do nothing.
     */
    open fun scrollToComments(position: Int) {
    }

    private fun loadRepliesAt(position: Int) {
        loadReplies(position)
    }

    private fun showCommentMenu(view: View, comment: Comment) {
        showPopupMenu(view, comment)
    }

    private fun showPopupMenu(view: View, comment: Comment) {
        // The menu is anchored to the row's "more" button.
        val menu = PopupMenu(view.context, view.findViewById<View>(R.id.comment_item_more))

        // Inflating the Popup using xml file
        menu.menuInflater.inflate(R.menu.comment_popup_menu, menu.menu)
        // registering popup with OnMenuItemClickListener
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.edit -> startEditing(comment)
                R.id.delete -> deleteComment(comment)
            }
            // Returning true marks every menu click as handled.
            true
        }

        menu.show()
    }

    private fun deleteComment(comment: Comment) {
        // The progress dialog is dismissed in both the response and the error callback.
        showProgressDialog()

        val requests = CommentRequests()
        requests.deleteComment(comment, object : RemoteCallbacks.ResponseListener<BaseStringDataResponse> {
            override fun onResponse(response: BaseStringDataResponse) {
                dismissProgressDialog()
                if (response.status == 1) {
                    // Counts the rows actually removed, so the detail's count drops by the same
                    // amount.
                    var changed = 0

                    // delete comment and replies in list
                    comment.replies?.list?.forEach { data ->
                        val index = adapter.items.indexOf(data)
                        if (index > 0) {
                            log("remove data")
                            adapter.removeAt(index)
                            changed++
                        }
                    }

                    comment.removeSelfInParent()

                    val removed = adapter.remove(comment)
                    if (removed) {
                        log("remove comment")
                        changed++
                    }

                    if (newsDetail != null) {
                        // Clamped at zero. Example: count 5 and a comment with 2 listed replies
                        // gives changed 3 and a new count of 2; with a count of 1 the result is 0,
                        // not -2.
                        val comments = Math.max(0, newsDetail!!.comments - changed)
                        newsDetail!!.comments = comments
                        log("change comment: $changed, $comments")
                        // The updated item is posted on the bus for other subscribers, and
                        // bindItem refreshes the title count.
                        EventBus.getDefault().post(NewsItemHolder(newsDetail!!))
                        bindItem(newsDetail!!)
                    }
                } else {
                    Toast.makeText(context, response.msg, Toast.LENGTH_LONG).show()
                }
            }
        }, object : RemoteCallbacks.ErrorCallback {
            override fun onError(error: AuthorError) {
                dismissProgressDialog()
                Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun startEditing(comment: Comment) {
        editingComment = comment
        this.commentText = comment.content
        // The reply target becomes the edited comment's parent, which is null for a top-level
        // comment.
        replyTarget = comment.parent
        showCommentDialog(true)
    }

    private fun loadReplies(position: Int) {
        if (loadingReplies) {
            return
        }
        loadingReplies = true

        val comment = adapter.items[position] as Comment
        // The placeholder row shows a loading state until a callback runs.
        comment.isLoading = true
        adapter.notifyItemChanged(position)
        val parent = comment.parent
        // The ids of all rows flagged hot are sent along with the reply request.
        val list = ArrayList<String>()
        adapter.items.forEach {
            if (it.hot) {
                list.add(it.id)
            }
        }

        val requests = CommentRequests()

        requests.fetchCommentList(newsItem!!, comment, list, object : RemoteCallbacks.ResponseListener<CommentResponse> {
            override fun onResponse(response: CommentResponse) {
                loadingReplies = false

                if (response.data != null) {
                    var positionOffset = 0

                    // A top-level placeholder: its row is removed and each fetched comment is
                    // appended, then expanded. expand returns the number of rows it inserted, and
                    // positionOffset shifts the next index by that amount. Example: placeholder at
                    // 10 is removed; reply0 is appended at 10 and expand(10) adds 2 rows; reply1
                    // lands at 13 and expand(10+1+2) hits it.
                    if (parent == null) {
                        adapter.removeAt(position)
                        val size = adapter.items.size
                        val size2 = response.data!!.list?.size
                        if (response.data!!.list != null) {
                            response.data!!.list!!.forEachIndexed { index, reply ->
                                adapter.add(reply)
                                positionOffset += adapter.expand(position + index + positionOffset)
                            }
                        }
                    } else {
                        // The placeholder sits inside a parent's replies, so it is removed from
                        // both the parent's sub-items and the list. The fetched replies go to the
                        // front of the parent's sub-items.
                        parent.removeSubItem(comment)
                        adapter.removeAt(position)

                        parent.addSubItems(0, response.data!!.list)
                        val indexOf = adapter.items.indexOf(parent)
                        // collapse and expand again to show the loaded replies
                        adapter.collapse(indexOf)
                        adapter.expand(indexOf)
                    }
                } else {
                    // With no data the placeholder is simply removed.
                    adapter.removeAt(position)
                }
            }
        }, object : RemoteCallbacks.ErrorCallback {
            override fun onError(error: AuthorError) {
                // Restores the row to its normal state so the user can tap it again; position is
                // the one captured when the request started.
                loadingReplies = false
                comment.isLoading = false
                adapter.notifyItemChanged(position)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun setReplyTargetAt(i: Int) {
        // A negative index means no target, which starts a top-level comment.
        val item: Comment? = if (i >= 0) adapter.getItem(i) as Comment? else null
        replyTarget = item
        showCommentDialog(false)
    }

    override fun showDetail(info: NewsDetailInfo?, cache: Boolean): Boolean {
        super.showDetail(info, cache)
        // Comments load only for cached detail info, after newsItem's status is updated from it.
        if (cache && info != null) {
            newsItem?.updateStatus(info)
            loadComments(info)
        }

        // A "go" argument equal to GO_FLAG opens the comment section after a delay of 1500 ms with
        // cached data or 600 ms otherwise; arguments!! throws when the fragment has none.
        if (arguments!!.getInt("go", 0) == GO_FLAG && !autoScrolled) {
            autoScrolled = true
            Handler().postDelayed({ openComments() }, if (cache) 1500L else 600L)
        }
        return true
    }

    private fun loadComments(item: NewsItem) {
        if (loadingComments) {
            return
        }
        loadingComments = true

        view?.findViewById<View>(R.id.no_comment_view)?.findViewById<TextView>(R.id.nothing_message)?.setText(R.string.loading)

        // Id of a comment to jump to; it is also passed to the fetch.
        val replyCommentId = arguments!!.getString(EXTRA_COMMENT_ID, null)

        val requests = CommentRequests()
        requests.fetchComments(item, replyCommentId, object : RemoteCallbacks.ResponseListener<CommentResponse> {
            override fun onResponse(response: CommentResponse) {
                // Returns before touching views on a destroyed fragment; loadingComments then
                // stays true.
                if (isDestroyed) {
                    return
                }
                loadingComments = false

                adapter.setItems(response.data?.list)

                if (response.data?.list != null) {
                    var index = 0

                    // Linear search for the requested comment. Its index in the response list is
                    // used as the adapter position to scroll to and highlight after 800 ms; only
                    // the first match counts.
                    for (it in response.data?.list!!) {
                        if (it.id == replyCommentId) {
                            Handler().postDelayed({
                                scrollToComments(index)
                                adapter.highlight(index)
                            }, 800)
                            break
                        }
                        index++
                    }
                }

                // The empty view is hidden only when the list has at least one entry; null data
                // and an empty list both show "no comments".
                if (response.data != null && response.data?.list != null && response.data?.list!!.isNotEmpty()) {
                    view?.findViewById<View>(R.id.no_comment_view)?.visibility = View.GONE
                } else {
                    view?.findViewById<View>(R.id.no_comment_view)?.visibility = View.VISIBLE
                    view?.findViewById<View>(R.id.no_comment_view)?.findViewById<TextView>(R.id.nothing_message)?.setText(R.string.no_comments)
                }
            }
        }, object : RemoteCallbacks.ErrorCallback {
            override fun onError(error: AuthorError) {
                if (isDestroyed) {
                    return
                }
                loadingComments = false

                view?.findViewById<View>(R.id.no_comment_view)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.no_comment_view)?.findViewById<TextView>(R.id.nothing_message)?.setText(R.string.tap_to_retry)
                // The empty view becomes a retry button that runs the same load again.
                view?.findViewById<View>(R.id.no_comment_view)?.setOnClickListener {
                    loadComments(item)
                }
            }
        })
    }

    private fun toggleLike(view: View, comment: Comment) {
        // Without a user, login is requested with a runnable that repeats this call.
        if (getUser() == null) {
            requestLogin(Runnable {
                toggleLike(view, comment)
            }, loginRequestCode)
            return
        }

        // The store's flag for this comment id marks it as liked, so the tap flips it.
        val like = !newsStore.hasComment(comment.id)

        if (comment.stats == null) {
            comment.stats = States()
        }

        // The count and stored flag change before the request. Both callbacks are empty, so these
        // local changes stand whatever the server answers.
        if (like) {
            comment.stats!!.likeCount++
        } else {
            comment.stats!!.likeCount--
        }

        newsStore.setComment(comment.id, like)
        adapter.notifyItemChanged(adapter.items.indexOf(comment))

        val requests = CommentRequests()
        requests.like(comment, getUser()!!, like, object : RemoteCallbacks.ResponseListener<BaseStringDataResponse> {
            override fun onResponse(response: BaseStringDataResponse) {
            }
        }, object : RemoteCallbacks.ErrorCallback {
            override fun onError(error: AuthorError) {
            }
        })
    }

    private fun prepareComment(comment: Comment, target: Comment?, parent: Comment?) {
        // Without a user, login is requested with a runnable that retries with the same arguments.
        if (getUser() == null) {
            requestLogin(Runnable {
                prepareComment(comment, target, parent)
            }, loginRequestCode)
            return
        }

        // Uses the detail's author when loaded, else the list item's. comment.author is true when
        // that id equals the current user's pgcId.
        val userId = if (newsDetail != null) newsDetail!!.getAuthor().getUserId() else newsItem!!.getAuthor().getUserId()
        log("PGC -> ${userId}, ${getUser()?.getUserId()}, ${getUser()?.pgcId}")
        comment.owner = getUser()
        comment.author = userId == getUser()?.pgcId
        // Strips the current reply prefix from the content, so this must run before
        // dismissCommentDialog clears replyTarget.
        comment.content = StringUtils.replaceText(comment.content, getReplyPrefix(), "", false)

        // submitComment runs 500 ms later and reads replyTarget again at that time.
        Handler().postDelayed({ submitComment(comment, parent) }, 500)
    }

    private fun submitComment(comment: Comment, parent: Comment?) {
        // In edit mode postComment passes editingComment itself, so this branch is taken.
        if (comment == editingComment) {
            val requests = CommentRequests()
            requests.amendComment(comment, object : RemoteCallbacks.ResponseListener<BaseStringDataResponse> {
                override fun onResponse(data: BaseStringDataResponse) {
                    // Every callback hides the posting progress; the dialog closes only on status
                    // 1.
                    hidePostingProgress()
                    if (data.status == 1) {
                        val i = adapter.items.indexOf(comment)
                        adapter.notifyItemChanged(i)
                        dismissCommentDialog()
                    }
                }
            }, object : RemoteCallbacks.ErrorCallback {
                override fun onError(e: AuthorError) {
                    hidePostingProgress()
                }
            })
        } else {
            val requests = CommentRequests()
            requests.submitComment(newsDetail ?: newsItem!!, comment, replyTarget, parent, comment == editingComment, object : RemoteCallbacks.ResponseListener<BaseStringDataResponse> {
                override fun onResponse(data: BaseStringDataResponse) {
                    hidePostingProgress()
                    // The comments are reopened after 240 ms whether or not the post succeeded.
                    Handler().postDelayed({ openComments() }, 240)

                    if (data.status == 1) {
                        view!!.findViewById<View>(R.id.no_comment_view).visibility = View.GONE
                        comment.createTime = System.currentTimeMillis()
                        // The response's data string becomes the new comment's id; rci holds the
                        // reply target's id, or "" for a top-level comment.
                        comment.id = data.data
                        comment.rci = replyTarget?.id ?: ""
                        // A top-level comment goes at the end of the list but above a trailing
                        // TYPE_MORE row. Example: 6 items with MORE last gives index 5, so the new
                        // comment sits just above MORE.
                        if (replyTarget == null && parent == null) {
                            var index = adapter.items.size
                            if (index > 0 && adapter.items[index - 1].type == Comment.TYPE_MORE) {
                                index--
                            }
                            adapter.add(index, comment)
                        } else {
                            // A reply to a reply attaches to the given parent; otherwise it
                            // attaches to replyTarget. It is added to both the replies list and
                            // the sub-items, then the target is expanded to show it.
                            val target = if (parent == null) replyTarget!! else parent
                            if (target.replies == null) {
                                target.replies = CommentData()
                            }
                            if (target.replies!!.list == null) {
                                target.replies!!.list = ArrayList()
                            }
                            target.replies!!.list!!.add(comment)
                            comment.parent = target
                            target.addSubItem(comment)
                            adapter.expand(adapter.items.indexOf(target))
                        }
                        dismissCommentDialog()
                        if (newsDetail != null) {
                            // A new comment adds exactly one to the count, which is then broadcast
                            // and rebound like in deleteComment.
                            newsDetail!!.comments++
                            EventBus.getDefault().post(NewsItemHolder(newsDetail!!))
                            bindItem(newsDetail!!)
                        }
                    } else {
                        Toast.makeText(context, R.string.comment_failed, Toast.LENGTH_LONG).show()
                    }
                }
            }, object : RemoteCallbacks.ErrorCallback {
                override fun onError(e: AuthorError) {
                    hidePostingProgress()
                    Toast.makeText(context, R.string.comment_failed, Toast.LENGTH_LONG).show()
                }
            })
        }
    }

    override fun bindItem(news: NewsItem?) {
        log("refreshBottomBar: ${news!!.javaClass.simpleName}")
        // The title reads as the comment label followed by the count in parentheses.
        view?.findViewById<TextView>(R.id.comment_title_tv)?.text = getString(R.string.comment) + "(${news.comments})"
        super.bindItem(news)
    }

    private fun getReplyPrefix(): String {
        return if (replyTarget == null) {
            ""
        } else {
            "@${replyTarget!!.owner?.getUserName()} "
        }
    }

    override fun readCommentDraft(commentView: View): String {
        var comment = super.readCommentDraft(commentView)
        if (replyTarget != null) {
            val replyBar = commentView.findViewById<View>(R.id.reply_bar)
            val replyLabel = commentView.findViewById<TextView>(R.id.comment_reply_bar_label)
            val closeButton = commentView.findViewById<View>(R.id.comment_reply_bar_close_btn)

            // Parent-level targets are shown inline as a text prefix put in front of the stored
            // draft. Deeper targets use the reply bar instead, whose close button drops the
            // target.
            if (replyTarget!!.level == Comment.LEVEL_PARENT) {
                replyBar?.visibility = View.GONE
                hasReplyPrefix = true
                val prefix = getReplyPrefix()
                comment = prefix + StringUtils.replacePrefix(this.commentText, prefix, "", false)
            } else {
                replyBar?.visibility = View.VISIBLE
                replyLabel.text = getString(R.string.reply_to, replyTarget!!.owner?.getUserName())
                closeButton?.setOnClickListener { v ->
                    replyBar?.visibility = View.GONE
                    replyTarget = null
                }
            }
        }
        return comment
    }

    override fun onCommentTextChanged(s: Editable, commentText: EditText) {
        log("afterTextChanged, repliee -> ${replyTarget?.let { if (it.owner == null) "nil" else it.owner } ?: "nil"}")
        // If an edit removes the reply prefix, the whole reply is dropped: target, flag and text
        // are cleared, and the base handler is skipped.
        if (replyTarget != null && hasReplyPrefix) {
            val prefix = getReplyPrefix()
            if (!StringUtils.startsWith(s.toString(), prefix, false)) {
                replyTarget = null
                hasReplyPrefix = false
                commentText.setText("")
                this.commentText = ""
                return
            }
        }
        super.onCommentTextChanged(s, commentText)
    }

    override fun postComment() {
        // Editing reuses the same instance so submitComment can tell it apart; the reply owner is
        // set only for new comments.
        val comment = editingComment ?: Comment()
        comment.content = this.commentText
        if (editingComment == null) {
            comment.reply = replyTarget?.owner
        }
        // No target gives a top-level comment. A parent-level target gets a direct reply. A deeper
        // target passes its parent, so the reply attaches under that parent.
        if (replyTarget == null) {
            prepareComment(comment, null, null)
        } else {
            // 添加评论
            if (replyTarget!!.level == Comment.LEVEL_PARENT) {
                prepareComment(comment, replyTarget, null)
            } else {
                // 跟踪评论
                prepareComment(comment, replyTarget, replyTarget!!.parent)
            }
        }
    }

    override fun dismissCommentDialog() {
        super.dismissCommentDialog()
        // Resets the reply and edit state after the base dismissal, so the next dialog starts as a
        // plain new comment.
        replyTarget = null
        editingComment = null
        hasReplyPrefix = false
    }

    companion object {
        /**
         * Argument key for the comment id that loadComments scrolls to and highlights.
         */
        const val EXTRA_COMMENT_ID = "extra.comment.id"

        /**
         * Value of the "go" argument that makes showDetail open the comments on its own.
         */
        const val GO_FLAG = 1
    }
}
