/*
 * Shows a map of nearby places in one of two categories, fetched through PlacesApi around the last
 * stored location, and lets the user open a place's detail, the favourites list or the list of
 * nearby results. Control runs from onMapReady into listener setup and the location-permission
 * check; once my-location is enabled and the map reports it has loaded, mapLoaded is set and
 * loadData runs, and later circle-menu picks reload with another category. loadData clears the
 * map, stores the parsed results in entries and draws one marker per entry, each tagged with its
 * list index so info-window clicks can find the entry again. The loading flag allows one nearby
 * search at a time, and FavouriteChangeEvents from EventBus patch entries in place while the view
 * exists.
 */
package com.galvinex.solat.directory

import android.Manifest
import android.animation.ObjectAnimator
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.galvinex.solat.R
import com.galvinex.solat.common.fragment.BaseComponentFragment
import com.galvinex.solat.directory.entity.common.DirectoryEntry
import com.galvinex.solat.directory.entity.google.ResponseEntity
import galvinex.com.common.base.TerminalLauncher
import kotlinx.android.synthetic.main.fragment_directory.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.AuthorError
import unnamed.DisplayUtil
import unnamed.RemoteCallbacks

class DirectoryFragment : BaseComponentFragment(), OnMapReadyCallback {
    var map: GoogleMap? = null
    /**
     * Results of the latest successful nearby search, null until one arrives; marker tags are
     * indexes into this list, so its order must match the markers on the map.
     */
    var entries: ArrayList<DirectoryEntry>? = null
    /**
     * True while a nearby search is pending; cleared by both the response and the error callback.
     */
    var loading = false
    /**
     * Set only by the map-loaded callback in enableMyLocation, so circle-menu picks are ignored
     * until location is enabled and the map has loaded.
     */
    private var mapLoaded = false
    /**
     * Index into categories: 0 selects the restaurant params and 1 the mosque params, the same
     * order the circle-menu items are added in.
     */
    var category = 0
    private var lastLocation: Location? = null
    private val locationRequestCode = 1
    /**
     * Shared with every MarkerAnimator, which reposts itself on it.
     */
    private val handler = Handler()
    private val categories =
        arrayOf((PlacesApi.Companion).restaurantParams, (PlacesApi.Companion).mosqueParams)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_directory, container, false)
        // Paired with the unregister in onDestroyView, so the fragment receives events only while
        // its view exists.
        EventBus.getDefault().register(this)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onFavouriteChanged(event: FavouriteChangeEvent?) {
        val changedItem = event?.entry ?: return
        val list = entries ?: return
        // Replaces the first entry with the same stringId at its own index, so marker tags still
        // point at the right entry; an event arriving before any search is dropped.
        for ((index, entry) in list.withIndex()) {
            if (entry.stringId == changedItem.stringId) {
                list[index] = changedItem
                return
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        log("on map ready")
        map = googleMap
        setupMapListeners(map)
    }

    fun initViews(view: View) {
        // Read once here; the same location feeds the search panel, every nearby search and the
        // locate-me button.
        lastLocation = storage?.lastKnownLocation

        (childFragmentManager.findFragmentById(R.id.map) as? SupportMapFragment)?.apply {
            getMapAsync(this@DirectoryFragment)
        }
        setupClickListeners()
        setupCircleMenu()

        val searchPanel = SearchPanel(activity, menu_items, lastLocation)
        FloatingMenu(activity, view, searchPanel)
    }

    fun setupCircleMenu() {
        circleMenu.addItem(ContextCompat.getColor(context, R.color.red), R.drawable.ic_restaurant)
        circleMenu.addItem(ContextCompat.getColor(context, R.color.theme), R.drawable.ic_mosque)
        circleMenu.setMainMenu(ContextCompat.getColor(context, R.color.theme),R.drawable.cm_menu, R.drawable.cm_close)

        // it is the item index, which lines up with the categories array through the addItem order
        // above.
        circleMenu.setOnItemClickListener {
            if (mapLoaded) {
                category = it
                loadData(category, map)
            }
        }
    }

    fun setupClickListeners() {
        val clickListener = View.OnClickListener {
            // Favourites come from the store, nearby reuses entries (null before the first search,
            // so nothing opens) and locate-me only moves the camera.
            val data: ArrayList<DirectoryEntry>? = when (it.id) {
                R.id.btn_fav -> FavouriteStore().loadFavourites() as ArrayList<DirectoryEntry>
                R.id.btn_nearby -> entries
                R.id.locate_me -> {
                    moveCameraToLocation()
                    null
                }
                else -> null
            }
            data?.let { v ->
                (TerminalLauncher.Companion).launchFragmentWithTheme(activity,
                    BaseDirectoryFragment::class.java,
                    0,
                    BaseDirectoryFragment.buildArgs(v)
                )
            }
        }
        btn_fav.setOnClickListener(clickListener)
        btn_nearby.setOnClickListener(clickListener)
        locate_me.setOnClickListener(clickListener)
    }

    fun moveCameraToLocation() {
        lastLocation?.let { location ->
            map?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)))
        }
    }

    fun showHalalHint() {
        halal_btn.visibility = View.VISIBLE
        // Fades halal_btn from fully opaque to transparent over 2000 ms after showing it with
        // category-specific text.
        val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f)

        val text = if (category == 0) {
            R.string.halal_around_you
        } else {
            R.string.mosque_around_you
        }
        halal_btn.text = resources.getText(text)
        alphaAnimator.duration = 2000
        alphaAnimator.target = halal_btn
        alphaAnimator.start()
    }

    fun setupMapListeners(map: GoogleMap?) {
        map ?: return

        // Returning false keeps the map's default marker behaviour, so the info window still
        // opens.
        map.setOnMarkerClickListener {
            log("mark clicked")
            val circle = circleMenu
            val animator = circle.animate()
            animator.duration = 300
            // Lifts the circle menu by 44 dp while a marker is selected; a map click slides it
            // back to 0.
            animator.translationY(DisplayUtil.dpToPx(context, -44f).toFloat())
            false
        }

        map.setOnMapClickListener {
            log("map clicked")
            val circle = circleMenu
            circle.animate().apply {
                duration = 300
                translationY(0f)
            }
        }

        map.setOnInfoWindowClickListener {
            // The tag is the entry's index set in addMarkers.
            val id = it.tag as Int
            val fragment = DirectoryDetailFragment()
            (TerminalLauncher.Companion).launchFragment(activity,
                DirectoryDetailFragment::class.java,
                fragment.newArgs(
                    entries?.get(id)
                ))
        }

        // Runs after the listeners are attached, because permission success leads straight to data
        // loading.
        checkLocationPermission()
    }

    private fun enableMyLocation() {
        log("set my location")
        // The built-in button is hidden; the locate_me view moves the camera instead.
        map?.uiSettings?.isMyLocationButtonEnabled = false
        map?.isMyLocationEnabled = true
        // Data loads only after the map finishes loading, which is also where mapLoaded becomes
        // true.
        map?.setOnMapLoadedCallback {
            mapLoaded = true
            loadData(category, map)
        }
    }

    private fun checkLocationPermission() {
        val permission = ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                locationRequestCode)
        } else {
            enableMyLocation()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == locationRequestCode) {
            // An empty result array, as when the request is interrupted, is treated as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enableMyLocation()
            } else {
                Toast.makeText(context, R.string.loading_location_failed, Toast.LENGTH_LONG).show()
            }
        }
    }

    fun loadData(category: Int, map: GoogleMap?) {
        log("load data")
        // Rejects overlapping searches instead of queueing them, so a second menu pick during a
        // search is dropped with a toast.
        if (loading) {
            Toast.makeText(context, R.string.loading, Toast.LENGTH_LONG).show()
            return
        }
        loading = true
        // Old markers are removed before the request, so they are gone even if the search fails.
        clearMap(map)

        val placesApi = PlacesApi()
        placesApi.searchNearby(
            lastLocation,
            2000,
            categories[category],
            object : RemoteCallbacks.ResponseListener<ResponseEntity> {
                override fun onResponse(response: ResponseEntity?) {
                    // Reset before the checks so a destroyed view or null response cannot leave
                    // loading stuck at true.
                    loading = false
                    if (viewDestroyed || response == null) return

                    // Any status other than "OK" leaves the map empty and entries unchanged.
                    if (response.status == "OK") {
                        val results = response.results
                        val entries = arrayListOf<DirectoryEntry>()
                        results.forEach {
                            val entry = it.toDirectoryEntry(category)
                            entries.add(entry)
                        }
                        // Favourite flags are synced before the list becomes visible through
                        // entries.
                        FavouriteStore().syncFavouriteFlags(entries)
                        this@DirectoryFragment.entries = entries
                        showHalalHint()
                        addMarkers(map, entries)
                    }
                }
            },
            object : RemoteCallbacks.ErrorCallback {
                override fun onError(error: AuthorError?) {
                    loading = false
                }
            }
        )
    }

    fun clearMap(map: GoogleMap?) {
        map?.clear()
    }

    fun addMarkers(map: GoogleMap?, elements: ArrayList<DirectoryEntry>) {
        map ?: return
        val ls = arrayListOf<LatLng>()
        // Each marker's tag is its index in elements; fade-ins are staggered by 150 ms, so the
        // third marker (i = 2) starts after 300 ms.
        elements.withIndex().onEach { (i, e) ->
            val position = LatLng(e.latitude, e.longitude)
            ls.add(position)
            val marker = map.addMarker(MarkerOptions()
                                           .position(position)
                                           .title(e.name)
                                           .snippet(e.address)
                                           .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)))
            marker.tag = i
            animateMarker(marker, i * 150L)
        }

        val builder = LatLngBounds.Builder()
        ls.forEach { builder.include(it) }
        // Fits the camera to all result positions with 50 px padding.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50))
    }

    fun animateMarker(marker: Marker, delay: Long) {
        // Starts invisible so MarkerAnimator can fade it in from 0.
        marker.alpha = 0f
        handler.postDelayed(MarkerAnimator(marker, handler), delay)
    }

    /** Fades the marker in over [durationMS], stepping every 15 ms. */
    inner class MarkerAnimator(private val marker: Marker, private val handler: Handler) : Runnable {

        private var progress = 0f
        private val durationMS = 800

        override fun run() {
            // Each step adds 1 / (800 / 15) = 0.01875, so about 54 steps, roughly 810 ms, bring
            // progress to 1 and the reposting stops.
            progress += 1f / (durationMS / 15f)

            marker.alpha = progress
            if (progress < 1) {
                handler.postDelayed(this, 15L)
            }
        }
    }
}
