/*
 * Runs the settings screen: it loads label arrays, binds to and starts the prayer-time service,
 * registers on EventBus, fills switches and labels from storage, and sends every click and toggle
 * through two shared listeners. Turning the automatic-location switch on leads either to a
 * location permission request or to a prayer-time request on the bound service. The answers arrive
 * as EventBus events, which close the progress dialog and refresh the method and zone labels.
 * onDestroyView undoes the registration, the binding and the service start made in onCreateView.
 */
package galvinex.com.mplus.tabs.me

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast
import com.activeandroid.query.Delete
import com.galvinex.solat.Analytics
import com.galvinex.solat.calendar.CalEvent
import com.galvinex.solat.common.entity.AddressLoadedEvent
import com.galvinex.solat.common.entity.PrayTimeEvent
import com.galvinex.solat.common.entity.PrayTimeLoadingFailedEvent
import com.galvinex.solat.common.fragment.BaseFragment
import com.galvinex.solat.common.service.BasePrayTimeService
import com.galvinex.solat.parytime.IRemoteService
import com.galvinex.solat.place.PlaceConstants
import com.galvinex.solat.setting.LanguageChangeEvent
import com.galvinex.solat.setting.ThemeChangeEvent
import com.galvinex.solat.setting.collections.NoteFragment
import com.galvinex.terminal.TerminalActivity
import galvinex.com.common.AppInfo
import galvinex.com.mplus.MplusService
import galvinex.com.mplus.R
import kotlinx.android.synthetic.main.fragment_settings.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.LockManager
import unnamed.LockSupport

class SettingFragment : BaseFragment() {

    /**
     * Theme labels; the position of each label is the theme index kept in storage.
     */
    lateinit var themes: Array<String>

    /**
     * Language display names, indexed by list position; used by updateViews and for the label set
     * after a language is picked.
     */
    lateinit var languages: Array<String>
    /**
     * News source labels; only the first one is ever shown.
     */
    lateinit var sources: Array<String>
    lateinit var langNames: Array<String>
    /**
     * Checked in onRequestPermissionsResult so that only the location request made here is
     * handled.
     */
    private val permissionRequestCode = 1
    /**
     * Read once when the fragment is constructed; it picks the Indonesian language list and turns
     * on the index swap in fromStoredLang and toStoredLang.
     */
    private val isIndonesian = "id" == AppInfo.getLanguage()
    /**
     * Storage keeps the position, not the offset: a stored 0 shows "-2", 2 shows "0" and 3 shows
     * "+1", so stored values must lie in 0..4.
     */
    val hijriOffsets: Array<String> = arrayOf("-2", "-1", "0", "+1", "+2")
    /**
     * Set only by serviceConnection, and null before it connects or after it disconnects; callers
     * just log and skip the request while it is null.
     */
    var service: BasePrayTimeService? = null

    /**
     * The arrays are loaded before the view is inflated because updateViews indexes them.
     * Registration here is paired with the unregister in onDestroyView.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        log("onCreateView")

        themes = resources.getStringArray(R.array.themes)
        languages = resources.getStringArray(R.array.languages)
        sources = resources.getStringArray(R.array.sources)
        langNames = resources.getStringArray(R.array.lang)
        bindPrayTimeService()

        EventBus.getDefault().register(this)
        return inflater?.inflate(R.layout.fragment_settings, container, false)
    }

    /**
     * The service is stopped as well as unbound, because bindPrayTimeService also started it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)

        context.unbindService(serviceConnection)
        context.stopService(Intent(context, BasePrayTimeService::class.java))
    }

    /**
     * Views are filled before the switch listeners are attached, so setChecked from storage does
     * not trigger tracking, permission requests or service calls.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        hideTestViews()
        bindClickListeners()
        updateViews()
        bindSwitchListeners()
    }

    /**
     * This runs after bindSwitchListeners, so turning the switch on here fires switchListener and
     * then applyAutomatic(true). setChecked fires the listener only if the state actually changes.
     */
    override fun onResume() {
        super.onResume()
        if (!hasSavedLocation()) {
            setting_auto_switch.setChecked(true)
        }
    }

