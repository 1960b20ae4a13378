/*
 * Builds and drives an interactive poll for one news post inside a caller-supplied LinearLayout.
 * Creating a PollsViewHelper clears the root and adds an empty option container plus a detail
 * view; display() then fills the header, restores the stored choice from PollVoteStore and lays
 * out one view per option. Tapping an option sends a vote or, for the chosen option, offers to
 * undo it through the news provider. On success the local counts, the store, the check marks and
 * the percentage bars are updated, and a PollPostInfo event is posted on the default EventBus.
 */
package galvinex.com.news.detail.impl.polls

import android.content.DialogInterface
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import common.network.ImageLoader
import galvinex.com.news.R
import galvinex.com.news.entity.v2.NewsItem
import galvinex.com.news.provider.ActionCallback
import galvinex.com.news.provider.NewsListProviderFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import unnamed.Logger

class PollsViewHelper(private val root: LinearLayout, val post: NewsItem, val source: String, private val newsIndex: Int) {
    private val inflater: LayoutInflater = LayoutInflater.from(root.context)

    /**
     * An even option count uses layout_poll_2 and an odd one layout_poll_3, so 2 or 4 options
     * share one layout and 3 use the other.
     */
    private val pollLayoutRes: Int = if (post.polls.size % 2 == 0) {
        R.layout.layout_poll_2
    } else {
        R.layout.layout_poll_3
    }

    /**
     * Remembers the chosen option per post id; -1 means no vote, which is what an undo stores.
     */
    val pollStore = PollVoteStore(root.context)

    private val pollContainer: LinearLayout
    private val detailView: View
    private var voting = false
    /**
     * Position in post.polls of the user's choice, or -1. Clicks, undo and the check marks all
     * depend on it.
     */
    var selectedIndex = -1


