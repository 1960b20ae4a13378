package galvinex.com.news.detail.impl.polls

import android.os.Handler
import android.widget.ProgressBar
import kotlin.jvm.internal.Ref

/**
 * Steps the progress bar up to the target value, reposting itself after each step.
 */
class ProgressAnimator(private val progress: Ref.IntRef,
                       private val target: Int, private val bar: ProgressBar,
                       private val step: Int, private val handler: Handler,
                       private val delay: Int) : Runnable {

    override fun run() {
        // The last value drawn is the largest multiple of step not above target. For example, a
        // target of 25 ends at 24.
        if (progress.element <= target) {

            bar.progress = progress.element
            progress.element += step
            handler.postDelayed(this, delay.toLong())
        }
    }
}
