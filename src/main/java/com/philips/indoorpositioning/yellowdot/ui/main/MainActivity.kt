/*
 * Shows an indoor map with the user's live position, drives the demo indoor positioning SDK and
 * shows location-triggered ad images over the map. The view model's map list and current-map
 * LiveData fill the drawer list, and events reaching onEvent load a chosen map, show or hide an
 * ad, or close the drawer. Positioning callbacks push location and heading into the map view and
 * pass pixel positions to the view model's ad presenter. startRequested keeps the user's start
 * choice across pause, resume and map changes, so positioning restarts by itself. floorLevel is
 * shared between map setup and location updates.
 */
package com.philips.indoorpositioning.yellowdot.ui.main

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.animation.TranslateAnimation

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionManager

import app.compatibility.CompatibilityDialog
import app.compatibility.base.BaseMvpActivity
import app.compatibility.swipe.SwipeCallback
import app.mapstore.SharedPrefsMapStore

import com.philips.codedlightcommon.PermissionRequest
import com.philips.indoorpositioning.ipcommonui.IndoorMap
import com.philips.indoorpositioning.ipcommonui.PolygonRegion
import com.philips.indoorpositioning.library.IndoorPositioning
import com.philips.indoorpositioning.library.demo.IndoorPositioning as DemoIndoorPositioning
import com.philips.indoorpositioning.yellowdot.R
import com.philips.indoorpositioning.yellowdot.ui.about.AboutActivity

import kotlinx.android.synthetic.main.activity_main.*

import kotlin.math.max
import kotlin.math.min

/**
 * Screen state arrives only through onEvent; onState is left empty.
 */
class MainActivity : BaseMvpActivity<MainState, MainEvent>(R.layout.activity_main) {

    /**
     * Use by lazy so the code to initialize is only executed when [indoorPositioning] is accessed for the first time
     */
    private val indoorPositioning : DemoIndoorPositioning by lazy {
        DemoIndoorPositioning.getInstance(applicationContext)
    }
    /**
     * Holds a camera permission request that is still in flight. While it is non-null,
     * CAMERA_NOT_SUPPORTED errors do not start a second request; permissionCallback clears it.
     */
    private var pendingRequest : PermissionRequest? = null
    /**
     * Records whether the user last pressed start. onPause stops positioning without clearing it,
     * so onResume and SetMap events can restart positioning.
     */
    private var startRequested = false
    /**
     * Reset to the map's default level on start, then replaced by any floor level a location
     * update carries. Picks the transform and floor handed to the ad presenter.
     */
    private var floorLevel = 0
    private var showGeofences = false
    /**
     * The type from the last showAd or hideAd call, passed back when the ad image is tapped.
     */
    private var adType: PolygonRegion.AnimationType? = null
    /**
     * Compared with the next bitmap so that showing the same ad while it is visible does nothing.
     */
    private var adBitmap: Bitmap? = null
    /**
     * Null until setupMapList finds a map list. The map list observer uses this to build the list
     * only once.
     */
    private var mapAdapter: MapListAdapter? = null
    private val compatibility = CompatibilityDialog(this)
    /**
     * Toggled by the compass button and applied to the map view on every location update.
     */
    private var compassEnabled = true


    /**
     * Built lazily with a factory over a SharedPreferences map store. ViewModelProvider returns
     * the same instance while this activity's scope lives.
     */
    private val mainViewModel: MainViewModel by lazy {
        val sharedPrefsMapStore = SharedPrefsMapStore(this)
        val factory = MainViewModelFactory(sharedPrefsMapStore)
        ViewModelProvider(this, factory).get(MainViewModel::class.java)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        val toggle = ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close)
        drawerLayout.addDrawerListener(toggle)
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState()
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun initViews() {
        mapView.setDrawAccuracy(false) // remove the accuracy circle on the location dot
        setupToolbar()
        setupClickListeners()
        // Permissions are requested only after the views and listeners exist.
        requestPermissions()
    }