    private fun hideTestViews() {
        setting_test_group.setVisibility(View.GONE)
        setting_premium_clear_btn.setVisibility(View.GONE)
        setting_test_disable_lock_ad.setVisibility(View.GONE)
        setting_test_use_enter_ad.setVisibility(View.GONE)
    }

    /**
     * Every lookup indexes an array with a value from storage, so stored indices must fit those
     * arrays. Only the automatic flag falls back to false when storage is null.
     */
    fun updateViews() {
        setting_auto_switch.setChecked(storage?.getAutomatic() ?: false)
        setting_language.setText(languages[storage.getLang()])

        setting_news_source.setText(sources[0])
        setting_adjustment.setText(hijriOffsets[storage.getHijriAdjustment()])
        setting_news_hub_cb.setChecked(storage.isNewsHubEnable())
        setting_news_push_cb.setChecked(storage.isPushEnable(1))
        setting_quran_push_cb.setChecked(storage.isPushEnable(2))
        setting_quran_last_read_cb.setChecked(storage.jumpToLastRead())
        setting_notification_switch.setChecked(storage.isNotificationEnabled())

        btn_setting_theme.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showThemeDialog()
            }
        })
    }

    /**
     * Fired once an address is resolved; it reloads method, state, zone and country from storage
     * rather than from the event.
     */
    @Subscribe
    fun onStateZoneSelect(event: AddressLoadedEvent) {
        val method = storage?.getMethod() ?: ""
        setMethodText(method)

        val state = storage.getLastKnownState()
        val zone = storage.getLastKnownZone()
        val country = storage.getCountry()

        updateZoneText(state, zone, country)
    }

    @Subscribe
    fun onPrayTimeFailedEvent(event: PrayTimeLoadingFailedEvent) {
        // The event may be posted off the main thread, so dialog and view work is moved onto the
        // UI thread.
        activity.runOnUiThread {
            dismissProgressDialog()

            AlertDialog.Builder(activity)
                .setTitle(R.string.location_failed_title)
                .setMessage(R.string.location_failed_message)
                .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        // Unchecking fires switchListener, so applyAutomatic(false) runs, which
                        // opens the place screen or does a manual refresh.
                        setting_auto_switch.setChecked(false)
                    }
                })
                .show()
        }
    }

    @Subscribe
    fun onPrayTimeEvent(event: PrayTimeEvent) {
        onPrayTimesReady()
    }

    /**
     * The Boolean is ignored; the call is made for its side effect of refreshing the method and
     * zone labels.
     */
    private fun onPrayTimesReady() {
        dismissProgressDialog()

        hasSavedLocation()
    }

    private fun showProgress() {
        log("show progress bar")
        showCancellableProgressBar()
    }

    /**
     * Keeps the bound service in the service field and resets its retry state as soon as it
     * connects.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            service = null
        }

        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            log("serviec connected ")
            service = (binder as BasePrayTimeService.LocalBinder).service
            service?.resetRetry()
        }
    }

    private val switchListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
            // Reports the view's resource entry name together with the new state, e.g.
            // "setting_news_hub_cb:true". A switch with no branch below, such as
            // setting_enter_ad_switch, is only reported.
            trackSetting(resources.getResourceEntryName(compoundButton.id) + ":" + isChecked)

            when (compoundButton.id) {
                R.id.setting_auto_switch -> applyAutomatic(isChecked)
                R.id.setting_news_hub_cb -> storage.setNewsHubEnable(isChecked)
                R.id.setting_news_push_cb -> onPushToggled(1, isChecked)
                R.id.setting_quran_push_cb -> onPushToggled(2, isChecked)
                R.id.setting_quran_last_read_cb -> saveJumpToLastRead(isChecked)
                R.id.setting_lock_switch -> {
                    LockManager.enableLock(context)
                }
                // MplusService is started before binding with flags 0, so it keeps running after
                // the one-shot binding is released. The preference is saved and the sound flag is
                // pushed over the remote interface only once the binder arrives.
                R.id.setting_notification_switch -> {
                    // start service and then get binder
                    val intent = Intent(context, MplusService::class.java)
                    context.startService(intent)
                    context.bindService(intent, object : ServiceConnection {
                        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                            storage.setNotificationEnabled(isChecked)
                            IRemoteService.Stub.asInterface(binder).setSoundEnabled(isChecked)
                            // Unbinding inside the callback makes each toggle open and close its
                            // own connection.
                            context.unbindService(this)
                        }

                        override fun onServiceDisconnected(name: ComponentName?) {

                        }
                    }, 0)
                }
            }
        }
    }

    private fun bindSwitchListeners() {
        setting_auto_switch.setOnCheckedChangeListener(switchListener)
        setting_news_hub_cb.setOnCheckedChangeListener(switchListener)
        setting_news_push_cb.setOnCheckedChangeListener(switchListener)
        setting_quran_push_cb.setOnCheckedChangeListener(switchListener)
        setting_quran_last_read_cb.setOnCheckedChangeListener(switchListener)
        setting_enter_ad_switch.setOnCheckedChangeListener(switchListener)
        setting_notification_switch.setOnCheckedChangeListener(switchListener)
    }

    private fun saveJumpToLastRead(isChecked: Boolean) {
        storage.jumpToLastRead(isChecked)
    }

    /**
     * The flag is saved first, because showMethodDialog reads it back and only opens the place
     * screen when automatic is off.
     */
    private fun applyAutomatic(isChecked: Boolean) {
        storage?.setAutomatic(isChecked)

        if (isChecked) {
            refreshPrayTimes(isChecked)
        } else {
            val hasSavedLocation = hasSavedLocation()
            if (!hasSavedLocation) {
                showMethodDialog()
            } else {
                refreshPrayTimes(isChecked)
            }
        }
    }

    private fun onPushToggled(type: Int, isChecked: Boolean) {
    }

    private fun bindClickListeners() {
        setting_lock_ad_enable.setOnClickListener(clickListener)
        setting_lock_ad_disable.setOnClickListener(clickListener)
        setting_method_view.setOnClickListener(clickListener)
        setting_zone_view.setOnClickListener(clickListener)
        setting_adjustment_btn.setOnClickListener(clickListener)
        setting_language_btn.setOnClickListener(clickListener)
        setting_clear_data.setOnClickListener(clickListener)
        setting_news_source_btn.setOnClickListener(clickListener)
        setting_premium_clear_btn.setOnClickListener(clickListener)
        setting_lock_layout.setOnClickListener(clickListener)
        me_notes_btn.setOnClickListener(clickListener)

        // The lock row is shown only when LockSupport reports support; its click listener is
        // attached either way.
        if (LockSupport().isSupported()) {
            setting_lock_layout.setVisibility(View.VISIBLE)
        } else {
            setting_lock_layout.setVisibility(View.GONE)
        }
    }

    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // The entry name is also the analytics value, so renaming a view id changes what gets
            // reported.
            val name = resources.getResourceEntryName(v.id)

            trackSetting(name)

            when (v.id) {
                R.id.setting_clear_data -> clearCalEvents()
                R.id.setting_method_view -> showMethodDialog()
                R.id.setting_zone_view -> showZoneDialog()
                R.id.setting_lock_layout -> {
                    LockManager.openLockSettings(context)
                }
                R.id.setting_news_source_btn -> {
                    showNewsSourceDialog()
                }
                R.id.setting_adjustment_btn -> {
                    showAdjustmentDialog()
                }
                R.id.setting_language_btn -> {
                    showLanguageDialog()
                }
                R.id.me_theme_btn -> {
                    showThemeDialog()
                }
                R.id.setting_premium_clear_btn -> {
                    // Restarting with the same intent recreates the activity while keeping its
                    // extras.
                    val intent = activity.intent
                    activity.finish()
                    activity.startActivity(intent)
                }
                R.id.setting_source -> {
                    showComingSoon()
                }
                R.id.btn_like_us -> {
                    openFacebookPage()
                }
                R.id.me_notes_btn -> {
                    TerminalActivity.launch(activity, NoteFragment::class.java)
                }
            }
        }
    }

    private fun requestLocationPermission() {
        requestPermissions(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), permissionRequestCode)
    }

    /**
     * Flags 0 means the bind does not create the service; the startService call right after does
     * that, and serviceConnection fires once it is up.
     */
    private fun bindPrayTimeService() {
        val intent = Intent(context, BasePrayTimeService::class.java)
        context.bindService(intent, serviceConnection, 0)
        context.startService(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            // An empty result array means the request was cancelled and counts as a denial;
            // unchecking the switch then runs applyAutomatic(false) through the listener.
            if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // user denies permission
                setting_auto_switch.setChecked(false)
            } else {
                // user allows permission
                if (service != null) {
                    log("service is not null")
                    showProgress()
                    // Location updates are started before the automatic prayer-time request, so
                    // that request can use a location.
                    service!!.startLocationUpdates()
                    service!!.requestPrayTime(true)
                } else {
                    log("service is null")
                }
            }
        }
    }

    private fun refreshPrayTimes(isAuto: Boolean) {
        // Only automatic mode needs the permission. When it is missing, the request stops here and
        // carries on in onRequestPermissionsResult; manual mode goes straight to the service.
        if (isAuto && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission()
        } else {
            if (service != null) {
                log("service is not null")
                showProgress()
                service!!.resetRetry()
                service!!.requestPrayTime(isAuto)
            } else {
                log("service is null")
            }
        }
    }

    private fun clearCalEvents() {
        // Deletes every CalEvent row in one query, with no confirmation step.
        Delete().from(CalEvent::class.java).execute<CalEvent>()
    }

    // return if has info alrady.
    private fun hasSavedLocation(): Boolean {
        // Returns false only when both the state and the zone are empty, and true when storage is
        // null. When a location exists, it also refreshes the method and zone labels.
        val storage = storage
        if (storage != null) {
            val state = storage.getLastKnownState()
            if (state.isEmpty()) {
                val zone = storage.getLastKnownZone()

                if (zone.isEmpty()) {
                    return false
                }
            }

            val method = storage.getMethod()
            setMethodText(method)

            val state2 = storage.getLastKnownState()
            val zone2 = storage.getLastKnownZone()
            val country = storage.getCountry()

            updateZoneText(state2, zone2, country)
        }
        return true
    }

    private fun openFacebookPage() {
        val intent = Intent("android.intent.action.VIEW")
        intent.data =
            Uri.parse(buildFacebookUrl("examplepage"))
        context.startActivity(intent)
    }

    fun buildFacebookUrl(id: String): String {
        val url = "https://www.facebook.com/" + id

        val packageManager = context.packageManager
        try {
            val applicationInfo = packageManager.getPackageInfo("com.facebook.katana", 0)
            if (applicationInfo.versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + url
            } else {
                return "fb://page/" + id
            }
        } catch (e: PackageManager.NameNotFoundException) {
            return url
        }

    }

    fun showLanguageDialog() {
        // The Indonesian list orders its entries differently, so positions are mapped through
        // fromStoredLang and toStoredLang.
        val datas = if (isIndonesian) resources.getStringArray(R.array.languages_id) else languages

        val builder = AlertDialog.Builder(activity)
        builder.setSingleChoiceItems(datas, fromStoredLang(storage.getLang()), object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                if (i != storage.getLang()) {
                    Analytics.reportWithDetails(context, "ChangeLanguage", "by", "setting")
                    // The list position is turned into the stored index before it is saved and
                    // posted to subscribers.
                    val k = toStoredLang(i)
                    storage.setLang(k)
                    setting_language.setText(languages[i])
                    EventBus.getDefault().post(LanguageChangeEvent(k))
                    di?.dismiss()

                    // The activity is recreated so the new language applies to every screen.
                    val intent = activity.intent
                    activity.finish()
                    activity.startActivity(intent)
                }
            }
        }).show()

    }

    // the Indonesian language list swaps list positions 1 and 2 of the stored indices
    fun fromStoredLang(i: Int): Int {
        if (isIndonesian && i == 2) return 1
        return i
    }

    /**
     * The reverse of fromStoredLang: in Indonesian mode, position 1 is stored as 2, and every
     * other position is stored unchanged.
     */
    fun toStoredLang(i: Int): Int {
        if (isIndonesian && i == 1) return 2
        return i
    }

    fun showThemeDialog() {
        val builder = AlertDialog.Builder(activity)
        // Neither the theme label nor the activity is refreshed here; the change reaches other
        // screens only through ThemeChangeEvent subscribers.
        builder.setSingleChoiceItems(themes, storage.getTheme(), object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                storage.setTheme(i)
                EventBus.getDefault().post(ThemeChangeEvent(i))
                di?.dismiss()
            }
        }).show()
    }

    fun showAdjustmentDialog() {
        val builder = AlertDialog.Builder(activity)
        builder.setSingleChoiceItems(hijriOffsets, storage.getHijriAdjustment(), object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                // Stores the chosen position, not the offset, so picking "+1" stores 3.
                storage.setHijriAdjustment(i)
                setting_adjustment.setText(hijriOffsets[i])
                di?.dismiss()
            }
        }).show()
    }

    /**
     * In automatic mode the location is resolved by the service, so manual place selection is
     * blocked with a toast.
     */
    fun showMethodDialog() {
        if (storage.getAutomatic()) {
            Toast.makeText(context, R.string.in_automatic, Toast.LENGTH_SHORT).show()
        } else {
            (PlaceConstants.Companion).openPlaceScreen(context, PlaceConstants.getFromSettings())
        }
    }

    /**
     * Once the automatic check passes, it opens the same place screen as the method row.
     */
    fun showZoneDialog() {
        if (storage.getAutomatic()) {
            Toast.makeText(context, R.string.in_automatic, Toast.LENGTH_SHORT).show()
        } else {
            showMethodDialog()
        }
    }

    fun showNewsSourceDialog() {

    }

    fun showComingSoon() {
        Toast.makeText(activity, "Coming soon", Toast.LENGTH_SHORT).show()
    }

    private fun setMethodText(method: String) {
        setting_method_value.setText(method)
    }

    /**
     * Worked cases: an empty state and zone show the country; a zone containing "kuala lumpur" or
     * "singapore", in any case, is shown alone; zone "A" with state "B" shows "A, B"; an empty
     * zone, or a zone equal to the state, shows just the state.
     */
    private fun updateZoneText(state: String, zone: String, country: String) {
        val zoneText: String
        if (state.isEmpty() && zone.isEmpty()) {
            setting_zone_value.setText(country)
        } else {
            if (zone.toLowerCase().contains("kuala lumpur") || zone.toLowerCase().contains("singapore")) {
                setting_zone_value.setText(zone)
                return
            }

            if (zone.isNotEmpty() && zone != state) {
                zoneText = zone + (if (state.isEmpty()) "" else (", " + state))
            } else {
                zoneText = state
            }
            setting_zone_value.setText(zoneText)
        }
    }

    /**
     * Every click and toggle is reported under the single "Settings" category, with the detail
     * carried in the value.
     */
    fun trackSetting(value: String) {
        Analytics.reportWithValue(context, "Settings", value)
    }
}
