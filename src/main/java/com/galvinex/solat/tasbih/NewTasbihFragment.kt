/*
 * Runs a tasbih counter whose state lives in TasbihPrefs: the running total, the round target and
 * the mute flag. Taps on the total view increment the stored total, and taps on the round view
 * flip the target. Both end in showCount, which redraws the total and the position within the
 * current round. reset and toggleMute write through to the same prefs.
 */
package com.galvinex.solat.tasbih

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseSecondaryFragment
import galvinex.com.common.base.BaseTerminalActivity
import unnamed.BottomMenuFactory
import unnamed.MuteControllable
import unnamed.Resettable

class NewTasbihFragment : BaseSecondaryFragment(), MuteControllable, Resettable {
  private var isMuted: Boolean = false

  lateinit var dhikrNames: Array<String>
  lateinit var tasbihPrefs: TasbihPrefs




  /**
   * Redraws with 0 directly instead of reading the cleared total back.
   */
  override fun reset() {
    tasbihPrefs.resetTotal()

    showCount(0)
  }

  override fun toggleMute() {
    isMuted = !isMuted
    // The field and the stored flag stay equal, so a recreated view restores the same state.
    tasbihPrefs.isMute = isMuted
  }

  override fun isMuted(): Boolean {
    return isMuted
  }

  override fun getMenuResId(): Int {
    return R.menu.base_menu
  }

  override fun getIconRes(): Int {

    return if (isMuted()) R.drawable.tasbih_unmute_theme else R.drawable.tasbih_mute_theme
  }

  /**
   * Every item opens the bottom menu and consumes the event.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    showOptionsMenu()

    return true
  }

  fun showOptionsMenu() {
    BottomMenuFactory.create(context, this).show(view)
  }

  override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    val v = inflater?.inflate(R.layout.fragment_tasbih_new, container, false)

    return attachToSwipeBack(v)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    dhikrNames = TasbihPrefs(context).items
    (activity as BaseTerminalActivity).setTitle(R.string.home_tasbih)

    // tasbihPrefs is lateinit, so reset, showCount and toggleMute throw if called before this line
    // runs.
    tasbihPrefs = TasbihPrefs(context)
    // Seeds the field from the stored flag; toggleMute flips the field, so skipping this would
    // make the first toggle start from false.
    isMuted = tasbihPrefs.isMute


    val listener = View.OnClickListener { view ->
      when (view.id) {
        R.id.count_round_tv -> toggleRoundTarget()
        R.id.total_count_tv -> onTotalCountClicked()
      }
    }
    view.findViewById<RoundTextView>(R.id.total_count_tv).setOnClickListener(listener)
    view.findViewById<RectTextView>(R.id.count_round_tv).setOnClickListener(listener)

    view.findViewById<RectTextView>(R.id.count_round_tv).text = tasbihPrefs.count.toString()

    showCount(tasbihPrefs.total)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }


  private fun onTotalCountClicked() {
    showCount(tasbihPrefs.incrementTotal())
  }

  fun showCount(total: Int) {
    val mod = tasbihPrefs.count
    view!!.findViewById<RoundTextView>(R.id.total_count_tv).text = total.toString()
    view!!.findViewById<RectTextView>(R.id.total_tv).text = total.toString()
    // Example: a total of 40 with a target of 33 shows 40 in both total views and 7 here.
    view!!.findViewById<RectTextView>(R.id.count_tv).text = (total % mod).toString()
  }

  // Switches the round target between 33 and 99
  private fun toggleRoundTarget() {
    // Any value other than 33, not only 99, switches to 33.
    if (tasbihPrefs.count == 33) {
      tasbihPrefs.count = 99
      view!!.findViewById<RectTextView>(R.id.count_round_tv).text = 99.toString()
    } else {
      tasbihPrefs.count = 33
      view!!.findViewById<RectTextView>(R.id.count_round_tv).text = 33.toString()
    }
    showCount(tasbihPrefs.total)
  }

}
