/*
 * Extends the ad-supported news feed adapter with extra card kinds: dismissible dialog cards, a
 * go-premium banner, doa posts (type 107) and daily verse cards (type 106). The constructor
 * registers a layout for each extra type and loads two typefaces from assets. convert sends items
 * whose type field is in 50..60 to dialog binding; all others get superclass binding plus doa or
 * verse extras. Liking a doa post (subType 3) must pass a DuaTimeStore rate limit before the
 * superclass like runs, and hosts may call setRightGroupVisible to hide the right-side group on
 * doa cards.
 */
package galvinex.com.mplus.news

import android.graphics.Typeface
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.galvinex.solat.Analytics
import com.galvinex.solat.storage.GeneralStorage
import galvinex.com.mplus.R
import galvinex.com.mplus.billing.BillingDialog
import galvinex.com.mplus.billing.DoneListener
import galvinex.com.mplus.news.home.BaseNewsHomeFragment
import galvinex.com.news.detail.comments.AbstractUser
import galvinex.com.news.detail.impl.community.DuaTimeStore
import galvinex.com.news.detail.impl.community.ReportPostFragment
import galvinex.com.news.entity.v2.NewsItem
import galvinex.com.news.list.BaseAdNewsAdapter
import galvinex.com.news.provider.NewsService
import unnamed.BaseViewHolder