    /**
     * Does nothing if the SDK is already running. Otherwise it configures the SDK from the current
     * map, if there is one: pre-production flag, optional configuration, venue data and a start
     * point. With no current map the SDK starts with whatever settings it already had.
     */
    private fun startPositioning() {
        if (indoorPositioning.isRunning) {
            return
        }
        mainViewModel.currentMap().value?.let {
            indoorPositioning.preProductionEnabled = it.isPreproduction

            it.configuration?.let { configuration -> indoorPositioning.setConfiguration(configuration) }

            // Retrieve venue data and provide it to the SDK
            val venueData = it.getVenueData()
            // Null or empty venue data clears the SDK's venue data instead of keeping the previous
            // map's data.
            if (venueData != null && venueData.isNotEmpty()) {
                // Set the center point as the start point for positioning
                val anchor1 = it.getDefaultFirstAnchor()
                val anchor2 = it.getDefaultSecondAnchor()

                // The start point is the midpoint of the two default anchors. For example,
                // latitudes 52.0 and 52.2 give 52.1.
                indoorPositioning.setStartCoordinates(
                        (anchor1.latitude + anchor2.latitude) / 2,
                        (anchor1.longitude + anchor2.longitude) / 2
                )

                indoorPositioning.setVenueData(venueData)
            } else {
                indoorPositioning.setVenueData(null)
            }

            // Each start resets the floor to the map's default level until location updates report
            // another one.
            floorLevel = it.getDefaultLevel()
        }
        indoorPositioning.start()
        updateControls()
    }

    /**
     * Does nothing if not running. After stopping, it disables map interaction and removes the
     * location dot so no stale position stays on screen.
     */
    private fun stopPositioning() {
        if (!indoorPositioning.isRunning) {
            return
        }
        indoorPositioning.stop()
        mapView.setInteractionEnabled(false)
        mapView.clearLocation()
        updateControls()
    }

    /**
     * The start/stop button turns coral while running and dark gray when stopped. The compass
     * button is shown only while running.
     */
    private fun updateControls() {
        val running = indoorPositioning.isRunning
        startStopButton.setColorFilter(ContextCompat.getColor(this, if (running) R.color.coral else R.color.dark_gray))
        compassButton.visibility = if (running) View.VISIBLE else View.GONE
    }

    /**
     * adType is recorded even when the call returns early. The early return happens only when the
     * ad is already visible and the new bitmap equals the current one. For animation types other
     * than the two handled, the image and alpha change but visibility does not.
     */
    private fun showAd(bitmap: Bitmap?, animationType: PolygonRegion.AnimationType) {
        adType = animationType
        if (ads.visibility == View.VISIBLE) {
            if (bitmap == adBitmap) {
                return
            }
        }
        adBitmap = bitmap
        ads.setImageBitmap(adBitmap)
        // Alpha is reset for both animation types because the POP_UP branch of hideAd fades alpha
        // to 0 and only sets GONE. Without this reset, the ad would come back visible but transparent.
        ads.alpha = 1f
        when (animationType) {
            PolygonRegion.AnimationType.POP_UP -> {
                val transition = Fade()
                transition.setDuration(555)
                transition.addTarget(ads)
                // The transition starts before the visibility change so that the change is
                // animated over 555 ms.
                TransitionManager.beginDelayedTransition(container, transition)
                ads.visibility = View.VISIBLE
            }
            PolygonRegion.AnimationType.SLIDE_IN -> {
                val transition = Slide(Gravity.BOTTOM)
                transition.setDuration(555)
                transition.addTarget(ads)
                TransitionManager.beginDelayedTransition(container, transition)
                ads.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    /**
     * Acts only while the ad is visible. POP_UP fades alpha to 0 and sets GONE when the fade ends.
     * SLIDE_IN starts a downward move by the view's height and sets GONE at once.
     */
    private fun hideAd(animationType: PolygonRegion.AnimationType) {
        adType = animationType
        if (ads.visibility == View.VISIBLE) {
            when (animationType) {
                PolygonRegion.AnimationType.POP_UP -> {
                    val animator = ads.animate()
                    animator.alpha(0f)
                    animator.duration = 555
                    animator.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            ads.visibility = View.GONE
                        }
                    })
                }
                PolygonRegion.AnimationType.SLIDE_IN -> {
                    val animation = TranslateAnimation(0f, 0f, 0f, ads.height.toFloat())
                    animation.duration = 555
                    ads.startAnimation(animation)
                    ads.visibility = View.GONE
                }
                else -> {
                }
            }

        }
    }