    init {
        pollContainer = LinearLayout(root.context, null)
        detailView = LayoutInflater.from(root.context).inflate(R.layout.layout_poll_detail, root, false)


        Logger.log("PollsViewHelper", "new instance: " + post.title)

        // Anything already in root is dropped, so the helper owns the whole placeholder.
        root.removeAllViews()
        root.addView(pollContainer, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(detailView)
    }

    fun display(forceSet: Boolean = false) {
        Logger.log("PollsViewHelper", "display ->$forceSet, ${post.title}")
        updateHeader()


        val id = post.id
        // Reloaded on every display() so the stored vote survives a rebuild of the views.
        selectedIndex = pollStore.getVote(id)

        pollContainer.removeAllViews()

        Logger.log("PollsViewHelper", "${post.title}->${pollContainer.childCount}, ${post.polls.size}")


        // Two options sit side by side, and all other counts stack vertically. Four options are
        // then added as two horizontal rows inside this vertical container.
        if (post.polls.size == 2) {
            pollContainer.orientation = LinearLayout.HORIZONTAL
        } else {
            pollContainer.orientation = LinearLayout.VERTICAL
        }

        // four polls are laid out as two horizontal rows of two
        if (post.polls.size == 4) {
            var layout: LinearLayout? = null
            post.polls.forEachIndexed { index, poll ->
                if (index % 2 == 0) {
                    layout = LinearLayout(pollContainer.context, null)
                    layout?.orientation = LinearLayout.HORIZONTAL
                    pollContainer.addView(layout, LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                }
                val view = createPollView(layout!!, poll, index)

                if (index == selectedIndex) {
                    val check = view.findViewById<View>(R.id.poll_check)
                    check.visibility = View.VISIBLE


                }

                layout!!.addView(view)

            }
        } else {
            post.polls.forEachIndexed { index, poll ->
                val view = createPollView(pollContainer, poll, index)
                if (index == selectedIndex) {
                    val check = view.findViewById<View>(R.id.poll_check)
                    check.visibility = View.VISIBLE
                }

                pollContainer.addView(view)

            }

        }

        // Results are revealed only once the user has voted or the poll has ended.
        if (selectedIndex >= 0 || daysUntil(post.endedAt) < 0) {
            updatePercentages()
        }
    }

    fun setVoting(value: Boolean) {
        voting = value
    }


    private fun updateHeader() {
        val g = totalVotes()

        val days = daysUntil(post.endedAt)
        // Header text has three cases. A negative value means the poll has ended. Zero whole days
        // left shows the closing clock time. Otherwise it shows days + 1 remaining: with 36 hours
        // left, daysUntil gives 1, so the text says 2.
        if (days < 0) {
            root.findViewById<TextView>(R.id.poll_end_at).text = root.context.getString(
                    R.string.poll_has_ended)
        } else if (days == 0) {
            root.findViewById<TextView>(R.id.poll_end_at).text = root.context.getString(
                    R.string.poll_end_at,
                    SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date(post.endedAt)))
        } else {
            root.findViewById<TextView>(R.id.poll_end_at).text = root.context.getString(
                    R.string.poll_end_in, days + 1)
        }

        root.findViewById<TextView>(R.id.poll_total).text = root.context.getString(
                R.string.x_votes, g)
    }


    /**
     * Returns the number of whole days remaining, truncated. It returns -1 once the end time has
     * passed, so 23 hours left gives 0.
     */
    private fun daysUntil(endTime: Long): Int {
        val now = System.currentTimeMillis()
        return if (now > endTime) {
            -1
        } else {
            ((endTime - now) / (24 * 60 * 60 * 1000)).toInt()
        }
    }


    private fun createPollView(group: ViewGroup, poll: Poll, index: Int): View {
        return inflater.inflate(pollLayoutRes, group, false).apply {
            bindPollView(this, poll, index)
        }
    }

    private fun bindPollView(view: View, poll: Poll, index: Int) {
        view.findViewById<TextView>(R.id.poll_title).text = poll.caption

        ImageLoader.getInstance().displayWithPlaceholder(poll.imageUrl,
                view.findViewById<ImageView>(R.id.poll_img), R.drawable.news_item_replace_photo)


        // Tapping is ignored when a different option has already been chosen. Only an unvoted poll
        // accepts a vote, and only the chosen option offers an undo.
        view.setOnClickListener({
            if (selectedIndex == -1) {
                castVote(index, view)
            } else if (selectedIndex == index) {
                showUndoDialog(view)
            }
        })

        Logger.log("PollsViewHelper", "display: " + poll.caption)
    }

    private fun showUndoDialog(view: View) {
        // Ignored while a vote or undo request is in flight.
        if (voting) return

        if (daysUntil(post.endedAt) < 0) {
            Toast.makeText(root.context, R.string.poll_has_ended, Toast.LENGTH_LONG).show()
            return
        }

        AlertDialog.Builder(pollContainer.context)
            .setTitle(R.string.undo_vote).setMessage(R.string.undo_vote_msg)
            .setPositiveButton(
                R.string.yes, DialogInterface.OnClickListener { _, _ ->
                    setVoting(true)

                    view.findViewById<View>(R.id.poll_vote_loading).visibility = View.VISIBLE
                    // Sends the option's own index field, not its position in the list, to the
                    // provider. The undo is only applied locally if the provider reports success.
                    NewsListProviderFactory.createProvider().unvote(post.id, post.polls[selectedIndex]
                        .index, source, object : ActionCallback {
                        override fun onResult(success: Boolean, message: String?) {
                            setVoting(false)
                            view.findViewById<View>(R.id.poll_vote_loading).visibility = View.GONE
                            if (success) {
                                pollStore.setVote(post.id, -1)
                                undoVote()
                            }
                        }

                    })

                })
            .show()
    }


    private fun castVote(index: Int, view: View) {
        if (voting) return


        if (daysUntil(post.endedAt) < 0) {
            Toast.makeText(root.context, R.string.poll_has_ended, Toast.LENGTH_LONG).show()
            return
        }

        // Set before the request so repeated taps cannot send a second vote; it is cleared in the
        // callback whether the request succeeded or failed.
        voting = true

        view.findViewById<View>(R.id.poll_vote_loading).visibility = View.VISIBLE
        // post.polls[index].index is the option identifier passed to the provider; index is the
        // list position stored and shown locally.
        NewsListProviderFactory.createProvider().vote(post.id, post.polls[index].index, source, object : ActionCallback {
            override fun onResult(success: Boolean, message: String?) {
                setVoting(false)
                view.findViewById<View>(R.id.poll_vote_loading).visibility = View.GONE

                if (success) {
                    pollStore.setVote(post.id, index)
                    selectPoll(index, view)
                }
            }
        })
    }

    private fun selectPoll(index: Int, view: View) {
        selectedIndex = index
        val poll = post.polls[index]
        // Adjusts the local count so the header total and the percentages include this vote
        // without reloading the post.
        poll.vote = poll.vote + 1

        val check = view.findViewById<View>(R.id.poll_check)
        check.visibility = View.VISIBLE

        updateHeader()
        updatePercentages()

        // Tells other subscribers that this post, at newsIndex, now has a vote (true); undoVote
        // posts false.
        EventBus.getDefault()
                .post(PollPostInfo(post, newsIndex, true))
    }


    private fun undoVote() {
        // Reverses the local increment while selectedIndex still points at the old choice, so the
        // decrement must come before the reset to -1.
        post.polls[selectedIndex].vote = post.polls[selectedIndex].vote - 1
        selectedIndex = -1

        updateHeader()
        hideChecks()
        // Results are hidden again after an undo because they are only revealed once the user has
        // voted.
        hideResults()

        EventBus.getDefault()
                .post(PollPostInfo(post, newsIndex, false))
    }

    private fun totalVotes(): Int {
        var total = 0
        post.polls.forEach {
            total += it.vote
        }
        return total
    }


    private fun updatePercentages() {
        val g = totalVotes()

        for (i in 0..(pollContainer.childCount - 1)) {
            val child = pollContainer.getChildAt(i)
            if (child is LinearLayout) {
                // row
                for (j in 0..(child.childCount - 1)) {
                    // Maps row and column back to the option position for the two-row layout: row
                    // 0 gives 0 and 1, and row 1 gives 1+0+1=2 and 1+1+1=3. Flat children use
                    // their own position i.
                    val idx = i + j + if (i == 0) 0 else 1
                    animatePercent(idx, g, child.getChildAt(j))
                }
            } else {
                animatePercent(i, g, child)
            }
        }
    }

    private fun hideChecks() {
        for (i in 0 until post.polls.size) {
            val child = findPollView(i, R.id.poll_check)
            child?.visibility = View.GONE
        }
    }

    private fun hideResults() {
        for (i in 0 until post.polls.size) {
            val child = findPollView(i, R.id.poll_results)
            child?.visibility = View.GONE
        }
    }

    /**
     * Returns null when nothing has been laid out yet. In the two-row layout, positions 0–1 come
     * from the first row and 2–3 from the second at index - 2.
     */
    private fun findPollView(index: Int, viewId: Int): View? {
        if (pollContainer.childCount > 0) {
            if (pollContainer.getChildAt(0) !is LinearLayout) {
                val child = pollContainer.getChildAt(index)
                return child.findViewById(viewId)
            } else {
                Logger.log("PollsView", "childCount=" + pollContainer.childCount)

                if (index < 2) {
                    val child = (pollContainer.getChildAt(0) as ViewGroup)
                    Logger.log("PollsView", "grandChildCount=" + child.childCount)

                    return child.getChildAt(index)?.findViewById(viewId)
                } else {
                    val child = (pollContainer.getChildAt(1) as ViewGroup)
                    Logger.log("PollsView", "grandChildCount=" + child.childCount)

                    return child.getChildAt(index - 2)?.findViewById(viewId)
                }
            }
        } else {
            return null
        }
    }

    private fun animatePercent(
            index: Int,
            total: Int,
            view: View
    ) {

        val t = post.polls[index].vote
        // Truncated integer percent: 1 vote out of 3 gives 33.
        val percent = (t.toFloat() / total * 100).toInt()

        view.findViewById<View>(R.id.poll_results).visibility = View.VISIBLE

        val bar = view.findViewById<ProgressBar>(R.id.poll_vote_progress)
        view.findViewById<TextView>(R.id.poll_vote_tv).text = "$percent%"


        // Each option gets its own Handler on the current thread's looper, so the bars animate
        // independently.
        val handler = Handler()
        val progress = Ref.IntRef().apply {
            this.element = 0
        }
        // The delay per step is derived from the percent, so every bar takes roughly the same
        // total time. At 50% the delay is (500/50)*2 = 20 ms per step of 2; at 0% there is no
        // delay and the animator only sets the bar to 0.
        val delay = if (percent == 0) {
            0
        } else {
            (500 / percent) * 2
        }
        val r = ProgressAnimator(progress, percent, bar, 2, handler, delay)

        Logger.log("PollsView", "delay@$index: $delay")
        handler.post(r)
    }

}
