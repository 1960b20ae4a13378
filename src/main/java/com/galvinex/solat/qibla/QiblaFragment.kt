/*
 * Shows the qibla bearing and the distance to the Kaaba for the device's location, turning a
 * themed compass pointer toward that bearing. onCreateView creates the compass sensor and
 * registers for EventBus events, and onViewCreated then asks for location permission. A location
 * comes either from storage or from a LocationChangeEvent that follows a request to the
 * prayer-time service. updateQibla is the one place that stores lastLocation, animates the
 * pointer, restarts the sensor and writes the title, direction and distance. sendFeedback reads
 * the direction and lastLocation fields that updateQibla leaves behind.
 */
package com.galvinex.solat.qibla

import android.Manifest
import android.animation.ObjectAnimator
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.galvinex.solat.PrivacyPolicy
import com.galvinex.solat.R
import com.galvinex.solat.common.entity.LocationChangeEvent
import com.galvinex.solat.common.fragment.BaseSecondaryFragment
import com.galvinex.solat.common.service.BasePrayTimeService
import com.galvinex.solat.feedback.QiblaFeedbackFragment
import com.galvinex.solat.feedback.SpotlightHelper

import common.GeoUtils
import common.network.ImageLoader

import galvinex.com.common.base.BaseTerminalActivity
import galvinex.com.common.base.TerminalLauncher

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

import unnamed.BitmapUtil
import unnamed.CompassSensor

class QiblaFragment : BaseSecondaryFragment() {
    /**
     * Holds the running pointer animation so the next update can cancel it; it stays null until
     * updateQibla first gets a non-null location.
     */
    private var compassAnimator: ObjectAnimator? = null
    /**
     * Assigned in onCreateView, which runs before the resume, pause, destroy and update callbacks
     * that use it.
     */
    lateinit var compass: CompassSensor
    private val requestCode: Int = 1 // Request code for the location permission request.
    /**
     * Last value passed to updateQibla, including null; onResume starts the sensor only when it is
     * set, and sendFeedback reports it.
     */
    private var lastLocation: Location? = null
    /**
     * Bearing in whole degrees from 0 to 359, such as "45°"; empty until updateQibla receives a
     * location.
     */
    private var direction = ""

    companion object {
    }

    override fun getMenuResId(): Int {
        return R.menu.cal_qiblat
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId

        // Opens CompassFragment with an empty bundle and returns true to mark the item handled;
        // other item ids fall through to the superclass.
        if (id == R.id.qiblat_theme) {
            (TerminalLauncher.Companion).launchFragment(requireContext(), CompassFragment::class.java, Bundle())
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title is only set when the host is a BaseTerminalActivity.
        if (activity is BaseTerminalActivity) {
            activity!!.setTitle(R.string.main_qiblat)
        }
        val view = inflater.inflate(R.layout.fragment_qiblat, container, false)
        compass = CompassSensor(requireActivity())

        // Paired with the unregister in onDestroyView, so this fragment is registered once per
        // view; EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The feedback button and its first-run guide are shown only after privacy consent.
        if ((PrivacyPolicy.Companion).hasConsented(requireContext())) {
            requireView().findViewById<ImageView>(R.id.btn_feedback)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.btn_feedback)?.setOnClickListener {
                sendFeedback()
            }
        } else {
            requireView().findViewById<ImageView>(R.id.btn_feedback)?.visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.qiblat_location).text = "${mGeneralStorage.lastKnownZone}, ${mGeneralStorage.country}"

        // Fetch Qiblat themes.
        QiblatThemeUpdater().fetchQiblatThemes()

        if ((PrivacyPolicy.Companion).hasConsented(requireContext())) {
            showFeedbackGuide()
        }

        requestLocation()
    }

    override fun onResume() {
        super.onResume()
        val selectedTheme = QiblatUtils.getSelectedTheme()
        if (selectedTheme.baseUrl.startsWith("drawable://")) {
            requireView().findViewById<ImageView>(R.id.compass_base).setImageResource(R.drawable.qiblat_base_default)
        } else {
            ImageLoader.getInstance().display(selectedTheme.baseUrl, requireView().findViewById<ImageView>(R.id.compass_base))
        }
        if (selectedTheme.pointerUrl.startsWith("drawable://")) {
            requireView().findViewById<ImageView>(R.id.compass_pointer).setImageResource(R.drawable.qiblat_pointer_default)
        } else {
            ImageLoader.getInstance().display(selectedTheme.pointerUrl, requireView().findViewById<ImageView>(R.id.compass_pointer))
        }

        // updateQibla stops and restarts the sensor as well, so this start only covers resuming
        // after an earlier fix.
        if (lastLocation != null) compass.start()
        // A null stored location clears lastLocation and leaves the screen unchanged.
        updateQibla(mGeneralStorage.getLastKnownLocation())
    }

    override fun onPause() {
        super.onPause()
        compass.stop()
    }

