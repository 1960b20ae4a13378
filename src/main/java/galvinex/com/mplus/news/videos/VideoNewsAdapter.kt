/*
 * Plays YouTube videos inline in a news feed by moving one shared YouTubePlayerView between the
 * placeholder containers of type-2 rows. currentPosition names the row that owns the player;
 * playPosition changes it and refreshes that row, and convert, on rebinding the owner, calls
 * playInContainer, which sizes and reparents the player and loads the video at the second saved in
 * progressByPosition. Visibility callbacks pause the owner when it scrolls away and may hand
 * playback to the next row, and an ENDED state moves to the next row and scrolls to it. Plays
 * asked for before the player is ready wait in pendingPlay.
 */
package galvinex.com.mplus.news.videos

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import galvinex.com.common.view.FontTextView
import galvinex.com.mplus.R
import galvinex.com.mplus.news.home.BaseNewsHomeFragment
import galvinex.com.news.detail.youtube.detail.FullscreenWebYoutubeActivity
import galvinex.com.news.detail.youtube.detail.YoutubeUtil
import galvinex.com.news.entity.v2.NewsItem
import galvinex.com.news.list.NewsListAdapter
import galvinex.com.news.provider.NewsService
import unnamed.BaseViewHolder
import unnamed.Logger

class VideoNewsAdapter(private val newsHomeFragment: BaseNewsHomeFragment, provider: NewsService,
                       post: NewsItem, listType: Int)
    : NewsListAdapter<NewsItem>(newsHomeFragment, provider, mutableListOf(post), listType) {

    /**
     * One player for every row; playInContainer moves it into whichever container is playing.
     */
    private val playerView: YouTubePlayerView
    var youTubePlayer: YouTubePlayer? = null
    /**
     * Row that owns the player; pauseAndClear sets -1 so that no row matches it in convert.
     */
    var currentPosition: Int = 0
        private set
    /**
     * False until onReady; while false, playInContainer defers to pendingPlay.
     */
    var playerReady: Boolean = false
    // positions that are currently detached from the list, in detach order
    private val attachedPositions = LinkedHashSet<Int>()
    var scrollRatio: Float = 0f
    /**
     * Seconds reached per row index, used as the start second when that row's video loads again
     * and passed to the fullscreen screen.
     */
    val progressByPosition = HashMap<Int, Float>()
    /**
     * Cleared when the user pauses the owner row and set when they tap play on another;
     * onItemHidden and onItemVisible auto-play only while it is true.
     */
    var autoPlayNext = true
    /**
     * Only the first play asked for before readiness is kept; onReady runs it once and clears it.
     */
    var pendingPlay: Runnable? = null

    init {
        playerView = YouTubePlayerView(fragment.context.applicationContext, null)
        // Type-2 items use the live video layout, and convert attaches the player only for that
        // type.
        addItemType(2, R.layout.item_news_feed_video_live)
        initPlayer()
    }

    /**
     * Recolors the row's account, action and divider views in gray for the black list; icon tints
     * need API 21, where imageTintList was added.
     */
    private fun styleItemViews(itemView: View) {
        val color = ContextCompat.getColor(mContext, R.color.video_text_gray)
        itemView.findViewById<FontTextView>(R.id.feed_account_name).setTextColor(color)
        itemView.findViewById<FontTextView>(R.id.feed_account_detail).setTextColor(color)
        itemView.findViewById<TextView>(R.id.feed_account_follow_label).setTextColor(color)
        itemView.findViewById<ImageView>(R.id.feed_account_dismiss_btn).setImageResource(R.drawable.ic_close_video_gray)
        itemView.findViewById<View>(R.id.feed_bottom_line).setBackgroundColor(ContextCompat.getColor(mContext, R.color.video_line_gray))
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            val colorStateList = ColorStateList.valueOf(color)
            itemView.findViewById<ImageView>(R.id.feed_like_icon).imageTintList = colorStateList
            itemView.findViewById<ImageView>(R.id.feed_comment_icon).imageTintList = colorStateList
            itemView.findViewById<ImageView>(R.id.feed_collect_icon).imageTintList = colorStateList
            itemView.findViewById<ImageView>(R.id.feed_share_icon).imageTintList = colorStateList
            itemView.findViewById<ImageView>(R.id.feed_account_dismiss_btn).imageTintList = colorStateList
        }
        itemView.findViewById<TextView>(R.id.feed_like_count).setTextColor(color)
        itemView.findViewById<TextView>(R.id.feed_comment_count).setTextColor(color)
        itemView.findViewById<TextView>(R.id.feed_share_count).setTextColor(color)


    }

    override fun convert(holder: BaseViewHolder?, item: NewsItem?, payloads: MutableList<Any>?) {
        super.convert(holder, item, payloads)
        // Payload updates stop here; a null payloads list also makes the check true, so only a
        // non-null empty list reaches the restyle and player setup.
        if (payloads?.size != 0) return
        holder?.let {
            styleItemViews(it.convertView)
        }
        if (item != null && item.itemType == 2) {

            holder?.setViewVisible(R.id.right_group, false)

            val videoContainer = holder!!.getView<ViewGroup>(R.id.youtube_player_place_holder)
            videoContainer.removeAllViews()
            val position = holder.position

            if (this.currentPosition == position) {
                logEvent("play because is current")
                playInContainer(videoContainer, position)
            }
            // Tapping play on a row that isn't the owner moves playback there and turns auto play
            // back on; tapping the owner pauses it and turns auto play off.
            holder.setOnClickListener(R.id.feed_item_play_btn, View.OnClickListener {
                videoContainer.removeAllViews()
                if (currentPosition != holder.position) {
                    logEvent("play because clicked")
                    autoPlayNext = true
                    playInContainer(videoContainer, position)
                } else {
                    logEvent("pause because clicked")
                    autoPlayNext = false
                    pauseAndClear(videoContainer)
                }
            })
        }
    }

    private fun pauseAndClear(it: ViewGroup) {
        currentPosition = -1
        youTubePlayer?.pause()
        it.removeAllViews()
    }

    private fun playInContainer(it: ViewGroup, position: Int) {
        if (playerReady) {
            // Width 0 means the container hasn't been laid out yet, so this retries every 100 ms
            // on the calling thread's looper until it has a width.
            if (it.width == 0) {
                logEvent("supposed to play but width == 0")
                Handler().postDelayed({ playInContainer(it, position) }, 100)
                return
            }
            val newsItem = data[position]
            val cover = newsItem.cover
            // Height keeps the cover's aspect ratio: a 1280x720 cover in a 1080 px container gives
            // 720/1280*1080 = 607.5, cast to 607 px; with no cover the ratio is 0.6, giving 648
            // px.
            val height = (if (cover == null) 0.6f else cover.height / cover.width.toFloat()) * it.width
            logEvent("playing.... height is $height")

            playerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height.toInt())
            // A View can have only one parent, so addView would throw while the player still sits
            // in the previous row's container.
            detachFromParent(playerView)
            it.addView(playerView)

            this.currentPosition = position

            val videoId = YoutubeUtil.extractVideoId(newsItem.videoUrl)
            youTubePlayer?.loadVideo(videoId, progressByPosition[position] ?: 0f)
        } else {
            logEvent("not ready")
            if (pendingPlay == null) {
                // Later requests made before readiness are dropped, so the first row asked for is
                // the one that plays.
                pendingPlay = Runnable { playInContainer(it, position) }
            }
        }
    }

    private fun detachFromParent(view: View) {
        if (view.parent is ViewGroup) {
            (view.parent as ViewGroup).removeView(view)
        }
    }

    private fun initPlayer() {
        playerView.initialize(object : YouTubePlayerListener {
            override fun onApiChange(youTubePlayer: YouTubePlayer) {

            }

            override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                scrollRatio = second
                // Progress is stored under whichever row owns the player, including -1 after a
                // click pause.
                progressByPosition[currentPosition] = scrollRatio
            }

            override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
            }

            override fun onPlaybackQualityChange(youTubePlayer: YouTubePlayer, playbackQuality: PlayerConstants.PlaybackQuality) {
            }

            override fun onPlaybackRateChange(youTubePlayer: YouTubePlayer, playbackRate: PlayerConstants.PlaybackRate) {
            }

            override fun onReady(initializedYouTubePlayer: YouTubePlayer) {
                youTubePlayer = initializedYouTubePlayer
                logEvent("ready")
                playerReady = true
                pendingPlay?.run()
                pendingPlay = null
            }

            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                logEvent("onStateChange: $state")
                if (state == PlayerConstants.PlayerState.ENDED) {
                    // On ENDED playback moves to the next index whatever autoPlayNext holds, and
                    // the list scrolls so that row binds and plays.
                    val newPosition = currentPosition + 1
                    logEvent("auto play next->$newPosition")
                    playPosition(newPosition)
                    newsHomeFragment.scrollToPosition(newPosition)
                }
            }

            override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
            }

            override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
            }

            override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {
            }
        }, true)
        // The player's fullscreen button opens the playing row on its own screen, from the second it reached.
        playerView.addFullScreenListener(object : YouTubePlayerFullScreenListener {
            override fun onYouTubePlayerEnterFullScreen() {
                // The inline player pauses and the library's own fullscreen is left at once, so
                // only the started activity shows the video; it gets the row's first media item.
                youTubePlayer?.pause()
                playerView.exitFullScreen()
                mContext.startActivity(Intent(mContext, FullscreenWebYoutubeActivity::class.java)
                        .putExtra("news.media", data[currentPosition].mediaList[0])
                        .putExtra("start_time", progressByPosition[currentPosition] ?: 0f))
            }

            override fun onYouTubePlayerExitFullScreen() {
            }
        })
    }

    /**
     * The row plays on from the second the fullscreen screen reached.
     */
    fun playFrom(second: Float) {
        // The rebind started by playPosition loads the video from this saved second.
        progressByPosition[currentPosition] = second
        playPosition(currentPosition)
    }


    private fun logEvent(action: String) {
        Logger.log("VideoNewsAdapter", action)
    }

    override fun onDetach() {
        super.onDetach()
        logEvent("onDestroy")
        playerView.release()
    }

    override fun onItemHidden(position: Int) {
        logEvent("detached:" + position)
        if (currentPosition == position) {
            youTubePlayer?.pause()

            // The newest still-hidden row is compared with this one, which is added only after the
            // check. Example: rows 1 and 2 hid in that order, so when owner row 3 hides, 3 > 2 and
            // row 4 plays, as when scrolling down; if row 6 hid before owner row 5, 5 < 6 and
            // nothing plays.
            val lastDetached = if (attachedPositions.isEmpty()) -1 else attachedPositions.last()
            logEvent("last detached: $lastDetached")
            if (autoPlayNext && position > lastDetached) {
                logEvent("play next attached->" + (position + 1))
                playPosition(position + 1)
            } else {
                logEvent("don't play next. current: $currentPosition")
            }
        }
        attachedPositions.add(position)
    }

    private fun playPosition(newPosition: Int) {
        // Set before the refresh so that the rebinding convert sees this row as the owner.
        currentPosition = newPosition
        // refresh the item on the next loop so its binding starts playback
        try {
            Handler().post { refresh(currentPosition) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onItemVisible(position: Int) {
        logEvent("attached:$position, current:$currentPosition")

        // When the owner row scrolls back into view it is rebound to resume, unless the user
        // paused or the player isn't ready.
        if (position == currentPosition && playerReady && autoPlayNext) {
            logEvent("play current attached->" + position)
            playPosition(position)
        }
        attachedPositions.remove(position)
    }

}
