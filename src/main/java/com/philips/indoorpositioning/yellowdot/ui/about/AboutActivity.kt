/*
 * Fills in the about screen. It formats a version line from the app version and the positioning
 * library's version, and makes the terms and privacy text views clickable. It then swaps their URL
 * spans for non-underlined ones and opens the licenses screen from a button. The toolbar's home
 * item acts as back.
 */
package com.philips.indoorpositioning.yellowdot.ui.about

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MenuItem
import android.widget.TextView
import app.compatibility.base.BaseToolbarActivity
import app.res.ids.ViewIds
import com.philips.indoorpositioning.library.demo.IndoorPositioning
import com.philips.indoorpositioning.yellowdot.R
import com.philips.indoorpositioning.yellowdot.ui.license.LicensesActivity

class AboutActivity : BaseToolbarActivity(R.layout.activity_about) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The string resource takes two format arguments, the fixed app version and the library
        // instance's version.
        findViewById<TextView>(ViewIds.versionAndCopyrightText).let {

            it.text = getString(
                R.string.version_and_copyright,
                "1.0.73",
                IndoorPositioning.getInstance(applicationContext).version
            )
        }

        // Without LinkMovementMethod, URL spans in the text would render but not respond to taps.
        findViewById<TextView>(ViewIds.termsConditionsLink).let {
            it.movementMethod = LinkMovementMethod.getInstance()
        }

        findViewById<TextView>(ViewIds.privacyPolicyLink).let {
            it.movementMethod = LinkMovementMethod.getInstance()
        }

        // These look views up by R.id while the calls above use ViewIds, so both ids must resolve
        // to the same views.
        makeLinksNoUnderline(R.id.termsConditionsLink)
        makeLinksNoUnderline(R.id.privacyPolicyLink)

        findViewById<TextView>(ViewIds.licensesButton).let {
            it.setOnClickListener {
                startActivity(Intent(this@AboutActivity, LicensesActivity::class.java))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow reports this id, and it is handled as a back press.
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun makeLinksNoUnderline(id: Int) {
        val textView = findViewById<TextView>(id)

        // The cast throws ClassCastException if the view's text isn't Spannable.
        val spannableString = textView.text as Spannable
        val urlSpans = spannableString.getSpans(0, spannableString.length, URLSpan::class.java)

        urlSpans.forEach { urlSpan: URLSpan ->
            val spanStart = spannableString.getSpanStart(urlSpan)
            val spanEnd = spannableString.getSpanEnd(urlSpan)

            // The old span is removed and the new one placed on the same start and end, so the
            // link's range and URL are kept.
            spannableString.removeSpan(urlSpan)
            spannableString.setSpan(
                NoUnderlineUrlSpan(urlSpan.url),
                spanStart,
                spanEnd,
                0
            )
        }

        // Reassigning the text makes the view take up the replaced spans.
        textView.text = spannableString
    }

    private inner class NoUnderlineUrlSpan(url: String) : URLSpan(url) {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // This must follow super, which turns underlining on, so the link keeps its colour but
            // loses the underline.
            ds.isUnderlineText = false
        }
    }
}