    private fun showFeedbackGuide() {
        // The spotlight guide appears only the first time, 300 ms after the view is set up.
        if (this.mGeneralStorage.isFirstTime("feedback")) {
            runDelayed(Runnable {
                val contentView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_guide_report_qibla, null)
                SpotlightHelper.Companion.show(requireActivity(), contentView, requireView().findViewById<ImageView>(R.id.btn_feedback))
            }, 300)
        }
    }

    private fun requestLocation() {
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    requestCode)
        } else {
            // Permission has already been granted
            fetchLocation(false)
        }
    }

    /**
     * A stored location is used right away. Otherwise a progress dialog is shown and the service
     * is asked to start location updates and a prayer-time request, and the result arrives later
     * through onLocationChanged. requestFromUser is only logged.
     */
    private fun fetchLocation(requestFromUser: Boolean) {
        log("permission granted: ")
        var location = mGeneralStorage.getLastKnownLocation()
        if (location != null) {
            log("location not null: ")
            updateQibla(location)
        } else {
            showCancellableProgressBar()
            log("from user: $requestFromUser")
            var intent = Intent(requireContext(), BasePrayTimeService::class.java)
            requireContext().bindService(intent, object : ServiceConnection {
                override fun onServiceConnected(componentName: ComponentName?, binder: IBinder?) {
                    log("serviec connected ")
                    val service = (binder as BasePrayTimeService.LocalBinder).getService()
                    service.startLocationUpdates()
                    service.requestPrayTime(true)
                    // context may be null if the fragment was detached before the connection came
                    // up.
                    context?.unbindService(this)
                }

                override fun onServiceDisconnected(name: ComponentName?) {

                }
            }, 0)
            // Binding with flag 0 does not create the service, so this start is what brings it up
            // and lets the connection above complete.
            requireContext().startService(intent)
        }
    }

    override fun onRequestPermissionsResult(_requestCode: Int, _permissions: Array<String>, _grantResults: IntArray) {
        super.onRequestPermissionsResult(_requestCode, _permissions, _grantResults)
        // Only the request code used in requestLocation is handled; an empty result array, as on a
        // cancelled prompt, counts as a denial.
        if (_requestCode == requestCode) {
            if (_grantResults.isNotEmpty() && _grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                fetchLocation(true)
            } else {
                // permission denied
                Toast.makeText(requireContext(), R.string.loading_location_failed, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun showCancellableProgressBar() {
        super.showCancellableProgressBar()
        // If no location has dismissed the dialog within 5 seconds, it is closed here and a
        // failure toast is shown.
        Handler().postDelayed({
            dialog?.apply {
                if (isShowing) {
                    dismiss()
                    Toast.makeText(requireContext(), R.string.loading_location_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }, 5000)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        compass.stop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * With the default EventBus thread mode, this runs on the thread that posted the event.
     */
    @Subscribe
    fun onLocationChanged(event: LocationChangeEvent) {
        updateQibla(event.location)
    }

    private fun updateQibla(location: Location?) {
        lastLocation = location
        // lastLocation is assigned before this check, so a null location clears it.
        if (location == null) return
        dismissProgressDialog()
        // The bearing in degrees may be negative, which the formatting below corrects.
        val rotation = QiblatUtils.calculateQiblaDirection(location)
        // Every update turns the pointer over one second, from where it stands to the new bearing;
        // later updates first cancel the previous animator and clear any animation on the current arrowView.
        if (compassAnimator != null) {
            compassAnimator?.cancel()
            compass.arrowView.clearAnimation()
        }
        val pointer = requireView().findViewById<ImageView>(R.id.compass_pointer)
        // Animates the pointer from its current angle to the new bearing.
        compassAnimator = ObjectAnimator.ofFloat(pointer, "rotation", pointer.rotation, rotation.toFloat())
        // The sensor's arrow view is pointed at the compass group before the sensor is restarted,
        // so the restart picks up this view.
        compass.arrowView = requireView().findViewById<FrameLayout>(R.id.compass_groupview)
        compassAnimator?.duration = 1000
        compassAnimator?.start()
        compass.stop()
        compass.start()
        // Negative bearings wrap into 0–359, and the fraction is truncated: -45.7 becomes 314.3,
        // shown as "314°", while 45.7 is shown as "45°".
        direction = if (rotation < 0) "${(rotation + 360).toInt()}°" else "${rotation.toInt()}°"
        if (activity is BaseTerminalActivity) {
            requireActivity().title = "${getString(R.string.main_qiblat)}: $direction"
        }
        requireView().findViewById<TextView>(R.id.qiblat_direction)?.text = direction
        // dis is in metres. For example, 750.6 is shown as "750m" and 8523400 as "8523km", because
        // integer conversion truncates.
        val dis = GeoUtils.distance(location.latitude, location.longitude, QiblatUtils.KAABA_LATITUDE, QiblatUtils.KAABA_LONGITUDE)
        var disStr = if (dis < 1000) "${dis.toInt()}m" else "${(dis / 1000).toInt()}km"

        requireView().findViewById<TextView>(R.id.qiblat_distance)?.text = getString(R.string.distance_from_mekka, disStr)
    }

    private fun sendFeedback() {
        // Turning on the drawing cache lets the compass group be read back as a bitmap.
        requireView().findViewById<FrameLayout>(R.id.compass_groupview).isDrawingCacheEnabled = true
        val screenShot = requireView().findViewById<FrameLayout>(R.id.compass_groupview).drawingCache
        val imageWidthInPx = 300f
        // Height that keeps the aspect ratio at 300 px width: a 600×900 view gives 300×900/600 =
        // 450.
        val rate: Float = imageWidthInPx * screenShot.height / screenShot.width
        val finalBitmap = BitmapUtil.scaleBitmap(Bitmap.createBitmap(screenShot), imageWidthInPx, rate)

        val json = JSONObject()
        json.put("rotation", direction)
        // Sent as "latitude,longitude", or as the text "null" when no location is known.
        json.put("location", lastLocation?.run {
            "${lastLocation!!.latitude},${lastLocation!!.longitude}"
        } ?: "null")

        // The feedback screen receives the scaled screenshot and the JSON string.
        QiblaFeedbackFragment.start(requireContext(), finalBitmap, json.toString())
    }
}
