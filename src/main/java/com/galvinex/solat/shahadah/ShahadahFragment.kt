/*
 * Shows the shahadah screen inside a swipe-back layout, sets the activity title, and supplies a
 * raw audio resource through getAudioResId, while also implementing AdMarker.
 */
package com.galvinex.solat.shahadah

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galvinex.solat.R
import com.galvinex.solat.playable.BottomPlayableFragment
import galvinex.com.abs.AdMarker
import galvinex.com.common.base.BaseTerminalActivity

class ShahadahFragment : BottomPlayableFragment(), AdMarker {
  /**
   * The integer resource id is returned in its decimal string form.
   */
  override fun getAudioResId(): String = "${R.raw.shahadah}"

  override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    (activity as BaseTerminalActivity).setTitle(R.string.home_shahadah)

    return attachToSwipeBack(inflater?.inflate(R.layout.fragment_shahadah, container, false))
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
