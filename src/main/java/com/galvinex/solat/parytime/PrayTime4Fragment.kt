/*
 * Shows prayer times as a pager of day pages, with controls for the foreground notification and
 * the prayer sound state. The view setup fills the title and location from GeneralStorage, wires
 * the back, help, notification switch and sound status buttons, and may start the spotlight guide
 * for the switch. bindPrayTimes loads stored entries from today onward and groups them into one
 * SinglePrayTimeFragment per date in the shared fragments list. It then installs a pager adapter
 * and page listener over that list, and showDay draws the date header and arrows for the selected
 * page. EventBus events update the sound icon and the location text.
 */
package com.galvinex.solat.parytime

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.activeandroid.query.Select
import com.galvinex.solat.Analytics
import com.galvinex.solat.R
import com.galvinex.solat.common.entity.AddressLoadedEvent
import com.galvinex.solat.common.fragment.BasePrayTimeFragment
import com.galvinex.solat.home.entity.PrayTimeEntity
import galvinex.com.common.base.BaseTerminalActivity
import galvinex.com.common.base.TerminalLauncher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.DisplayUtil
import unnamed.Refreshable
import unnamed.TimeUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TreeMap
import java.util.TreeSet

class PrayTime4Fragment : BasePrayTimeFragment(), Refreshable {

  override fun getMenuResId() = R.menu.base_menu
  override fun getLayoutId(): Int = R.layout.fragment_pray_time4

  lateinit var praySoundStorage: SoundPreferences

  public override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    // Assigned before the base setup because it is lateinit, and initViews, setStatusIcon and the
    // status button all read it; a read before assignment would throw.
    praySoundStorage = SoundPreferences(context)
    super.onViewCreated(view, savedInstanceState)
    val locationTextView: TextView? = this.view?.findViewById<TextView>(R.id.text_location_praytime)
    locationTextView?.text = mGeneralStorage.getLastKnownZone()

    if (activity is BaseTerminalActivity) {
      val address = mGeneralStorage.getCountry() + "\n" + mGeneralStorage.getLastKnownZone()
      (activity as BaseTerminalActivity).setTitleText(address)
    }

