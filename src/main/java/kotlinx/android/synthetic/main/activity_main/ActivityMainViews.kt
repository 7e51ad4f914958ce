/*
 * Each property is a getter with no cache, so every read searches MainActivity's view hierarchy
 * again through ActivityCompat.requireViewById. That call throws IllegalArgumentException when no
 * view has the id, so these properties can only be read after the activity has set its content
 * view.
 */
package kotlinx.android.synthetic.main.activity_main

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.res.ids.ViewIds
import com.philips.indoorpositioning.ipcommonui.SimpleMapView
import com.philips.indoorpositioning.yellowdot.ui.main.MainActivity

// The views of layout activity_main that MainActivity names, each looked up by its ViewIds id.

val MainActivity.toolbar: Toolbar get() = ActivityCompat.requireViewById<Toolbar>(this, ViewIds.toolbar)
val MainActivity.drawerLayout: DrawerLayout get() = ActivityCompat.requireViewById<DrawerLayout>(this, ViewIds.drawerLayout)
/**
 * Typed only as View, so callers reach no navigation-specific API through it.
 */
val MainActivity.navigationView: View get() = ActivityCompat.requireViewById<View>(this, ViewIds.navigationView)
/**
 * The declared type is a cast on the found view, so a layout that put another class under this id
 * fails with ClassCastException at the read.
 */
val MainActivity.mapView: SimpleMapView get() = ActivityCompat.requireViewById<SimpleMapView>(this, ViewIds.mapView)
val MainActivity.mapList: RecyclerView get() = ActivityCompat.requireViewById<RecyclerView>(this, ViewIds.mapList)
val MainActivity.startStopButton: ImageView get() = ActivityCompat.requireViewById<ImageView>(this, ViewIds.startStopButton)
val MainActivity.compassButton: ImageView get() = ActivityCompat.requireViewById<ImageView>(this, ViewIds.compassButton)
val MainActivity.aboutButton: View get() = ActivityCompat.requireViewById<View>(this, ViewIds.aboutButton)
val MainActivity.showGeofencesToggle: CompoundButton get() = ActivityCompat.requireViewById<CompoundButton>(this, ViewIds.showGeofencesToggle)
val MainActivity.ads: ImageView get() = ActivityCompat.requireViewById<ImageView>(this, ViewIds.ads)
val MainActivity.container: ViewGroup get() = ActivityCompat.requireViewById<ViewGroup>(this, ViewIds.container)
val MainActivity.draftLabel: View get() = ActivityCompat.requireViewById<View>(this, ViewIds.draftLabel)
