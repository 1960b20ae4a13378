/*
 * Plays one video page with the JZVideoPlayer library: bindItem sets up the player from the
 * serialized MediaItem, loads its thumbnail, ties the parent's app-bar scroll flags to player
 * state and starts playback. When the item has a price, a Handler loop polls the playback position
 * and, once the free limit is passed, pauses and shows the pay view. The playing flag, set by the
 * state callback and hidePayLayout and cleared by showPayPerView, decides whether onResume resumes
 * playback. Closing the pay view releases the player and restarts the fee check, and the first
 * related post becomes the player's play-next action.
 */
package galvinex.com.news.detail.impl.media

import android.os.Bundle
import android.os.Handler
import android.support.design.widget.AppBarLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.jzvd.AutoPlayVideoPlayer
import cn.jzvd.JZUserAction
import cn.jzvd.JZVideoPlayer
import galvinex.com.news.R
import galvinex.com.news.detail.authorbar.UniversalNewsDetailFragment
import galvinex.com.news.detail.impl.WebViewNewsDetailFragment
import galvinex.com.news.entity.NewsDetailInfo
import galvinex.com.news.entity.v2.Fees
import galvinex.com.news.entity.v2.MediaItem
import galvinex.com.news.entity.v2.NewsItem
import java.util.HashMap
import unnamed.NewsDetailLauncher

class VideoMediaFragment : BaseMediaFragment() {

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * This flag decides whether onResume calls goOnPlayOnResume(). It is cleared while the pay view is shown.
     */
    private var playing: Boolean = false

    fun setPlaying(playing: Boolean) {
        this.playing = playing
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_media_video, container, false)
    }

    override fun bindItem(news: NewsItem) {
        val arg: MediaItem = arguments.getSerializable("media") as MediaItem

        val vp = findViewCached(R.id.videoplayer) as AutoPlayVideoPlayer
        vp.setUp(arg.url, 0, "")
        val thumbnail = arg.thumbnail
        val ag = vp.thumbImageView
        loadImage(thumbnail, ag, null)
        // State 3 sets playing and clears the parent's scroll flags so the app bar stays put;
        // every other state restores scroll with exit-until-collapsed. The parent must be a
        // UniversalNewsDetailFragment or the cast throws.
        vp.setOnStateChangeCallback {
            if (it == 3) {
                setPlaying(true)
                (parentFragment as UniversalNewsDetailFragment).setScrollFlags(0)
            } else {
                (parentFragment as UniversalNewsDetailFragment).setScrollFlags(
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                                AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED)
            }
        }
        // The listener ignores every event; it is set through JZVideoPlayer's static setter rather
        // than on this player instance.
        JZVideoPlayer.setJzUserAction(NoOpUserAction)
        if (shouldShowPrice(news))
            scheduleFeeCheck(news.fees)
        // The page is built after the detail's related posts were handed out, and built again when
        // the pager gets its width: it takes them from the detail it is given.
        (news as? NewsDetailInfo)?.relatedPosts?.let { playRelatedPost(it) }
        vp.startVideo()
    }

    /**
     * The runnable reposts itself every 250 ms until the position reaches fees.limit seconds, e.g.
     * limit 30 stops at 30000 ms, or until the fragment is destroyed. At the limit it shows the
     * pay view, pauses playback and calls backPress when currentScreen is 2. Handler() binds to
     * the calling thread's Looper, so this must run on such a thread.
     */
    private fun scheduleFeeCheck(fees: Fees) {
        val handler = Handler()
        handler.post(object : Runnable {
            override fun run() {
                if (isDestroyed) return
                val currentMills = (findViewCached(R.id.videoplayer) as AutoPlayVideoPlayer).currentPositionWhenPlaying
                log("current->$currentMills")

                if (currentMills >= fees.limit * 1000) {
                    showPayPerView(fees)
                    JZVideoPlayer.goOnPlayOnPause()
                    if ((findViewCached(R.id.videoplayer) as AutoPlayVideoPlayer).currentScreen == 2)
                        JZVideoPlayer.backPress()
                } else {
                    handler.postDelayed(this, 250)
                }
            }
        })
    }

    override fun showPayPerView(fees: Fees) {
        super.showPayPerView(fees)
        // Cleared so that onResume does not call goOnPlayOnResume() while payment is pending.
        playing = false
        if (parentFragment is WebViewNewsDetailFragment) {
            (parentFragment as WebViewNewsDetailFragment).hidePayButton()
        }
    }

    override fun hidePayLayout() {
        super.hidePayLayout()
        // Set before resuming so a later onResume also resumes playback.
        playing = true
        JZVideoPlayer.goOnPlayOnResume()
    }

    /**
     * The player is released, and the fee check restarts only if a price still applies to the
     * chosen item.
     */
    override fun onPayPerViewClosed() {
        (findViewCached(R.id.videoplayer) as AutoPlayVideoPlayer).release()
        // newsDetail, when set, takes precedence over newsItem for the next fee check.
        val item = if (newsDetail == null) newsItem else newsDetail as NewsItem
        if (shouldShowPrice(item)) {
            scheduleFeeCheck(item.fees)
        }
    }

    /**
     * Only the first related post is used; its play-next action opens it through
     * NewsDetailLauncher when its type is normal news, and the activity is finished in every case.
     */
    fun playRelatedPost(news: List<NewsItem>) {
        if (isDestroyed) return
        if (news.isEmpty()) return
        val relatedItem = news[0]
        (findViewCached(R.id.videoplayer) as AutoPlayVideoPlayer).setPlayNextAction(relatedItem.title) {
            if (NewsItem.NewsType.isNormalNewsType(relatedItem.type)) {
                NewsDetailLauncher.openNewsItemFrom(context, relatedItem, "detail_page_related_post")
                activity.finish()
            }
            activity.finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses regardless of the playing flag; onResume resumes only if playing is set.
        JZVideoPlayer.goOnPlayOnPause()
    }

    override fun onResume() {
        super.onResume()
        if (playing)
            JZVideoPlayer.goOnPlayOnResume()
    }

    override fun onBackPressedSupport(): Boolean {
        // Back is consumed whenever the player's backPress() returns true.
        if (JZVideoPlayer.backPress()) return true
        return super.onBackPressedSupport()
    }

    /**
     * Same caching rules as in the image page: misses are not stored and return null.
     */
    override fun findViewCached(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var cachedView = viewCache!![viewId]
        if (cachedView == null) {
            cachedView = view?.findViewById(viewId) ?: return null
            viewCache!!.put(viewId, cachedView)
        }
        return cachedView
    }

    override fun clearViewCache() {
        if (viewCache != null) viewCache!!.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Receives player events and deliberately does nothing with them.
     */
    object NoOpUserAction : JZUserAction {
        override fun onEvent(type: Int, url: Any?, screen: Int, vararg objects: Any?) {
        }
    }
}
