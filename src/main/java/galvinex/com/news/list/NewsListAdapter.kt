/*
 * Binds news feed rows to their views, choosing a layout by item type and showing or hiding parts
 * of a row by the item's display value. All binding goes through convert. It reads the payload
 * list to choose between a full bind, a partial update and a poll pager scroll, and it logs an
 * impression once per item through exposedItems. Like and collect actions call a provider or
 * notificationSettings, then call notifyItemChanged with the update payload so convert redraws the
 * row, and post an EventBus event that carries the fragment's size. Recommendation rows build
 * their author cards inline, and a row is removed once its last card is closed or followed. Every
 * data change also pushes the list into the shared NewsItemCache.
 */
package galvinex.com.news.list

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import galvinex.com.news.R
import galvinex.com.news.author.AbsAuthorAdapter
import galvinex.com.news.author.SuggestedAuthorsResponse
import galvinex.com.news.base.BaseResponse
import galvinex.com.news.detail.comments.AbstractUser
import galvinex.com.news.detail.comments.BaseCommentNewsDetailFragment
import galvinex.com.news.detail.impl.CommentNewsDetailFragment
import galvinex.com.news.detail.impl.polls.PollActionListener
import galvinex.com.news.detail.impl.polls.PollItemListener
import galvinex.com.news.detail.impl.polls.PollPagerAdapter
import galvinex.com.news.detail.impl.polls.PollShareListener
import galvinex.com.news.detail.impl.polls.PollViewBinder
import galvinex.com.news.detail.impl.polls.PollsViewHelper
import galvinex.com.news.entity.IAuthor
import galvinex.com.news.entity.INewsItem
import galvinex.com.news.entity.v2.NewsItem
import galvinex.com.news.provider.ActionCallback
import galvinex.com.news.provider.NewsListProviderFactory
import galvinex.com.news.provider.NewsService
import galvinex.com.news.view.WrapContentViewPager

import common.ShareUtils
import common.network.ImageLoader

import unnamed.Analytics
import unnamed.BaseItemAdapter
import unnamed.BaseViewHolder
import unnamed.CommentAuthorPosition
import unnamed.DisplayUtil
import unnamed.LoginConstants
import unnamed.NewsDetailLauncher
import unnamed.NewsItemIndex
import unnamed.NewsItemPosition
import unnamed.PostStatsReporter
import unnamed.RemoteCallbacks
import unnamed.SettingsStore
import unnamed.SizedItem
import unnamed.UserPreferences
import unnamed.ViewTypes

/**
 * fragment, newsService and items go to AbsAuthorAdapter, and listType is passed on unchanged to
 * every PollPagerAdapter and PollViewBinder this class creates.
 */
abstract class NewsListAdapter<T : INewsItem>(fragment: BaseNewsFragment<*>, newsService: NewsService?, items: MutableList<T>?, private val listType: Int) : AbsAuthorAdapter<T>(fragment, newsService, items), PollActionListener, ListItemVisibilityListener {
    /**
     * Set to true at the start of likeItem and back to false in finishLikeAnimation, which runs on
     * either a response or an error; it can be read from outside but is set only here.
     */
    var isLiking: Boolean = false
        private set

    private var showImages: Boolean = SettingsStore.getInstance().isAdEnabled

    /**
     * Items already bound once. convert logs an impression only when an item is first added here,
     * membership follows the items' equals and hashCode, and nothing in this class clears the set.
     */
    private val exposedItems: HashSet<INewsItem> = hashSetOf()

    private val pollHelpers: HashMap<String, PollsViewHelper> = hashMapOf()

    /**
     * Registers one layout per item type, with types 4 and 2 sharing the video layout. It then
     * gives the constructor's items to the shared NewsItemCache, creating and registering a cache
     * first if none is set.
     */
    init{
        addItemType(105, R.layout.item_news_feed_card)
        addItemType(101, R.layout.item_news_feed_norm)
        addItemType(4, R.layout.item_news_feed_video)
        addItemType(2, R.layout.item_news_feed_video)
        addItemType(1, R.layout.item_news_feed_image)
        addItemType(11, R.layout.layout_feed_recommends)
        addItemType(108, R.layout.item_news_feed_container)
        (NewsItemCache.getInstance() ?: NewsItemCache().also { NewsItemCache.setInstance(it) }).setItems(items)
    }
    /**
     * When the hosting fragment implements this marker, openComments tags items with the
     * author-page comment source instead of the home one.
     */
    interface AuthorPageMarker {

    }

