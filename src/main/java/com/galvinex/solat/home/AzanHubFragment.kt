/*
 * Runs a prayer-time page in one of two modes, picked by the "home" argument. The full home view
 * adds refresh, a per-prayer sound toggle, a qiblat compass and share. The plain page has a report
 * button instead. Entries arrive two ways: a self-rescheduling ticker reads PrayTimeRepository
 * once a minute, and EventBus delivers prayer-time, address, location, failure and service events.
 * Both paths end in showPrayTime, which stores currentPrayTime for the click handlers to read.
 * EventBus registration spans onCreateView to onDestroyView, and the compass follows onResume and
 * onPause.
 */
package com.galvinex.solat.home

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Typeface
import android.location.Location
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.activeandroid.query.Select
import com.galvinex.solat.Analytics
import com.galvinex.solat.PrivacyPolicy
import com.galvinex.solat.R
import com.galvinex.solat.common.entity.AddressLoadedEvent
import com.galvinex.solat.common.entity.LocationChangeEvent
import com.galvinex.solat.common.entity.PrayTimeEvent
import com.galvinex.solat.common.entity.PrayTimeLoadingFailedEvent
import com.galvinex.solat.common.fragment.BaseComponentFragment
import com.galvinex.solat.common.service.ServiceConnectedEvent
import com.galvinex.solat.feedback.PrayTimeFeedbackFragment
import com.galvinex.solat.feedback.SpotlightHelper
import com.galvinex.solat.home.entity.PrayTimeEntity
import com.galvinex.solat.parytime.AzhanService
import com.galvinex.solat.parytime.IRemoteService
import com.galvinex.solat.parytime.PraySoundEvent
import com.galvinex.solat.parytime.PrayTime4Fragment
import com.galvinex.solat.parytime.PrayTimeRepository
import com.galvinex.solat.parytime.SoundPreferences
import com.galvinex.solat.place.PlaceConstants
import com.galvinex.solat.qibla.QiblaFragment
import com.galvinex.solat.qibla.QiblatTheme
import com.galvinex.solat.qibla.QiblatUtils
import com.galvinex.solat.storage.GeneralStorage
import common.network.ImageLoader
import galvinex.com.common.base.TerminalLauncher
import kotlinx.android.synthetic.main.fragment_muslim_hub.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.CompassSensor
import unnamed.ShareDialog
import unnamed.TimeUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Shows the current prayer time with its countdown, the location and the qiblat compass.
 * With the "home" argument set to false it is shown as a plain prayer time page.
 */
class AzanHubFragment : BaseComponentFragment() {

    /** Sound setting per prayer time. */
    internal lateinit var praySoundStorage: SoundPreferences

    /** Language and location settings. */
    internal lateinit var setting: GeneralStorage

    /** Compass that turns the qiblat group; only created on the home page. */
    private var qiblatCompass: CompassSensor? = null

    /**
     * Set to true by onServiceBinded; nothing in this class sets it back to false.
     */
    private var serviceBound: Boolean = false

    /** Connection bound from the sound icon, if any. */
    private var soundConnection: ServiceConnection? = null

    /** Time of the last handled azimuth change. */
    var lastRefreshTime: Long = 0L

    /** The prayer time currently shown. */
    var currentPrayTime: PrayTimeEntity? = null
        /**
         * Written only by showPrayTime, so it stays null until the first entry is shown and the
         * click handlers must handle that case.
         */
        private set

    companion object {}

    /**
     * Registers on EventBus and creates both lateinit storage helpers before inflating; touching
     * either helper before this runs throws UninitializedPropertyAccessException.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        EventBus.getDefault().register(this@AzanHubFragment)
        praySoundStorage = SoundPreferences(context)
        setting = GeneralStorage(context)
        return inflater?.inflate(R.layout.fragment_muslim_hub, container, false)
    }

    /**
     * On the plain page qiblatCompass stays null, so this and onResume do nothing there.
     */
    override fun onPause() {
        super.onPause()
        qiblatCompass?.let { it.stop() }
    }

    override fun onResume() {
        super.onResume()
        qiblatCompass?.let { it.start() }
    }