    private val positioningListener = object : IndoorPositioning.Listener {

        // Rounds up to the next half degree
        private fun roundHalf(degrees: Float): Float =
            Math.ceil((degrees * 2).toDouble()).toFloat() / 2

        override fun didUpdateHeading(headingUpdate: Map<String, Any?>) {
            // Each key must be present with the exact boxed type, or the cast throws.
            val degrees = headingUpdate["kIPHeadingDegrees"] as Float
            val accuracy = headingUpdate["kIPHeadingAccuracy"] as Float

            // The arc width is the reported accuracy clamped to 30..180 degrees: 10 becomes 30,
            // 250 becomes 180, 60 stays 60.
            val arcSize = max(30f, min(180f, accuracy))

            mapView.setHeadingArc(roundHalf(degrees), arcSize)
        }

        override fun didUpdateLocation(locationUpdate: Map<String, Any?>) {
            // Updates that arrive after stopPositioning are ignored, so the cleared dot does not
            // come back.
            if (indoorPositioning.isRunning) {
                val latitude = locationUpdate["kIPLocationLatitude"] as Double
                val longitude = locationUpdate["kIPLocationLongitude"] as Double
                val accuracy = locationUpdate["kIPLocationHorizontalAccuracy"] as Float

                // When an update has no floor level, the last known floor is kept.
                if (locationUpdate.containsKey("kIPLocationFloorLevel")) {
                    floorLevel = locationUpdate["kIPLocationFloorLevel"] as Int
                }
                // Provide the position to the map view
                mapView.setLocation(latitude, longitude, accuracy, floorLevel)
                // Applied again on each update because stopPositioning disabled interaction.
                mapView.setInteractionEnabled(compassEnabled)

                // With no current map, the transform and pixels are null, but the ad presenter is
                // still called with them.
                val transform = mainViewModel.currentMap().value?.getTransform(floorLevel)

                val pixels = transform?.geoToPixel(longitude, latitude)
                // Provide the position to the ad manager
                mainViewModel.getAdPresenter().onPosition(pixels, mainViewModel.currentMap().value?.getFloor(floorLevel))
            }
        }

        // DEVICE_NOT_SUPPORTED always starts a camera permission request and replaces any pending
        // one. CAMERA_NOT_SUPPORTED starts one only when the device is compatible and none is
        // pending, then returns without a message. Every other error shows a message.
        override fun didFailWithError(error: IndoorPositioning.Listener.Error) {
            if (error == IndoorPositioning.Listener.Error.DEVICE_NOT_SUPPORTED) {
                pendingRequest = PermissionRequest(applicationContext, Manifest.permission.CAMERA, permissionCallback).apply {
                    request()
                }
            } else {
                showMessage(when (error) {
                    IndoorPositioning.Listener.Error.CONNECTION_FAILED -> getString(R.string.error_connection_failed)
                    IndoorPositioning.Listener.Error.LOCATION_TIMEOUT,
                    IndoorPositioning.Listener.Error.LOCATION_ACCESS_ERROR -> String.format(getString(R.string.error_has_occured), error.toString())
                    IndoorPositioning.Listener.Error.CAMERA_NOT_SUPPORTED -> {
                        if (compatibility.isCompatible && pendingRequest == null) {
                            pendingRequest = PermissionRequest(applicationContext, Manifest.permission.CAMERA, permissionCallback).apply {
                                request()
                            }
                        }
                        return
                    }
                    IndoorPositioning.Listener.Error.BLUETOOTH_POWERED_OFF -> getString(R.string.error_bluetooth_powered_off)
                    else -> String.format(getString(R.string.error_unknown), error.toString())
                })
            }
        }
    }

    /**
     * Shows "device not supported" by default. If the camera was granted and the device is
     * compatible, the message names the device model instead. The pending request is cleared
     * either way.
     */
    private val permissionCallback =
            PermissionRequest.Callback { granted ->
                var message = getString(R.string.error_device_not_supported)
                if (granted && compatibility.isCompatible) {
                    message = String.format(getString(R.string.error_device_not_supported_camera_ok), Build.MODEL)
                }
                showMessage(message)
                pendingRequest = null
            }

    /**
     * On a device that is not compatible, the compatibility dialog is shown first, and the
     * permission is requested only when its button is clicked.
     */
    private fun requestPermissions() {
        if (compatibility.isCompatible) {
            requestPermission()
        } else {
            compatibility.show(DialogInterface.OnClickListener { _, _ -> requestPermission() })
        }
    }

    private fun setupClickListeners() {
        // A tap counts only while the ad is visible, and it sends the last recorded animation
        // type.
        ads.setOnClickListener { view ->
            if (view.visibility == View.VISIBLE) {
                mainViewModel.getAdListener().onAnimationRequested(adType)
            }
        }
        startStopButton.setOnClickListener {
            // startRequested follows the button press, so the user's choice survives pause and map
            // changes.
            startRequested = if (indoorPositioning.isRunning) {
                stopPositioning()
                false
            } else {
                startPositioning()
                true
            }
        }

        aboutButton.setOnClickListener {
            drawerLayout.closeDrawer(navigationView)
            startActivity(Intent(this, AboutActivity::class.java))
        }

        // Stored so onResume can apply it again to the map view.
        showGeofencesToggle.setOnCheckedChangeListener { _, isChecked ->
            showGeofences = isChecked
            mapView.setShowPaths(showGeofences)
        }

        // Toggles whether the map view takes interaction while positioning, and colors the button
        // to match.
        compassButton.setOnClickListener {
            compassEnabled = !compassEnabled
            mapView.setInteractionEnabled(compassEnabled)
            compassButton.setColorFilter(ContextCompat.getColor(this, if (compassEnabled) R.color.coral else R.color.dark_gray))
        }
    }