abstract class FeedNewsAdapter(
    fragment: BaseNewsHomeFragment,
    provider: NewsService,
    size: Int
) : BaseAdNewsAdapter<NewsItem>(
    fragment, provider, ArrayList(), size
) {
    /**
     * All three ids fall inside the 50..60 range that isDialogItemType checks, so such items take
     * the dialog branch of convert.
     */
    companion object {
        val TYPE_DIALOG_PRIMARY = 51
        val TYPE_DIALOG_SECONDARY = 52
        val TYPE_GO_PREMIUM = 53
    }

    private val arabicTypeface: Typeface
    private val latinTypeface: Typeface
    /**
     * Read on every doa bind; the setter does not refresh rows, so only cards bound afterwards
     * pick up a change.
     */
    private var rightGroupVisible = true

    /**
     * Holds the overall last doa time and the last doa time per post id that likeItem compares
     * against.
     */
    private val doaLimiter: DuaTimeStore =
        DuaTimeStore(fragment.context)

    init {
        // Both typefaces are created once per adapter here, not on each bind.
        arabicTypeface = Typeface.createFromAsset(fragment.context.assets, "arabic.ttf")
        latinTypeface = Typeface.createFromAsset(
            fragment.context.assets,
            "fonts/BebasNeue-Regular.otf"
        )
        // Both dialog types share one layout; only the id differs.
        addItemType(TYPE_DIALOG_PRIMARY, R.layout.layout_feed_dialog)
        addItemType(TYPE_DIALOG_SECONDARY, R.layout.layout_feed_dialog)
        addItemType(TYPE_GO_PREMIUM, R.layout.layout_feed_go_premium)
        // These ids match the itemType tests for doa and verse cards in convert.
        addItemType(107, R.layout.item_news_feed_doa)
        addItemType(106, R.layout.item_news_feed_daily_verse)
    }

    fun setRightGroupVisible(visible: Boolean) {
        rightGroupVisible = visible
    }

    override fun convert(holder: BaseViewHolder?, item: NewsItem?, payloads: MutableList<Any>?) {
        // Routing reads item.type, while the doa and verse branches below test item.itemType.
        if (isDialogItemType(item)) {
            if (item is DialogItem) {
                holder?.setImageResource(R.id.ic_dialog, item.code)
                holder?.setText(R.id.text_dialog, item.titleRes)
                holder?.setText(R.id.content_dialog, item.messageRes)
                val iconRes = item.iconRes
                // A null iconRes hides the positive button; otherwise the button shows that text,
                // and a click runs positiveAction if set and then removes the card.
                if (iconRes != null) {
                    holder?.setVisible(R.id.btn_dialog_positive, true)
                    holder?.setText(R.id.btn_dialog_positive, iconRes)
                    holder?.setOnClickListener(R.id.btn_dialog_positive) {
                        if (item.positiveAction != null) {
                            item.positiveAction!!.run()
                        }
                        // adapterPosition is read at click time, so the right row is removed even
                        // after earlier rows have shifted.
                        removeItem(holder.adapterPosition)
                    }
                } else {
                    holder?.setVisible(R.id.btn_dialog_positive, false)
                }

                val negativeIconRes = item.negativeIconRes
                if (negativeIconRes != null) {
                    holder?.setVisible(R.id.btn_dialog_negative, true)
                    holder?.setText(R.id.btn_dialog_negative, negativeIconRes)
                    holder?.setOnClickListener(R.id.btn_dialog_negative) {
                        if (item.negativeAction != null) {
                            item.negativeAction!!.run()
                        }
                        removeItem(holder.adapterPosition)
                    }
                } else {
                    holder?.setVisible(R.id.btn_dialog_negative, false)
                }

                // Close removes the card before running neutralAction, the reverse of the positive
                // and negative buttons.
                holder?.setOnClickListener(R.id.btn_dialog_close) {
                    removeItem(holder.adapterPosition)
                    if (item.neutralAction != null) {
                        item.neutralAction!!.run()
                    }
                }
            } else if (item is GoPremiumItem) {
                // All header text is fixed from resources; only the image comes from the item.
                holder?.setText(R.id.feed_item_content, R.string.go_premium_banner_title)
                holder?.setText(R.id.feed_account_name, R.string.app_name)
                holder?.setText(R.id.feed_account_detail, R.string.just_now)
                holder?.setText(R.id.feed_account_follow_label, R.string.go_premium)
                holder?.setImageResource(R.id.feed_account_icon, R.drawable.ic_launch)
                holder?.setImageUrl(R.id.feed_item_image, item.headImg)
                holder?.setOnClickListener(R.id.feed_account_dismiss_btn) {
                    // Dismissal is reported as "close" and drops the card from the list.
                    Analytics.reportWithValue(mContext, "GoPremiumPost", "close")
                    removeItem(holder.adapterPosition)
                }

                // One listener serves both the follow button and the image; its done callback is
                // empty, so the card stays in the list after the billing dialog.
                val view: View.OnClickListener = View.OnClickListener {
                    Analytics.reportWithValue(mContext, "GoPremiumPost", "click")

                    BillingDialog().show(
                        fragment.activity,
                        object : DoneListener {
                            override fun onDone() {
                            }
                        }
                    )
                }

                holder?.setOnClickListener(R.id.feed_account_follow_btn, view)
                holder?.setOnClickListener(R.id.feed_item_image, view)
            }
        } else {
            // The superclass binds the standard fields first, and the doa and verse branches then
            // overwrite parts of them.
            super.convert(holder, item, payloads)
            if (item != null && item.itemType == 107) {
                // The icon reflects whether notificationSettings records this newsId as liked.
                holder?.setImageResource(
                    R.id.feed_like_icon,
                    if (notificationSettings.isPostLiked(item.newsId)) R.drawable.ic_doa_made else R.drawable.ic_make_doa
                )
                holder?.setText(R.id.feed_item_content, item.brief as CharSequence?)
                // An empty but non-null ugcId hides the ugc block and turns the follow button into
                // a Report button that opens ReportPostFragment for item.id. A null or non-empty
                // ugcId shows the ugc name and picture instead, with user_avatar_holder as the
                // placeholder.
                if (item.ugcId != null && item.ugcId.isEmpty()) {
                    holder?.setVisible(R.id.ugcLayout, false)
                    holder?.setBackgroundRes(
                        R.id.feed_account_follow_label,
                        R.drawable.button_theme_outline_gray
                    )
                    holder?.setText(R.id.feed_account_follow_label, R.string.report)
                    holder?.setVisible(R.id.feed_account_dismiss_btn, false)
                    holder?.setVisible(R.id.feed_account_follow_group, true)
                    holder?.setOnClickListener(R.id.feed_account_follow_btn) {
                        val context = mContext
                        ReportPostFragment.start(context, item.id)
                    }
                } else {
                    holder?.setVisible(R.id.ugcLayout, true)
                    holder?.setText(R.id.ugcName, item.ugc as CharSequence?)
                    holder?.setImageUrl(R.id.ugcProfile, item.ugcPicture, R.drawable.user_avatar_holder)
                }
                holder?.setVisible(R.id.right_group, rightGroupVisible)
            } else if (item != null && item.itemType == 106 && item.dailyVerse != null) {
                val dailyVerse = item.dailyVerse
                val textView = holder?.getView(R.id.feed_item_quran_text) as TextView?
                val textView2 = holder?.getView(R.id.feed_item_quran_title) as TextView?
                if (dailyVerse.trans == null) {
                    textView?.typeface = arabicTypeface
                    textView2?.typeface = arabicTypeface
                    holder?.setText(R.id.feed_item_quran_text, dailyVerse.arabic as CharSequence?)
                } else {
                    textView?.typeface = latinTypeface
                    textView2?.typeface = latinTypeface
                    holder?.setText(
                        R.id.feed_item_quran_text,
                        dailyVerse.trans.toUpperCase() as CharSequence
                    )
                }
                holder?.setText(R.id.feed_item_quran_title, item.title as CharSequence?)
                loadImage(holder, R.id.feed_item_image, item.headImg)
            }
        }
    }

    override fun likeItem(position: Int, view: View, item: NewsItem) {
        // Doa posts are rate limited. For example, with this post's last doa at 0, lastDoaTime at
        // 1,000,000 and now at 1,003,000, the per-post gap passes 300,000 but the overall gap of
        // 3,000 is not above 5,000, so the 5-second toast shows. Both comparisons are strict, so a
        // gap of exactly 300,000 still fails.
        if (item.subType == 3) {
            val currentTimeMillis = System.currentTimeMillis()
            val id = item.id
            // A post can get a doa once every 5 minutes, and doas are at least 5 seconds apart
            if (currentTimeMillis - doaLimiter.getLastDoaTimeFor(id)
                > DateUtils.MINUTE_IN_MILLIS * 5
            ) {
                if (currentTimeMillis - doaLimiter.lastDoaTime
                    > DateUtils.SECOND_IN_MILLIS * 5
                ) {
                    // The time is stored before the superclass like runs, so it is recorded
                    // whatever that call does.
                    doaLimiter.setLastDoaTimeFor(id, currentTimeMillis)
                    super.likeItem(position, view, item)
                } else {
                    Toast.makeText(mContext,
                        R.string.make_doa_in_5_seconds, Toast.LENGTH_LONG).show()
                }
            } else {
                Toast.makeText(mContext,
                    R.string.make_doa_in_5_minutes, Toast.LENGTH_LONG).show()
            }
        } else {
            super.likeItem(position, view, item)
        }
    }

    override fun isItemNotLiked(item: NewsItem): Boolean {
        // Doa posts always report not liked, whatever the superclass state; other items defer to
        // it.
        return if (item.subType == 3) {
            true
        } else super.isItemNotLiked(item)
    }

    // Dialog-style cards (dialogs, go premium) use types 50..60
    private fun isDialogItemType(item: NewsItem?): Boolean {
        // A null item yields 0, which is outside the range, so it takes the non-dialog path.
        val itemType = item?.type ?: 0
        return itemType in 50..60
    }

    override fun onFollowSuccess(position: Int, author: AbstractUser) {
        super.onFollowSuccess(position, author)
        // The spotlight shows only when hosted by NewsHomeFragment and GeneralStorage reports
        // "guide_unfollow" as first time.
        if (fragment is NewsHomeFragment && GeneralStorage(mContext).isFirstTime("guide_unfollow")) {
            (fragment as NewsHomeFragment).showGuideSpotlight(position)
        }
    }
}