    /**
     * Releases the binding made from the sound icon and ends the EventBus registration begun in
     * onCreateView; the minute ticker is not removed here but stops itself by checking
     * viewDestroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        soundConnection?.let { activity.unbindService(it) }
        soundConnection = null
        EventBus.getDefault().unregister(this@AzanHubFragment)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or unreadable font asset only prints a stack trace and leaves the default
        // typeface.
        try {
            text_later?.let { it.typeface = Typeface.createFromAsset(context.assets, "fonts/Roboto-Light.ttf") }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Started before the mode branch, so both modes show the current entry and its countdown.
        startMinuteTicker()
        val args = arguments
        // Missing arguments or an absent "home" key both fall back to home mode; only an explicit
        // false gives the plain page.
        if (args != null && !args.getBoolean("home", true)) {
            home_group?.let { it.visibility = View.GONE }
            icon_sound?.let { it.visibility = View.GONE }
            updateLocationText(false)
            if ((PrivacyPolicy.Companion).hasConsented(context)) {
                // The guide is posted 300 ms later and checks viewDestroyed first, so a runnable
                // that outlives the view does nothing.
                Handler().postDelayed(Runnable {
                    if (viewDestroyed) return@Runnable
                    showFeedbackGuide()
                }, 300)
            }
            btn_report?.let { it.visibility = View.VISIBLE }
            btn_report?.let {
                it.setOnClickListener(View.OnClickListener {
                    // Passes the key of the shown entry, or null if nothing has been shown yet.
                    PrayTimeFeedbackFragment.start(context, currentPrayTime?.key)
                })
            }
        } else {
            // The only place the compass is created, which is why compass calls are no-ops on the
            // plain page.
            qiblatCompass = CompassSensor(context)
            btn_report?.let { it.visibility = View.GONE }
            clock?.let { it.visibility = View.GONE }
            btn_refresh?.let { it.setOnClickListener(View.OnClickListener {
                checkConnectionAndRefresh()
            }) }
            pray_time_area?.let { it.setOnClickListener(View.OnClickListener {
                val prayTime = currentPrayTime
                // Tapping before any entry is shown acts like the refresh button instead of
                // opening the detail screen.
                if (prayTime == null) {
                    checkConnectionAndRefresh()
                } else {
                    Analytics.reportWithValue(context, "HomeClick", "PrayTime")
                    (TerminalLauncher.Companion).launchFragmentWithTheme(context, PrayTime4Fragment::class.java, 0, Bundle())
                }
            }) }
            qiblat_pointer?.let { it.setOnClickListener(View.OnClickListener {
                Analytics.reportWithValue(context, "HomeClick", "Qiblat")
                (TerminalLauncher.Companion).launchFragmentWithTheme(context, QiblaFragment::class.java, 0, Bundle())
            }) }
            icon_sound?.let { it.setOnClickListener(View.OnClickListener {
                currentPrayTime?.let { prayTime ->
                    val stateSound = praySoundStorage.toggleLocker(prayTime.key)
                    icon_sound?.setImageResource(praySoundStorage.getIconForState(stateSound))
                    Toast.makeText(context, praySoundStorage.getStateLabel(context, stateSound), Toast.LENGTH_SHORT).show()
                    // Unbinding the previous connection first keeps at most one binding, the one
                    // held in soundConnection.
                    soundConnection?.let { activity.unbindService(it) }
                    val connection = object: ServiceConnection {
                        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                            var binder = IRemoteService.Stub.asInterface(service)
                            if (binder != null) {
                                // Plays the entry current when the connection completes, read from
                                // currentPrayTime rather than the captured prayTime.
                                binder.playPrayer(currentPrayTime!!.key)
                            }
                        }

                        override fun onServiceDisconnected(name: ComponentName?) {
                        }
                    }
                    soundConnection = connection
                    // Flags 0 omits BIND_AUTO_CREATE, so the connection only completes if the
                    // service is already running.
                    activity.bindService(Intent(context, AzhanService.getServiceClass()), connection, 0)
                }
            }) }
            val qibla = QiblatUtils.getSelectedTheme()
            if (qibla.baseUrl.startsWith("drawable://")) {
                qiblat_base?.let { it.setImageResource(R.drawable.qiblat_base_default) }
            } else {
                ImageLoader.getInstance().display(qibla.baseUrl, qiblat_base)
            }
            if (qibla.pointerUrl.startsWith("drawable://")) {
                qiblat_pointer?.let { it.setImageResource(R.drawable.qiblat_pointer_default) }
            } else {
                ImageLoader.getInstance().display(qibla.pointerUrl, qiblat_pointer)
            }
            // Passing true also aims the qiblat pointer from the stored location.
            updateLocationText(true)
        }
        btn_share?.let {
            it.setOnClickListener(View.OnClickListener {
                Analytics.reportWithValue(context, "HomeClick", "SharePrayTime")
                // The share text is built at click time, so it reflects the rows stored at that
                // moment.
                var share = ShareDialog(this@AzanHubFragment.activity, buildShareText(), "pray_time", "")
                var activity: Activity = this@AzanHubFragment.activity
                var findViewById = activity.findViewById<ViewGroup>(android.R.id.content)
                // The dialog gets the activity's content root and this fragment's view.
                share.show(findViewById, view)
            })
        }
    }

    private fun showFeedbackGuide() {
        // Shown only when isFirstTime("feedback") returns true for this storage.
        if (mGeneralStorage.isFirstTime("feedback")) {
            val guide = LayoutInflater.from(context).inflate(R.layout.layout_guide_report_pray_time, null)
            SpotlightHelper.Companion.show(activity, guide, btn_report)
        }
    }

    private fun checkConnectionAndRefresh() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only checks that some active network info exists. If the parent is not a
        // PrayTimeCallback, just the toast appears.
        if (cm.getActiveNetworkInfo() != null) {
            (this@AzanHubFragment.getParentFragment() as? PrayTimeCallback)?.let { it.onLoading() }
            Toast.makeText(context, R.string.refresh, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show()
        }
    }

    private fun buildShareText(): String {
        // Reads only the rows whose cDate equals today's key.
        val todays = Select().from(PrayTimeEntity::class.java).where("cDate = ?", TimeUtil.todayDateKey()).execute<PrayTimeEntity>()
        // With no rows for today the share text is the hashtag line alone.
        if (todays.isEmpty()) return "#prayertimes http://www.prayertimes.example/"
        val date = Date()
        // With two rows the text has four lines: the heading with today's date as dd MMM yyyy, one
        // "key, value" line per row, then the hashtag line.
        val sb = StringBuilder("Waktu Shalat")
        sb.append(" ")
        sb.append(SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date))
        sb.append("\n")
        todays.forEach({
            sb.append(it.key)
            sb.append(", ")
            sb.append(it.value)
            sb.append("\n")
        })
        sb.append("#prayertimes http://www.prayertimes.example/")
        return sb.toString()
    }

    @Subscribe
    fun onPraySoundEvent(event: PraySoundEvent) {
        // Redraws the same entry so the sound icon picks up a changed setting.
        currentPrayTime?.let { showPrayTime(it) }
    }

    @Subscribe
    fun onPrayTimeEvent(event: PrayTimeEvent) {
        log("get pray time event")
        // The event carries nothing used here; the entry is re-read from the repository. A null
        // result shows the refresh button and hides the countdown.
        var prayTime = (PrayTimeRepository.Companion).getCurrent()
        if (prayTime != null) {
            showPrayTime(prayTime)
        } else {
            btn_refresh.setVisibility(View.VISIBLE)
            text_later.setVisibility(View.GONE)
        }
        // The zone label and progress dialog are handled in both branches.
        text_location?.let { it.setText(mGeneralStorage.lastKnownZone) }
        dismissProgressDialog()
    }

    @Subscribe
    fun onAddressLoaded(event: AddressLoadedEvent) {
        text_location?.let { it.setText(event.address.zone) }
    }

    @Subscribe
    fun onLocationChanged(event: LocationChangeEvent) {
        log("get location event")
        updateQiblaDirection(event.location)
    }

    @Subscribe
    fun onPrayTimeFailedEvent(event: PrayTimeLoadingFailedEvent) {
        log("get pray time failed")
        // The dialog is built via runOnUiThread; pressing OK opens the place screen.
        activity.runOnUiThread({
            dismissProgressDialog()
            AlertDialog.Builder(activity)
                .setTitle(R.string.location_failed_title)
                .setMessage(R.string.location_failed_message)
                .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialogInterface, i ->
                    (PlaceConstants.Companion).openPlaceScreen(context, PlaceConstants.getFromFirstRun())
                }).show()
        })
    }

    @Subscribe
    fun onServiceBinded(event: ServiceConnectedEvent) {
        // Marks the service as bound and tells a parent PrayTimeCallback that loading is done.
        serviceBound = true
        if (serviceBound) {
            (this@AzanHubFragment.getParentFragment() as? PrayTimeCallback)?.let { it.onLoaded() }
        }
    }

    private fun updateQiblaDirection(location: Location?) {
        // A null location leaves the pointer where it is.
        if (location == null) return
        val direction = QiblatUtils.calculateQiblaDirection(location).toFloat()
        rotateQiblaPointer(direction)
    }

    fun rotateQiblaPointer(qiblaDirection: Float) {
        if (viewDestroyed) return
        var compass = qiblatCompass ?: return
        // A running compass is stopped first, so the pointer is re-animated and given a new
        // listener.
        if (compass.isEnabled()) compass.stop()
        // Rotation is in degrees from 0 over 1000 ms. For example, a direction of 292.5 turns the
        // pointer 292.5 degrees clockwise each time this runs.
        val animator = ObjectAnimator.ofFloat(qiblat_pointer, "rotation", 0f, qiblaDirection)
        animator.setDuration(1000)
        animator.start()
        compass.setOnAzimuthChangedListener(object : CompassSensor.AzimuthListener {
            override fun onAzimuthChanged(azimuth: Float) {
                // Throttles to one update per 500 ms. Changes at 0, 200 and 600 ms store the time
                // only at 0 and 600, since the field starts at 0.
                if (System.currentTimeMillis() - lastRefreshTime >= 500L) {
                    lastRefreshTime = System.currentTimeMillis()
                }
            }
        })
        // The view is handed over before start so the compass has it from its first reading.
        compass.arrowView = qiblat_group
        compass.start()
    }

    /**
     * Called with false on the plain page, where there is no compass to aim.
     */
    fun updateLocationText(rotate: Boolean) {
        val location = mGeneralStorage.lastKnownLocation
        if (rotate) {
            updateQiblaDirection(location)
        }
        val placeDes = mGeneralStorage.lastKnownZone
        text_location?.let { it.setText(placeDes) }
    }

