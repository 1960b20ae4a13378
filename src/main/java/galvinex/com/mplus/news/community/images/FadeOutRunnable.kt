/*
 * Animates a view to shrink and fade to nothing: after a 700 ms delay, alpha and scale drop to
 * zero over 210 ms with deceleration.
 */
package galvinex.com.mplus.news.community.images

import android.view.View
import android.view.animation.DecelerateInterpolator

internal class FadeOutRunnable(private val view: View) : Runnable {

    override fun run() {
      view.animate()
              .setStartDelay(700)
              .alpha(0F)
              .setDuration(210)
              .setInterpolator(DecelerateInterpolator())
              .scaleX(0F)
              .scaleY(0F)
              .start()
    }
  }