    /**
     * Replaces the adapter data and passes the same list to the shared cache, creating the cache
     * if none is set.
     */
    override fun setNewData(items: MutableList<T>?) {
        super.setNewData(items)
        (NewsItemCache.getInstance() ?: NewsItemCache().also { NewsItemCache.setInstance(it) }).setItems(items)
    }

    /**
     * After the insert, the cache receives the whole mData list rather than only the inserted
     * items, so it always mirrors the full adapter data.
     */
    override fun addData(position: Int, items: MutableList<T>?) {
        super.addData(position, items)
        (NewsItemCache.getInstance() ?: NewsItemCache().also { NewsItemCache.setInstance(it) }).setItems(mData)
    }

    /**
     * Displays the URL in the view with the placeholder drawable, and does nothing when the
     * holder, the view or the URL is null.
     */
    fun loadImage(helper: BaseViewHolder?, imageResId: Int, image: String?) {
        fragment.context

        val iv = helper?.getView(imageResId) as ImageView?
        if (iv != null && image != null) {
            ImageLoader.getInstance().displayWithPlaceholder(image, iv, R.drawable.news_item_replace_photo)
        }
    }

    /**
     * Binds one row. An empty payload list means a full bind, and a non-empty list makes the first
     * payload choose a partial update. Rows of type 11 only get recommendation cards, poll rows of
     * type 108 get a pager or a single poll view, and every other row gets text, counts, icons
     * and, on a full bind, images and listeners.
     */
    override fun convert(helper: BaseViewHolder?, item: T?, payloads: MutableList<Any>?) {
        Analytics.log("tag", "fun convert()")
        if (helper == null || item == null) {
            return
        }
        val convertView = helper.convertView
        // The view tag holds the position as of this bind, and it goes stale if rows move without
        // a rebind.
        convertView.tag = helper.adapterPosition

        // Recommendation rows skip the base binding entirely. A payload bind leaves their existing
        // cards untouched, and only a full bind rebuilds them.
        if (item.type == 11) {
            if (payloads != null && payloads.size == 0) {
                loadRecommends(helper, item as NewsItem)
                helper.convertView
            }
            return
        }
        super.convert(helper, item, payloads)
        val isNews = item is NewsItem
        if (isNews) {
            // When follow is disabled, the follow group, the notification icon and the more button
            // are hidden.
            if ((item as NewsItem).disableFollow) {
                helper.setVisible(R.id.feed_account_follow_group, false)
                helper.setVisible(R.id.feed_account_notification_icon, false)
                helper.setVisible(R.id.feed_account_more_btn, false)
            }
            // The detail line is hidden whenever the display text is empty.
            val feedAccountMessage: String = item.getDisplayTestString(mContext)
            helper.setVisible(R.id.feed_account_detail, feedAccountMessage.isNotEmpty())
            helper.setText(R.id.feed_account_detail, feedAccountMessage)

            var pinnedDrawable: BitmapDrawable? = null
            // Display 3 puts the verified icon right of the author name and displays 4 to 6 put
            // the pinned icon there. Any other value passes null, which clears an icon left over
            // from a recycled view.
            when (item.display) {
                3 -> pinnedDrawable = BitmapDrawable(mContext.resources, BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_verified))
                4, 5, 6 -> pinnedDrawable = BitmapDrawable(mContext.resources, BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_pinned))
            }
            Analytics.log(BaseItemAdapter.TAG, "pinned drawable: " + if (pinnedDrawable == null) "null" else pinnedDrawable.toString())
            val feedAccountName = helper.getView(R.id.feed_account_name) as TextView?
            feedAccountName?.setCompoundDrawablesWithIntrinsicBounds(null, null, pinnedDrawable, null)
            feedAccountName?.compoundDrawablePadding = DisplayUtil.dpToPx(mContext, 3f).toInt()

