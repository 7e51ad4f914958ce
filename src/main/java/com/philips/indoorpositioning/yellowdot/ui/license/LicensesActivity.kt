/*
 * Shows a fixed list of library licences in a RecyclerView. onCreate gives the list a vertical
 * LinearLayoutManager and a LicenseAdapter over licenses(), and the adapter binds each entry's
 * name and notice into one list_item_license row. The list is rebuilt on every creation and never
 * changes while shown.
 */
package com.philips.indoorpositioning.yellowdot.ui.license

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.camera.compat.LicenseInfo
import app.compatibility.base.BaseToolbarActivity
import app.res.ids.ViewIds
import com.philips.indoorpositioning.yellowdot.R

/**
 * Lists the libraries that the app ships, each with its licence notice.
 */
class LicensesActivity : BaseToolbarActivity(R.layout.activity_licenses) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<RecyclerView>(ViewIds.licenseRecycler).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = LicenseAdapter(licenses())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow returns to the About screen.
            android.R.id.home -> {
                // Treating up as back returns through the back stack instead of starting a new
                // parent screen. Returning true marks the item as consumed.
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Reads the licence texts from string resources, so they follow the device language. The
     * Apache text is loaded once and shared by six entries, and list order is the on-screen order.
     */
    private fun licenses(): List<LicenseInfo> {
        val apache = getString(R.string.license_apache_2)
        return listOf(
            LicenseInfo("AndroidX AppCompat", "https://developer.android.com/jetpack/androidx", apache),
            LicenseInfo("AndroidX RecyclerView", "https://developer.android.com/jetpack/androidx", apache),
            LicenseInfo("AndroidX Transition", "https://developer.android.com/jetpack/androidx", apache),
            LicenseInfo("AndroidX DrawerLayout", "https://developer.android.com/jetpack/androidx", apache),
            LicenseInfo("AndroidX Lifecycle", "https://developer.android.com/jetpack/androidx", apache),
            LicenseInfo("Kotlin Standard Library", "https://kotlinlang.org", apache),
            LicenseInfo("DejaVu Fonts", "https://dejavu-fonts.github.io", getString(R.string.license_dejavu))
        )
    }

    private class LicenseAdapter(private val licenses: List<LicenseInfo>) : RecyclerView.Adapter<LicenseAdapter.LicenseViewHolder>() {

        /**
         * Inflates with the parent so the row's layout params resolve, but with attachToRoot
         * false, because RecyclerView adds the row itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LicenseViewHolder =
            LicenseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_license, parent, false))

        override fun onBindViewHolder(holder: LicenseViewHolder, position: Int) {
            holder.title.text = licenses[position].name
            holder.notice.text = licenses[position].notice
        }

        override fun getItemCount() = licenses.size

        /**
         * Looks up both text views once per holder, so binding a recycled row does no view search.
         */
        class LicenseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(ViewIds.title)
            val notice: TextView = view.findViewById(ViewIds.notice)
        }
    }
}
