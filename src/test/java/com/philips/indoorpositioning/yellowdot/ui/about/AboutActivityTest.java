/*
 * Robolectric tests of the About screen and of the licences screen it opens. The first test checks
 * the version text, the toolbar title, the two links and the up button. The second follows the
 * licences button to LicensesActivity, then checks its list and its up button. Both activities are
 * built with setup, so they are resumed before any check. Views are looked up through ViewIds.
 */
package com.philips.indoorpositioning.yellowdot.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.ViewIds;

import com.philips.indoorpositioning.library.demo.IndoorPositioning;
import com.philips.indoorpositioning.yellowdot.ui.license.LicensesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsBothVersionsAndLinksWithoutUnderline() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version comes from the demo IndoorPositioning singleton. The text must contain both
        // that version and the fixed string 1.0.73.
        String version = IndoorPositioning.getInstance(RuntimeEnvironment.getApplication()).getVersion();
        String text = ((TextView) about.findViewById(ViewIds.versionAndCopyrightText)).getText().toString();
        assertTrue(text.contains("1.0.73"));
        assertTrue(text.contains(version));
        assertEquals("About", ((Toolbar) about.findViewById(ViewIds.toolbar)).getTitle().toString());

        for (int id : new int[] {ViewIds.termsConditionsLink, ViewIds.privacyPolicyLink}) {
            TextView link = about.findViewById(id);
            // LinkMovementMethod is what makes the span tappable, and each link must carry exactly
            // one URLSpan.
            assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
            URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
            assertEquals(1, spans.length);
            TextPaint paint = new TextPaint();
            // Applies the span's drawing to a fresh TextPaint, which shows whether the link would
            // be underlined; the test requires that it is not.
            spans[0].updateDrawState(paint);
            assertFalse(paint.isUnderlineText());
        }

        // Selecting the toolbar's home item must finish the activity.
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }

    @Test
    public void licencesListEachLibraryAndGoBackUp() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(ViewIds.licensesButton).performClick();
        // The click must start LicensesActivity, and that intent is reused to build the licences
        // screen below.
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(LicensesActivity.class.getName(), intent.getComponent().getClassName());

        LicensesActivity licences = Robolectric.buildActivity(LicensesActivity.class, intent).setup().get();
        assertEquals("Licences", ((Toolbar) licences.findViewById(ViewIds.toolbar)).getTitle().toString());
        RecyclerView list = licences.findViewById(ViewIds.licenseRecycler);
        // Lays the list out at 600 by 4000 px so that view holders exist for the rows checked
        // below. Without a layout, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 600, 4000);
        // Seven entries are expected, and the entry at row 0 is checked by name and notice text.
        assertEquals(7, list.getAdapter().getItemCount());
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.title);
        TextView notice = list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.notice);
        assertEquals("AndroidX AppCompat", name.getText().toString());
        assertTrue(notice.getText().toString().contains("Apache License"));

        MenuItem up = new RoboMenuItem(android.R.id.home);
        licences.onOptionsItemSelected(up);
        assertTrue(licences.isFinishing());
    }
}