            // Display 5 hides the header, footer and content, and display 7 shows only the
            // content. Display 6 shows the header and content and turns the follow button into a
            // share of the item's shareUrl. Every other value shows all three parts.
            if (item.display == 5) {
                helper.setVisible(R.id.feed_account_layout, false)
                helper.setVisible(R.id.feed_bottom_layout, false)
                helper.setVisible(R.id.feed_item_content, false)
            } else if (item.display == 7) {
                helper.setVisible(R.id.feed_account_layout, false)
                helper.setVisible(R.id.feed_bottom_layout, false)
                helper.setVisible(R.id.feed_item_content, true)
            } else if (item.display == 6) {
                helper.setVisible(R.id.feed_account_layout, true)
                helper.setVisible(R.id.feed_bottom_layout, false)
                helper.setVisible(R.id.feed_item_content, true)
                helper.setText(R.id.feed_account_follow_label, R.string.share)
                helper.setOnClickListener(R.id.feed_account_follow_btn, View.OnClickListener {
                    ShareUtils.shareText(
                            mContext, (item as NewsItem).shareUrl)
                })
            } else {
                helper.setVisible(R.id.feed_account_layout, true)
                helper.setVisible(R.id.feed_bottom_layout, true)
                helper.setVisible(R.id.feed_item_content, true)
            }

        }
        // setAll: bind images and listeners; isUpdate: the payload asks for a plain update
        var setAll = true
        val isUpdate: Boolean
        if (payloads != null && payloads.size == 0) {
            isUpdate = false
        } else {
            // On a payload bind, setAll stays true only when subType is 5 and the first payload is
            // PAYLOAD_SUBTYPE. Payloads are compared by toString, so the Int 2 and the string "2"
            // both match.
            if (item.subType != 5 || PAYLOAD_SUBTYPE.toString() != payloads!![0].toString()) {
                setAll = false
            }
            // Example: payloads [1] on an item whose subType is not 5 gives isUpdate true and
            // setAll false, so the row refreshes its text and icons but keeps its earlier images
            // and listeners.
            isUpdate = PAYLOAD_UPDATE.toString() == payloads!![0].toString()
        }
        // In type 108 rows that have polls, related polls get a swipeable pager and a lone poll
        // gets the inflated poll content view, both inside poll_view_contanier.
        if (item.itemType == 108) {
            if (isNews) {
                val newsItem = item as NewsItem
                if (newsItem.polls != null) {
                    // The layout must contain this container, because the cast to a non-null
                    // LinearLayout throws when the view is missing.
                    val contentLayout = helper.getView(R.id.poll_view_contanier) as LinearLayout
                    var child: View? = null
                    if (contentLayout.childCount > 0) {
                        child = contentLayout.getChildAt(0)
                    }
                    // Before the pager binds, each related poll's author takes the row author's
                    // followed flag.
                    if (newsItem.relatedPolls.size > 0) {
                        for (poll in newsItem.relatedPolls) {
                            poll.getAuthor().followed = item.getAuthor().followed
                        }
                        val m: WrapContentViewPager
                        // Reuses the existing pager. One left from another item gets a new adapter;
                        // otherwise only its current page is refreshed: state 0 on a full bind, 2
                        // otherwise.
                        if (child is WrapContentViewPager) {
                            m = child
                            if (m.tag !== newsItem) {
                                m.setAdapter(PollPagerAdapter(newsItem, mContext, notificationSettings, LIST_TAG, listType, this, fragment as? PollShareListener, fragment as? PollItemListener))
                                m.tag = newsItem
                            } else if (m.getAdapter() is PollPagerAdapter) {
                                val state = if (setAll) 0 else 2
                                (m.getAdapter() as PollPagerAdapter).refreshItem(m.getCurrentItem(), state)
                            }
                        } else {
                            contentLayout.removeAllViews()
                            m = WrapContentViewPager(mContext)
                            val lp = ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            contentLayout.addView(m, lp)
                            m.setAdapter(PollPagerAdapter(newsItem, mContext, notificationSettings, LIST_TAG, listType, this, fragment as? PollShareListener, fragment as? PollItemListener))
                            m.tag = newsItem
                        }
                        Analytics.log("absnewsAdapter", "\u8bbe\u7f6eviewpager adabper")
                        // A scroll payload refreshes the pager adapter and, if the current page
                        // index is below the related poll count, advances one page after 1200 ms.
                        // For example, page 0 with 2 polls schedules a move to page 1.
                        if (payloads!!.size != 0 && payloads[0].toString() == PAYLOAD_SCROLL.toString()) {
                            m.getAdapter().notifyDataSetChanged()
                            val currentPos = m.getCurrentItem()
                            if (currentPos < newsItem.relatedPolls.size) {
                                // The runnable holds the pager itself rather than the row, so it
                                // still runs if the row is rebound before the delay ends.
                                Handler().postDelayed(ScrollPagerRunnable(m, currentPos), 1200)
                            }
                        }
                    } else {
                        Analytics.log("absNewsAdapter ", "id: " + if(child != null) child.id.toString() else null)
                        // The current child is reused only when its id is the poll content id;
                        // otherwise the container is cleared and a fresh poll view is inflated.
                        if (child == null || child.id != R.id.news_poll_content) {
                            contentLayout.removeAllViews()
                            val pollX = LayoutInflater.from(mContext).inflate(R.layout.layout_news_poll_content, null)
                            contentLayout.addView(pollX)
                            child = pollX
                        }
                        // The binder gets mode 2 only when the first payload is PAYLOAD_UPDATE,
                        // and mode 0 otherwise, including on full binds.
                        val type = if (isUpdate) 2 else 0
                        PollViewBinder.binder.bind(child!!, newsItem, notificationSettings, this, fragment as? PollShareListener, fragment as? PollItemListener, LIST_TAG, listType, type)
                    }
                    helper.addOnClickListener(R.id.poll_view_contanier)
                }
            }
        } else {
            // Title, counts and the like and collect icons are set on every bind, payload ones
            // included, so an update payload alone is enough to refresh like and collect state.
            helper.setText(R.id.feed_item_content, item.title)
            if (isNews) {
                helper.setText(R.id.feed_like_count, (item as NewsItem).likes.toString() + "")
                helper.setText(R.id.feed_comment_count, (item as NewsItem).comments.toString() + "")
                helper.setText(R.id.feed_share_count, (item as NewsItem).shares.toString() + "")
            }
            helper.setImageResource(R.id.feed_collect_icon, if (notificationSettings.isCollected(item))
                R.drawable.ic_news_collected
            else
                R.drawable.ic_news_collect)
            helper.setImageResource(R.id.feed_like_icon, if (notificationSettings.isPostLiked(item.newsId))
                R.drawable.ic_news_liked
            else
                R.drawable.ic_news_like)

            // Payload binds stop here unless setAll stayed true, so the images and listeners from
            // the last full bind stay in place.
            if (!setAll) return

            // Types 1, 2, 4, 102 and 104 load headImg into feed_item_image. Type 105 sets the
            // image URL and wires the close button, and type 101 only sets the title again.
            when (item.itemType) {
                105 -> {
                    helper.setImageUrl(R.id.feed_item_image, item.headImg, R.drawable.news_item_replace_photo)
                    // The close button reports the item to the provider, if there is one, and
                    // passes helper.adapterPosition as read at click time.
                    helper.setOnClickListener(R.id.btn_close, View.OnClickListener {
                        provider?.notInterest(item)
                        removeItem(helper.adapterPosition)
                    })
                }
                104 -> loadImage(helper, R.id.feed_item_image, item.headImg)
                101 -> helper.setText(R.id.feed_item_content, item.title)
                1 -> loadImage(helper, R.id.feed_item_image, item.headImg)
                4 -> {
                    Analytics.log(BaseItemAdapter.TAG, "video cover:" + item.headImg)
                    loadImage(helper, R.id.feed_item_image, item.headImg)
                }
                2 -> {
                    Analytics.log(BaseItemAdapter.TAG, "video cover:" + item.headImg)
                    loadImage(helper, R.id.feed_item_image, item.headImg)
                }
                102 -> loadImage(helper, R.id.feed_item_image, item.headImg)
            }
            // Listeners read helper.adapterPosition when clicked, not when bound.
            helper.setOnClickListener(R.id.feed_comment_group, View.OnClickListener { openComments(item) })

            helper.setOnClickListener(R.id.feed_like_group, object : View.OnClickListener {
                override fun onClick(v: View) {
                    likeItem(helper.adapterPosition, helper.itemView, item)
                }
            })

            helper.setOnClickListener(R.id.feed_collect_icon, { favouriteItem(helper.adapterPosition, item) })

            // Share clicks are registered as a child click on the holder instead of being handled
            // in this adapter.
            helper.addOnClickListener(R.id.feed_share_group)
        }
        // Only the first bind of an item that reaches this point logs an impression, and only
        // NewsItems are logged. Type 11 rows and non-poll payload binds that returned early never
        // reach it.
        if (!exposedItems.contains(item)) {
            exposedItems.add(item)
            if (isNews) {
                PostStatsReporter().logImpression(item as NewsItem)
            }
        }
    }

    /**
     * Before launching, the NewsItem's source is set from the kind of fragment hosting the list.
     * Type 2 news items open the comment detail fragment, and everything else opens the generic
     * detail with GO_FLAG.
     */
    open fun openComments(item: T) {
        val isNews = item is NewsItem
        if (isNews) {
            (item as NewsItem).source = if (fragment is AuthorPageMarker) "author_page_comment" else "home_comment"
        }
        if (item.type == 2 && isNews) {
            CommentNewsDetailFragment.launch(mContext, item as NewsItem)
        } else {
            NewsDetailLauncher.openNewsDetail(fragment.context, item, BaseCommentNewsDetailFragment.GO_FLAG)
        }
    }

    open fun onDetach() {

    }

    /**
     * Clears the container and rebuilds one card per author in news.authors, so a full rebind
     * reflects authors already removed by close or follow.
     */
    private fun loadRecommends(helper: BaseViewHolder, news: NewsItem) {
        val container = helper.getView(R.id.recommends_container) as ViewGroup?
        container?.removeAllViews()
        showRecommendCards(news, helper, news.authors, container)
    }

    /**
     * Appends cards without clearing the container, which lets loadRecommendsFor add fetched
     * authors after the cards still showing. Each card links its avatar to the author page and
     * wires follow and close. With a null container, cards are inflated and wired but never
     * attached.
     */
    private fun showRecommendCards(news: NewsItem, helper: BaseViewHolder, authors: List<AbstractUser>, container: ViewGroup?) {
        val context = fragment.context
        for (author in authors) {
            val childView = LayoutInflater.from(context).inflate(R.layout.layout_item_recommend, container, false)
            val nameView: TextView = childView.findViewById(R.id.recommend_user_name)
            nameView.text = author.getUserName()
            val followView: TextView = childView.findViewById(R.id.recommend_followers)
            // Example: 12 followers shows as the count, a space and the localized word, "12
            // followers".
            followView.text = author.followers.toString() + " " + context.getString(R.string.followers)
            val profileView = childView.findViewById<ImageView>(R.id.recommend_user_profile)
            profileView.setOnClickListener(AvatarClickListener(context, author))
            ImageLoader.getInstance().displayNoCache(author.picture, profileView, R.drawable.user_avatar_holder)
            val followBtn = childView.findViewById<View>(R.id.recommend_follower_btn)
            followBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // With no signed-in user, login is launched and the follow is handed to
                    // setPendingAction instead, so the card stays unchanged for now.
                    if (UserPreferences(context).user == null) {
                        LoginConstants.LAUNCHER.launch(context, LoginConstants.LAUNCHER.code2)
                        setPendingAction(Runnable { followRecommend(view, childView, helper, author, news, container) })
                    } else {
                        followRecommend(view, childView, helper, author, news, container)
                    }
                }
            })
            val closeBtn = childView.findViewById<View>(R.id.recommend_close_btn)
            closeBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Removes the author from the data and the view. A row whose last card is
                    // closed is removed; otherwise more suggestions are fetched.
                    news.authors.remove(author)
                    container?.removeView(childView)
                    if (provider != null) {
                        provider!!.notInterest(author)
                    }
                    // With a null container the comparison gives null rather than 0, so the else
                    // branch runs and fetches more suggestions.
                    if (container?.childCount == 0) {
                        val position = helper.adapterPosition
                        Analytics.log("AbsNewsAdapter", "remove $position")
                        removeItem(position)
                    } else {
                        loadRecommendsFor(news, helper, container)
                    }
                }
            })
            container?.addView(childView)
        }
    }

    /**
     * The row's position is read when the callback arrives. The button stays disabled and the progress
     * visible until the callback arrives.
     */
    private fun followRecommend(view: View, childView: View, helper: BaseViewHolder, author: AbstractUser, news: NewsItem, container: ViewGroup?) {
        val context = fragment.context
        val progress: View = childView.findViewById(R.id.recommend_follow_progress)
        view.isEnabled = false
        progress.visibility = View.VISIBLE
        if (provider != null) {
            provider!!.follow(author.getUserId(), object : ActionCallback {
                override fun onResult(success: Boolean, message: String?) {
                    view.isEnabled = true
                    progress.visibility = View.GONE
                    if (success) {
                        // A successful follow removes the card the same way a close does, but
                        // sends no notInterest, and the author is marked followed first.
                        author.followed = true
                        news.authors.remove(author)
                        container?.removeView(childView)
                        if (container?.childCount == 0) {
                            removeItem(helper.adapterPosition)
                        } else {
                            loadRecommendsFor(news, helper, container)
                        }
                        // Posts the followed author with the fragment's size when it is a
                        // SizedItem, otherwise ViewTypes.TYPE_ZERO.
                        org.greenrobot.eventbus.EventBus.getDefault().post(CommentAuthorPosition(author, if (fragment is SizedItem) (fragment as SizedItem).size else ViewTypes.TYPE_ZERO))
                    } else {
                        // Shows the server message, or the generic error string when the message
                        // is null.
                        Toast.makeText(context, message ?: context.getString(R.string.error), Toast.LENGTH_LONG).show()
                    }
                }
            })
        }
    }

    /**
     * Pages with the fragment's listState, or a new PagingState when the fragment is not a
     * BaseNewsFragment or has none. Fetched authors are appended to news.authors and shown as
     * extra cards. Errors go to EmptyLoadCallback, and nothing is requested when there is no
     * provider.
     */
    private fun loadRecommendsFor(news: NewsItem, helper: BaseViewHolder, container: ViewGroup?) {
        val pagingState = (fragment as? BaseNewsFragment<*>)?.listState ?: PagingState()
        if (provider != null) {
            provider!!.getSuggested(pagingState, object : RemoteCallbacks.ResponseListener<SuggestedAuthorsResponse> {
                override fun onResponse(response: SuggestedAuthorsResponse?) {
                    val list = response!!.data?.authors
                    if (list != null) {
                        news.authors.addAll(list)
                        showRecommendCards(news, helper, list, container)
                    }
                }
            }, EmptyLoadCallback)
        }
    }

    /**
     * After the base handling, every row by this author is marked followed and redrawn with the
     * update payload.
     */
    override fun onFollowSuccess(position: Int, user: AbstractUser) {
        super.onFollowSuccess(position, user)
        updateAuthorFollowState(user as IAuthor, true)
    }

    /**
     * Same as a follow, but every matching row is marked not followed.
     */
    override fun onUnfollowSuccess(user: AbstractUser) {
        super.onUnfollowSuccess(user)
        updateAuthorFollowState(user as IAuthor, false)
    }

    /**
     * index counts every row, including those with no author, so it stays equal to the row's
     * position in data. Every matching row is updated, not just the first.
     */
    private fun updateAuthorFollowState(user: IAuthor, isFollowed: Boolean) {
        if (data != null) {
            var index = 0
            for (item in data) {
                if (item.author?.getUserId() == user.author.getUserId()) {
                    item.author.followed = isFollowed
                    notifyItemChanged(index, PAYLOAD_UPDATE)
                }
                index++
            }
        }
    }

    /**
     * Stores the collect state locally with the current time and sends the value returned by
     * collect to a fresh provider under LIST_TAG. It then redraws the row with the update payload
     * so the collect icon changes, and posts the item with the fragment's size.
     */
    private fun favouriteItem(position: Int, item: T) {
        val collect = notificationSettings.collect(item, false, System.currentTimeMillis())
        NewsListProviderFactory.createProvider().favourite(item.newsId, collect, LIST_TAG)
        notifyItemChanged(position, PAYLOAD_UPDATE)
        org.greenrobot.eventbus.EventBus.getDefault().post(NewsItemPosition(item, if (fragment is SizedItem) (fragment as SizedItem).size else ViewTypes.TYPE_ZERO))
    }

    /**
     * The direction is read before the request: like is true when the item is not yet liked. The
     * button is disabled and the progress shown at once, and the request goes out 500 ms later.
     * The given view must contain the like group, icon and progress ids, since each is assigned to
     * a non-null View. Example: an unliked item with 10 likes sends like=true, and status 1 makes
     * it 11 and marks it liked.
     */
    open fun likeItem(position: Int, view: View, item: T) {
        isLiking = true
        val context = fragment.context
        val likeGroup: View = view.findViewById(R.id.feed_like_group)
        val icon: View = view.findViewById(R.id.feed_like_icon)
        val progress: View = view.findViewById(R.id.feed_like_progress)
        val like = isItemNotLiked(item)
        likeGroup.isEnabled = false
        icon.visibility = View.GONE
        progress.visibility = View.VISIBLE
        Handler().postDelayed(Runnable {
            if (provider != null) {
                provider!!.like(item, like, listTag, object : RemoteCallbacks.ResponseListener<BaseResponse> {
                    override fun onResponse(response: BaseResponse?) {
                        finishLikeAnimation(likeGroup, progress, icon)
                        // Only status 1 counts as success; any other status, or a null response,
                        // shows the response message as a toast.
                        if (response != null && response.status == 1) {
                            if (item is NewsItem) {
                                (item as NewsItem).likes = (item as NewsItem).likes + if (!like) -1 else 1
                            }
                            notificationSettings.setPostLiked(item.newsId, like)
                            // Uses the position captured when the like started, not one read again
                            // after the delay and the request.
                            notifyItemChanged(position, payloadUpdate)
                            org.greenrobot.eventbus.EventBus.getDefault().post(NewsItemIndex(item, if (fragment is SizedItem) (fragment as SizedItem).size else ViewTypes.TYPE_ZERO))
                        } else {
                            Toast.makeText(context, response?.msg, Toast.LENGTH_LONG).show()
                        }
                    }
                }, RemoteCallbacks.ErrorCallback {
                    finishLikeAnimation(likeGroup, progress, icon)
                    Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show()
                })
            }
        }, 500)
    }

    /**
     * The default direction is true when notificationSettings has no liked mark for the post id.
     */
    open fun isItemNotLiked(item: T): Boolean {
        return !notificationSettings.isPostLiked(item.newsId)
    }

    private fun finishLikeAnimation(likeGroup: View, progress: View, icon: View) {
        isLiking = false
        likeGroup.isEnabled = true
        icon.visibility = View.VISIBLE
        progress.visibility = View.GONE
    }

    /**
     * Poll callbacks arrive as NewsItem, and the cast to T is unchecked at runtime because of
     * erasure.
     */
    override fun onComment(view: View, item: NewsItem?) {
        if (item != null) {
            openComments(item as T)
        }
    }

    /**
     * Looks up the row through indexOfItem, so a poll inside a type 108 row maps to that row's
     * position; items that match no row are ignored.
     */
    override fun onLike(view: View, item: NewsItem?) {
        if (item != null) {
            val index = indexOfItem(item as T)
            if (index >= 0) {
                likeItem(index, view, item)
            }
        }
    }

    override fun onCollect(view: View, item: NewsItem?) {
        if (item != null) {
            val index = indexOfItem(item as T)
            if (index >= 0) {
                favouriteItem(index, item)
            }
        }
    }

    /**
     * Looks first for the item itself by equals. Failing that, it returns the index of the first
     * type 108 NewsItem whose relatedPolls contains the item, and otherwise -1. Example: a poll
     * found only in the relatedPolls of the row at index 4 gives 4.
     */
    private fun indexOfItem(item: T): Int {
        var index = data.indexOf(item)
        if (index != -1) {
            return index
        }
        for (raw in data) {
            if (raw is NewsItem && raw.itemType == 108) {
                if (raw.relatedPolls.contains(item as NewsItem)) {
                    val i = data.indexOf(raw)
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Payload codes are passed to notifyItemChanged and compared in convert by toString. LIST_TAG
     * labels provider and poll calls from this list, and PAYLOAD_AUTHOR is only exposed through
     * authorType.
     */
    companion object {
        private val PAYLOAD_UPDATE = 1
        private val PAYLOAD_SUBTYPE = 2
        private val PAYLOAD_SCROLL = 3
        private val PAYLOAD_AUTHOR = 4
        private val LIST_TAG = "home_list"

        val payloadUpdate: Int
            get() = PAYLOAD_UPDATE

        val payloadSubtype: Int
            get() = PAYLOAD_SUBTYPE

        val authorType: Int
            get() = PAYLOAD_AUTHOR

        val listTag: String
            get() = LIST_TAG
    }
}