    /**
     * Does nothing while the map list LiveData has no value, which leaves mapAdapter null so the
     * observer tries again on the next emission.
     */
    private fun setupMapList() {
        val list = mainViewModel.getMapList().value
        if (list != null) {
            val layoutManager = LinearLayoutManager(this)
            val d = DividerItemDecoration(mapList.context, layoutManager.orientation)
            getDrawable(R.drawable.divider)?.let {
                d.setDrawable(it)
            }
            val clickListener = mainViewModel.getMapClickListener()
            val currentMapIndex = mainViewModel.getSelectedIndex()
            mapAdapter = MapListAdapter(list, clickListener, currentMapIndex).also {
                mapList.addItemDecoration(d)
                mapList.layoutManager = layoutManager
                mapList.adapter = it
            }
            val callback = object : SwipeCallback(this) {
                override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {
                    // A swipe deletes the swiped map's file; the list and selection are then
                    // rebuilt.
                    mapAdapter?.getMap(holder.adapterPosition)?.let {
                        mainViewModel.deleteMap(it)
                    }
                }
            }
            // Attaches the swipe callback so swiping a row triggers onSwiped.
            ItemTouchHelper(callback).attachToRecyclerView(mapList)


        }
    }

    override fun onBackPressed() {
        // Back closes an open drawer before it leaves the screen.
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()

        // The list is built on the first emission that has a value. After that, each emission only
        // updates the adapter's maps and selected index.
        mainViewModel.getMapList().observe(this, Observer {
            if (mapAdapter == null) {
                setupMapList()
            }
            mapAdapter?.setMaps(it, mainViewModel.getSelectedIndex())
        })

        // Each current-map change is passed back to the view model as a selection.
        mainViewModel.currentMap().observe(this, Observer {
            mainViewModel.selectMap(it)
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar home button opens the drawer instead of navigating up.
            drawerLayout.openDrawer(Gravity.START)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Positioning stops and the listener is removed while the screen is not in the foreground.
     * startRequested is kept for onResume.
     */
    override fun onPause() {
        super.onPause()
        stopPositioning()
        indoorPositioning.unregister()
    }

    override fun onResume() {
        super.onResume()
        // Handler() is bound to the looper of the calling thread, which is the main thread in
        // onResume.
        indoorPositioning.register(positioningListener, Handler())
        mapView.setShowPaths(showGeofences)
        // Maps are refreshed only when the permission is already held; otherwise
        // onPermissionGranted refreshes them later.
        if (hasPermission()) {
            mainViewModel.refreshMaps()
        }
        // Restarts positioning if the user had started it before the pause.
        if (startRequested) {
            startPositioning()
        }
    }

    override fun onPermissionGranted() {
        mainViewModel.refreshMaps()
        setupMapList()
    }

    /**
     * SetMap stops positioning before it swaps the map. It then restarts only if the user had
     * requested it. The restart reads the view model's current map, not event.map.
     */
    override fun onEvent(event: MainEvent) {
        if (event is MainEvent.ShowAd) {
            showAd(event.bitmap, event.animationStyle)
        } else if (event is MainEvent.HideAd) {
            hideAd(event.animationStyle)
        } else if (event is MainEvent.SetMap) {
            stopPositioning()
            // The draft label is shown only for pre-production maps. The toolbar falls back to the
            // app name when the map is null.
            draftLabel.visibility = if (event.map?.isPreproduction == true) View.VISIBLE else View.GONE
            mapView.setMap(event.map)
            toolbar.title = event.map?.getMapName() ?: getString(R.string.app_name)
            if (startRequested) startPositioning()
        } else if (event is MainEvent.Empty) {
            // An Empty event only closes the drawer.
            drawerLayout.closeDrawer(navigationView)
        }
    }

    override fun onState(state: MainState) {
    }

    override fun getViewModel() = mainViewModel

    /**
     * A fun interface, so a lambda can be passed for it.
     */
    fun interface OnMapSelectedListener {
        fun onMapSelected(map: IndoorMap)
    }

    companion object
}