    // Inside a BaseTerminalActivity the back button finishes that activity; in any other host it
    // is hidden.
    if (activity is BaseTerminalActivity) {
      requireView().findViewById<ImageView>(R.id.back_btn).visibility = View.VISIBLE
      requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener { v -> activity!!.finish() }
    } else {
      requireView().findViewById<ImageView>(R.id.back_btn).visibility = View.GONE
    }
    requireView().findViewById<ImageView>(R.id.btn_question).setOnClickListener {v->
      val context = requireContext()
      (TerminalLauncher.Companion).launchFragmentWithTheme(context, PersistentNotificationFragment::class.java, 0, null)
    }
  }

  /**
   * Only shows a toast; no times are reloaded here.
   */
  override fun refresh() {
    Toast.makeText(context, "Refreshing...", Toast.LENGTH_SHORT).show()
  }

  override fun initViews(view: View?) {
    requireView().findViewById<Switch>(R.id.switch_foreground_notification).isChecked = mGeneralStorage.isNotificationEnabled

    // Each toggle starts the service and then binds with flags 0, which does not create it, so
    // startService is what brings it up. Once connected, the new state is saved and passed to
    // setSoundEnabled, and the connection is dropped.
    requireView().findViewById<Switch>(R.id.switch_foreground_notification).setOnCheckedChangeListener {v: CompoundButton, b: Boolean ->
      val intent = Intent(requireContext(), Class.forName("galvinex.com.mplus.MplusService"))
      requireContext().startService(intent)
      requireContext().bindService(intent, object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
          mGeneralStorage.isNotificationEnabled = b
          IRemoteService.Stub.asInterface(service).setSoundEnabled(b)
          requireContext().unbindService(this)
        }

      }, 0)
    }

    setStatusIcon(praySoundStorage.globalState)
    requireView().findViewById<RelativeLayout>(R.id.all_status_button).setOnClickListener {
      // cycleGlobalState returns the next state and the icon is set here. The posted event
      // therefore carries a null value, which onPraySoundEvent ignores.
      val newGlobalState: Int = praySoundStorage.cycleGlobalState()
      setStatusIcon(newGlobalState)
      EventBus.getDefault().post(PraySoundEvent(null))
    }

    val args = arguments
    if (args != null && args.containsKey("showGuid")) {
      showGuideAllSettings()
    }

    // Runs when isFirstTime reports this key as new. The guide is deferred 200 ms, so it starts
    // after initViews has returned.
    if (mGeneralStorage.isFirstTime("showPersistentNotification")) {
      Handler().postDelayed({ showPersistentNotificationGuide() }, 200L)
    }
  }

  @Subscribe
  fun onPraySoundEvent(event: PraySoundEvent) {
    // Events with a null value, such as the one posted by the status button, leave the icon
    // unchanged.
    if (event.value != null) {
      setStatusIcon(praySoundStorage.globalState)
    }
  }

  @Subscribe
  fun onAddressLoaded(event: AddressLoadedEvent) {
    val locationTextView: TextView? = view?.findViewById<TextView>(R.id.text_location_praytime)
    locationTextView?.text = event.address.zone
  }

  private fun showGuideAllSettings() {
    Analytics.report(context, "clickDisablePrayTimeNotification")
    val f = GuideAllSettingsFragment()
    f.show(childFragmentManager, "guide_all_settings")
  }

  private fun setStatusIcon(globalState: Int) {
    val iconResId: Int
    // -1 shows the next icon, 0 sound on, 1 sound off, and any other value the disabled icon.
    iconResId = when (globalState) {
      -1 -> R.drawable.ic_next
      0 -> R.drawable.btn_sound_on_theme
      1 -> R.drawable.btn_sound_off_theme
      else -> R.drawable.ic_disable_dark
    }
    requireView().findViewById<ImageView>(R.id.all_status_icon).setImageResource(iconResId)
  }

  override fun bindPrayTimes(prays: TreeSet<PrayTimeEntity>) {
    if (isDestroyed) return

    // Pages come from a query of stored entries whose cDate is at or after today's date key.
    val prayTimes: List<PrayTimeEntity> = Select().from(
        PrayTimeEntity::class.java).where("cDate >= ?",
        TimeUtil.todayDateKey()).execute()


    // Group the entries by date, one page per day
    val map = TreeMap<String, TreeSet<PrayTimeEntity>>()
    // The TreeMap keeps keys sorted, so pages run in ascending order of the date string. Entries
    // sharing a date go into one TreeSet, so PrayTimeEntity's ordering decides their order and
    // drops any entries it counts as equal.
    for (p in prayTimes) {
      var set: TreeSet<PrayTimeEntity>? = map[p.date]
      if (set == null) {
        set = TreeSet()
        map[p.date] = set
      }
      set.add(p)
    }


    val keys = map.keys
    // Each new set of times replaces the pages, so a later PrayTimeEvent does not add them again.
    fragments.clear()
    for (key in keys) {
      fragments.add(SinglePrayTimeFragment.newInstance(map[key]!!))
    }

    requireView().findViewById<ViewPager>(R.id.pray_time_vp).adapter = object : FragmentStatePagerAdapter(
        childFragmentManager) {
      override fun getItem(pos: Int): Fragment {
        return fragments[pos]
      }

      override fun getCount(): Int {
        return fragments.size
      }

    }

    // Removes the listener added by an earlier call before adding a new one, so repeated bindings
    // do not call showDay several times per page change.
    pageListener?.let { requireView().findViewById<ViewPager>(R.id.pray_time_vp).removeOnPageChangeListener(it) }
    requireView().findViewById<ViewPager>(R.id.pray_time_vp)
        .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrolled(position: Int, positionOffset: Float,
                     positionOffsetPixels: Int) {

      }

      override fun onPageSelected(position: Int) {
        showDay(position)
      }

      override fun onPageScrollStateChanged(state: Int) {

      }
    }.also { pageListener = it })

    // The arrows move one page at a time and ignore clicks that would go past the first or last
    // page.
    requireView().findViewById<ImageView>(R.id.next_day).setOnClickListener {
      if (requireView().findViewById<ViewPager>(
              R.id.pray_time_vp).currentItem + 1 < fragments.size) {
        requireView().findViewById<ViewPager>(
            R.id.pray_time_vp).setCurrentItem(
            requireView().findViewById<ViewPager>(
                R.id.pray_time_vp).currentItem + 1, true)
      }
    }

    requireView().findViewById<ImageView>(R.id.previous_day).setOnClickListener {
      if (requireView().findViewById<ViewPager>(
              R.id.pray_time_vp).currentItem - 1 >= 0) {
        requireView().findViewById<ViewPager>(
            R.id.pray_time_vp).setCurrentItem(
            requireView().findViewById<ViewPager>(
                R.id.pray_time_vp).currentItem - 1, true)
      }
    }

    // The page listener fires only on later page changes, so the header for the first page is
    // drawn here.
    showDay(0)
  }

  /**
   * The header date comes from the page index as days after today, not from the page's date key.
   * It also refreshes the neighbouring pages and hides any arrow with no page beyond it. With 3
   * pages, day 1 refreshes pages 0 and 2 and shows both arrows, while day 2 refreshes only page 1
   * and hides next.
   */
  private fun showDay(day: Int) {
    val date = TimeUtil.dateAfterDays(day)

    val c = Calendar.getInstance()
    c.time = date
    var dayInfo = com.galvinex.solat.calendar.HijriDates.format(c,
        mGeneralStorage.getHijriAdjustValue(), true)
    dayInfo += "\n"
    dayInfo += SimpleDateFormat("EEEE, dd MMMM yyyy",
        Locale.getDefault()).format(date)

    if (day - 1 >= 0) {
      fragments[day - 1].refreshAdapter()
    }

    if (day + 1 < fragments.size) {
      fragments[day + 1].refreshAdapter()
    }

    if (day == 0) {
      requireView().findViewById<ImageView>(R.id.previous_day).visibility = View.GONE
    } else {
      requireView().findViewById<ImageView>(R.id.previous_day).visibility = View.VISIBLE
    }

    if (day == fragments.size - 1) {
      requireView().findViewById<ImageView>(R.id.next_day).visibility = View.GONE
    } else {
      requireView().findViewById<ImageView>(R.id.next_day).visibility = View.VISIBLE
    }
    requireView().findViewById<TextView>(R.id.date_tv).text = dayInfo
  }

  /**
   * Page fragments in date order, shared by the pager adapter, the arrow handlers and showDay;
   * bindPrayTimes clears and refills it.
   */
  val fragments = ArrayList<SinglePrayTimeFragment>()

  /**
   * The listener added by the last bindPrayTimes call, kept so the next call can remove it.
   */
  private var pageListener: ViewPager.OnPageChangeListener? = null

  private fun showPersistentNotificationGuide() {

    val inflater: LayoutInflater = LayoutInflater.from(requireContext())
    val destinationView: View = inflater.inflate(R.layout.layout_guide_persistant_notification, null)

    // One circular target centred on the notification switch, with a radius of 22 dp converted to
    // pixels and the guide layout as its overlay.
    val firstTarget = com.takusemba.spotlight.SimpleTarget.Builder(this.activity!!)
        .setRadius(DisplayUtil.dpToPx(this.activity!!, 22f).toFloat())
        .setOverlay(destinationView)
        .setOnSpotlightStartedListener(SpotlightListener())
        .setPoint(requireView().findViewById<Switch>(R.id.switch_foreground_notification))
        .build()

    val targets = arrayOf(firstTarget)

    // Touching outside the target closes the guide.
    com.takusemba.spotlight.Spotlight.with(this.activity!!)
        .setOverlayColor(Color.parseColor("#88000000"))
        .setDuration(160L)
        .setAnimation(DecelerateInterpolator(2f))
        .setTargets(*targets)
        .setClosedOnTouchedOutside(true)
        .start()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
