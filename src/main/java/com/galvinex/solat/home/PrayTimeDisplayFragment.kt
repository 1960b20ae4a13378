/*
 * Shows the countdown to the current prayer, its background image and sound state, and a row of
 * today's times, and runs the location-permission and loading prompts around them. onViewCreated
 * registers with EventBus, creates the storages, starts the background animation and two Handler
 * loops, wires the click listeners, and starts the permission check when the repository has no
 * current entry yet. Prayer data arrives either from the per-minute poll of PrayTimeRepository or
 * from a PrayTimeEvent. Both paths end in updatePrayTimeDisplay, which stores currentEntity for
 * the per-second countdown and the sound toggle. The dialogs are kept in fields so later events
 * can dismiss them, and onDestroyView unregisters from EventBus and unbinds the service.
 */
package com.galvinex.solat.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.activeandroid.query.Select
import com.galvinex.solat.Analytics
import com.galvinex.solat.R
import com.galvinex.solat.common.entity.AddressLoadedEvent
import com.galvinex.solat.common.entity.PrayTimeEvent
import com.galvinex.solat.common.entity.PrayTimeLoadingFailedEvent
import com.galvinex.solat.common.fragment.BaseFragment
import com.galvinex.solat.common.service.ServiceConnectedEvent
import com.galvinex.solat.home.entity.PrayTimeEntity
import com.galvinex.solat.parytime.AzhanService
import com.galvinex.solat.parytime.IRemoteService
import com.galvinex.solat.parytime.PraySoundEvent
import com.galvinex.solat.parytime.PrayTime4Fragment
import com.galvinex.solat.parytime.PrayTimeRepository
import com.galvinex.solat.parytime.SoundPreferences
import com.galvinex.solat.place.PlaceConstants
import com.galvinex.solat.storage.GeneralStorage

import galvinex.com.common.base.TerminalLauncher

import java.util.Calendar
import java.util.TreeSet

import kotlinx.android.synthetic.main.fragment_pray_time_board.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import unnamed.PrayerNames
import unnamed.TimeUtil

class PrayTimeDisplayFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated before any listener or loop that reads it can run; reading it
     * earlier throws.
     */
    lateinit var praySoundStorage: SoundPreferences
    lateinit var generalStorage: GeneralStorage
    private var serviceBound = false
    /**
     * Holds the latest binding made by the sound icon, so the next click and onDestroyView can
     * unbind it; null when nothing is bound.
     */
    private var soundConnection: ServiceConnection? = null
    /**
     * Last entity passed to updatePrayTimeDisplay. While it is null, a tap on the time area starts
     * the permission flow and a tap on the sound icon does nothing.
     */
    var currentEntity: PrayTimeEntity? = null
    /**
     * Set to true only when the six-second timeout finds no stored PrayTimeEntity.
     */
    var firstLoad: Boolean = false
    /**
     * Kept so onPrayTimeEvent can close it; the timeout runnable acts only if it is still showing.
     */
    var progressDialog: ProgressDialog? = null
    var alertDialog: AlertDialog? = null

    /**
     * Matched against requestCode in onRequestPermissionsResult.
     */
    private val locationRequestCode = 1

    /**
     * Unregistering here stops the subscriber methods from touching views after they are
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        soundConnection?.let { activity?.unbindService(it) }
        soundConnection = null
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_pray_time_board, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        praySoundStorage = SoundPreferences(context)
        generalStorage = GeneralStorage(context)
        // Shows the last stored zone at once, before any address or prayer-time event arrives.
        text_location?.text = mGeneralStorage.lastKnownZone
        startBackgroundAnimation()
        startPeriodicUpdate()
        // Outside home mode the root view shrinks to a fixed small height and the search bar is
        // hidden.
        if (!isHomeMode()) {
            val layoutParams = view?.layoutParams
            layoutParams?.height = resources.getDimensionPixelSize(R.dimen.azan_height_small)
            view?.layoutParams = layoutParams
            search_bar?.visibility = View.GONE
        } else {
            search_bar?.visibility = View.VISIBLE
            search_bar?.setOnClickListener {
                (TerminalLauncher.Companion).launchFragmentByName(
                        context, (TerminalLauncher.Companion).searchFragmentName, 1048592, null)
            }
        }
        btn_refresh?.setOnClickListener {
            requestLocationAccess()
        }
        pray_time_area?.setOnClickListener {
            if (currentEntity == null) {
                requestLocationAccess()
            } else {
                if (isHomeMode()) {
                    Analytics.reportWithValue(context, "HomeClick", "PrayTime")
                    (TerminalLauncher.Companion).launchFragmentWithTheme(context, PrayTime4Fragment::class.java, 1048592, Bundle())
                }
            }
        }
        icon_sound?.setOnClickListener {
            if (currentEntity == null) return@setOnClickListener
            // toggleLocker returns the new state for this prayer key; the icon and toast reflect
            // it, and the PraySoundEvent makes subscribers, this fragment included, redraw.
            val state = praySoundStorage.toggleLocker(currentEntity!!.key)
            val imageView = icon_sound
            imageView?.setImageResource(praySoundStorage.getIconForState(state))
            Toast.makeText(context, praySoundStorage.getStateLabel(context, state), Toast.LENGTH_SHORT).show()
            EventBus.getDefault().post(PraySoundEvent(null))

            val intent = Intent(context, AzhanService.getServiceClass())
            // Unbinds the previous connection before replacing it, so only one binding is held at
            // a time.
            soundConnection?.let { activity.unbindService(it) }
            val connection = object : ServiceConnection {
                override fun onServiceDisconnected(name: ComponentName?) {
                }

                // Reads currentEntity when the connection is made, not when the icon was clicked.
                override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                    val iRemoteService = IRemoteService.Stub.asInterface(binder)
                    iRemoteService?.playPrayer(currentEntity!!.key)
                }

            }
            soundConnection = connection
            // With flags 0 the bind does not create the service, so onServiceConnected fires only
            // once the service is running.
            activity.bindService(intent, connection, 0)
        }
        if ((PrayTimeRepository.Companion).current == null) {
            checkLocationPermission()
        }
    }

    /**
     * Lets other components trigger the permission check again by posting HomeReserved.
     */
    @Subscribe
    fun onRequestPermissionEvent(event: HomeReserved) {
        checkLocationPermission()
    }

    /**
     * When permission is missing it asks and returns, and the flow resumes in
     * onRequestPermissionsResult; when granted it goes straight to the network check.
     */
    private fun checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    locationRequestCode)
            return
        }
        checkNetworkAndLoad()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == locationRequestCode) {
            // An empty grantResults, as when the request is cancelled, is treated as a denial:
            // HomeMarker is posted and a long toast is shown.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onLocationPermissionGranted()
            } else {
                EventBus.getDefault().post(HomeMarker())
                Toast.makeText(context, R.string.loading_location_failed, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Posts HomePlaceholder and then calls the parent's onFailed when the parent implements
     * PrayTimeCallback.
     */
    private fun onLocationPermissionGranted() {
        EventBus.getDefault().post(HomePlaceholder())
        val parentFragment = parentFragment
        if (parentFragment is PrayTimeCallback) {
            parentFragment.onFailed()
        }
    }

    private fun requestLocationAccess() {
        checkLocationPermission()
    }

    /**
     * With an active network the parent is told onLoading; without one only a toast appears. The
     * loading dialog is shown in both cases.
     */
    private fun checkNetworkAndLoad() {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo != null) {
            val parentFragment = parentFragment
            if (parentFragment is PrayTimeCallback) {
                parentFragment.onLoading()
            }
        } else {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show()
        }
        showLoadingDialog()
    }

    /**
     * Creates a new ProgressDialog on every call and overwrites the field.
     */
    private fun showLoadingDialog() {
        progressDialog = ProgressDialog(context)
        progressDialog!!.setMessage(getString(R.string.loading))
        progressDialog!!.show()

        // If nothing was loaded after a while, offer to choose the place by hand
        Handler().postDelayed({
            // The Handler outlives the view, so a destroyed fragment must not build dialogs.
            if (isDestroyed) return@postDelayed
            // Still showing after 6000 ms means neither a prayer-time event nor a failure has
            // dismissed it.
            if (progressDialog != null && progressDialog?.isShowing == true) {
                progressDialog?.dismiss()
                // If the ActiveAndroid table already holds any PrayTimeEntity, the dialog just
                // closes and no place prompt appears.
                if (!Select().from(PrayTimeEntity::class.java).exists()) {
                    firstLoad = true
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle(R.string.location_failed_title)
                    builder.setMessage(R.string.location_failed_message)
                    builder.setPositiveButton(R.string.ok) { dialog, _ ->
                        openPlaceChooser()
                        dialog.dismiss()
                    }
                    alertDialog = builder.show()
                }
            }
        }, 6000)

    }

    private fun openPlaceChooser() {
        (PlaceConstants.Companion).openPlaceScreen(context, (PlaceConstants.Companion).fromFirstRun)
    }

    /**
     * Redraws with the repository's today list so the sound icon matches the toggled state.
     */
    @Subscribe
    fun onPraySoundEvent(event: PraySoundEvent) {
        if (currentEntity != null) {
            updatePrayTimeDisplay(currentEntity!!, (PrayTimeRepository.Companion).todayTimes)
        }
    }

    @Subscribe
    @SuppressLint("SetTextI18n")
    fun onPrayTimeEvent(event: PrayTimeEvent) {
        log("get pray time event")
        // Clearing both dialog fields makes the pending timeout runnable find nothing showing.
        progressDialog?.dismiss()
        progressDialog = null
        alertDialog?.dismiss()
        alertDialog = null
        // The entity comes from the repository, and the event supplies only the list of today's
        // times.
        val entity = (PrayTimeRepository.Companion).current
        if (entity != null) {
            updatePrayTimeDisplay(entity, event.mCurrentPrayTime)
        } else {
            // With no entity, placeholders replace the texts and the refresh button is shown so
            // the user can retry.
            icon_sound.visibility = View.GONE
            text_time?.text = "--"
            text_pray_time?.text = "--"
            val btnRefresh = btn_refresh
            btnRefresh.visibility = View.VISIBLE
        }
        text_location?.text = mGeneralStorage.lastKnownZone
        dismissProgressDialog()
    }

    @Subscribe
    @SuppressLint("SetTextI18n")
    fun onAddressLoaded(event: AddressLoadedEvent) {
        text_location?.text = event.address.zone
    }

    @Subscribe
    fun onPrayTimeFailedEvent(event: PrayTimeLoadingFailedEvent) {
        log("get pray time failed")
        // The subscriber runs on the posting thread, so the dialog is built on the UI thread.
        activity.runOnUiThread {
            dismissProgressDialog()
            val builder = AlertDialog.Builder(activity).setTitle(R.string.location_failed_title).setMessage(R.string.location_failed_message)
            builder.setPositiveButton(R.string.ok) { _, _ ->
                (PlaceConstants.Companion).openPlaceScreen(context, (PlaceConstants.Companion).fromFirstRun)
            }
            builder.show()
        }
    }

    /**
     * Marks the service as bound and tells a PrayTimeCallback parent that loading finished.
     */
    @Subscribe
    fun onServiceBinded(event: ServiceConnectedEvent) {
        serviceBound = true
        if (serviceBound) {
            val parentFragment = parentFragment
            if (parentFragment is PrayTimeCallback) {
                parentFragment.onLoaded()
            }
        }
    }

    /**
     * currentEntity is set first so the per-second loop and the sound toggle use the new entry.
     * The parent receives the same icon and background resource ids that were applied here.
     */
    fun updatePrayTimeDisplay(current: PrayTimeEntity, set: TreeSet<PrayTimeEntity>?) {
        currentEntity = current
        val imageView = icon_sound
        imageView.visibility = View.VISIBLE
        val btnRefresh = btn_refresh
        btnRefresh.visibility = View.GONE
        updateCountdownText(current)
        updateBottomList(current, set)
        val bcg = (PrayTimeDrawables.Companion).getBackgroundRes(current.key)
        val iconRes = praySoundStorage.getStateIcon(current.key)
        imageView.setImageResource(iconRes)
        pray_time_bcg?.setImageResource(bcg)
        val parentFragment = parentFragment
        if (parentFragment is PrayTimeCallback) {
            parentFragment.onPrayTimeReady(iconRes, bcg, current)
        }
    }

    /**
     * Scales from 1.0 to 1.3 around the centre over 12 s, then reverses without end, giving a 24 s
     * in-and-out cycle.
     */
    private fun startBackgroundAnimation() {
        val scaleAnimation = ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 12000L
        scaleAnimation.repeatMode = Animation.REVERSE
        scaleAnimation.repeatCount = Animation.INFINITE
        pray_time_bcg?.startAnimation(scaleAnimation)
    }

    /**
     * Two loops share one Handler: a per-minute refresh from the repository and a per-second
     * countdown.
     */
    private fun startPeriodicUpdate() {
        val handle = Handler()
        handle.post(object : Runnable {
            override fun run() {
                if (isDestroyed) return
                val current = (PrayTimeRepository.Companion).current
                if (current == null) {
                    log("get no pray time")
                    val parentFragment = parentFragment
                    if (parentFragment is PrayTimeCallback) {
                        parentFragment.onLoaded()
                    }
                } else {
                    val set = (PrayTimeRepository.Companion).todayTimes
                    updatePrayTimeDisplay(current, set)
                }
                // Run again at the start of the next minute
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.MINUTE, 1)
                calendar.set(Calendar.SECOND, 0)
                val delay = calendar.timeInMillis - System.currentTimeMillis()
                log("delay: $delay")
                if (delay > 0) {
                    handle.postDelayed(this, delay)
                }
            }
        })
        // First runs after 1 s, then reposts itself every 1000 ms until isDestroyed; it only
        // refreshes the countdown text.
        handle.postDelayed(object : Runnable {
            override fun run() {
                if (isDestroyed) return
                if (currentEntity != null) {
                    updateCountdownText(currentEntity!!)
                }
                handle.postDelayed(this, 1000)
            }
        }, 1000)
    }

    @SuppressLint("SetTextI18n")
    private fun updateCountdownText(current: PrayTimeEntity) {
        text_time?.text = "${getString(R.string.left_until)} ${PrayerNames().localizedPrayerName(context, current.key)}"
        // When the current hour and minute equal the entry's time the countdown is blanked. A
        // non-positive secondsUntil leaves the previous text unchanged.
        if (TimeUtil.currentHourMinute() == current.value) {
            text_pray_time?.text = ""
        } else {
            val seconds = TimeUtil.secondsUntil(current.value)
            if (seconds > 0) {
                text_pray_time?.text = TimeUtil.formatSeconds(seconds)
            }
        }
    }

    /**
     * Missing arguments or a missing "home" key both mean home mode.
     */
    private fun isHomeMode() = arguments?.getBoolean("home", true) ?: true

    /**
     * This runs every minute and on events, so the row is cleared before rebuilding. Home mode
     * lists each entry and highlights the one whose key matches; otherwise only the current entry
     * is shown, highlighted.
     */
    private fun updateBottomList(current: PrayTimeEntity, set: TreeSet<PrayTimeEntity>?) {
        if (set == null || set.isEmpty()) {
            pray_time_bottom?.visibility = View.GONE
        } else {
            pray_time_bottom?.visibility = View.VISIBLE
            pray_time_bottom?.removeAllViews()
            if (isHomeMode()) {
                set.forEach {
                    addPrayTimeItem(it, it.sameKey(current))
                }
            } else {
                addPrayTimeItem(current, true)
            }
        }
    }

    /**
     * The item is inflated without attaching it and then added by hand. Only a selected item gets
     * the theme colour on both text and icon, and since items are recreated on every rebuild, no
     * tint carries over.
     */
    private fun addPrayTimeItem(entity: PrayTimeEntity, selected: Boolean) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_item_pray_time_display,
                pray_time_bottom, false)
        val textTime = view.findViewById<TextView>(R.id.pray_time_board_time)
        textTime.text = entity.value
        val imageView = view.findViewById<ImageView>(R.id.pray_time_board_icon)
        imageView.setImageResource((PrayTimeDrawables.Companion).getIconRes(entity.key))
        if (selected) {
            val color = resources.getColor(R.color.theme)
            textTime.setTextColor(color)
            imageView.setColorFilter(color)
        }
        pray_time_bottom?.addView(view)
    }

    companion object
}