    private fun startMinuteTicker() {
        // Handler() binds to the calling thread's looper; this runs from onViewCreated on the main
        // thread, so ticks can touch views.
        var handler: Handler = Handler()
        handler.post(object: Runnable {
            override fun run() {
                if (viewDestroyed) return
                var prayTime = (PrayTimeRepository.Companion).getCurrent()
                // With no entry the parent is still told loading finished, so its loading state
                // ends even with nothing to show.
                if (prayTime == null) {
                    log("get no pray time")
                    (this@AzanHubFragment.getParentFragment() as? PrayTimeCallback)?.let { it.onLoaded() }
                } else {
                    showPrayTime(prayTime)
                }
                // run again at the start of the next minute
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.MINUTE, 1)
                calendar.set(Calendar.SECOND, 0)
                // Milliseconds are not cleared. At 10:15:42.300 the target becomes 10:16:00.300
                // and the delay is 18000 ms.
                val delay = calendar.timeInMillis - System.currentTimeMillis()
                log("delay: " + delay)
                // A delay that is not positive ends the loop for good.
                if (delay > 0) {
                    handler.postDelayed(this, delay)
                }
            }
        })
    }

    /**
     * Visibility is the reverse of onPrayTimeEvent's null branch: countdown shown, refresh hidden.
     */
    fun showPrayTime(prayTime: PrayTimeEntity) {
        currentPrayTime = prayTime
        text_later.setVisibility(View.VISIBLE)
        btn_refresh.setVisibility(View.GONE)
        // Language code 2 shows the stored value unchanged; any other code converts it with
        // to12Hour, and an empty value gives empty text.
        val text = if (setting.getLang() == 2) {
            prayTime.value
        } else {
            if (prayTime.value.isNullOrEmpty()) "" else TimeUtil.to12Hour(prayTime.value)
        }
        text_pray_time?.let { it.setText(text) }
        updateCountdownText(prayTime)
        icon_sound?.let { it.setImageResource(praySoundStorage.getStateIcon(prayTime.key)) }
    }

    private fun updateCountdownText(prayTime: PrayTimeEntity) {
        // For example, 135 minutes gives hour 2 and min 15 with main_hour_to; 45 gives
        // main_mins_to with 45; zero or less clears the text.
        val minutes = TimeUtil.minutesUntil(prayTime.value)
        if (minutes <= 0) {
            text_later?.let { it.setText("") }
        } else {
            val hour = minutes / 60
            val min = minutes % 60
            if (hour == 0) {
                text_later?.let { it.setText(String.format(getString(R.string.main_mins_to), minutes)) }
            } else {
                text_later?.let { it.setText(String.format(getString(R.string.main_hour_to), hour, min)) }
            }
        }
    }
}
