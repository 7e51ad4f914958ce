/*
 * One Robolectric test of SettingsActivity. It checks that the toolbar's title and up arrow are
 * drawn white and that the screen holds twelve top-level preferences. It then checks that toggling
 * the rotation-lock checkbox through the list is read back both by AppPreferences and by a
 * MapManager created afterwards, which requests portrait only while the lock is on.
 */
package com.philips.indoorpositioning.ipcommonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.philips.indoorpositioning.ipcommonui.preferences.AppPreferences;
import com.philips.indoorpositioning.ipcommonui.preferences.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Builds a new MapManager on each call, so its requested orientation reflects the preference
     * at creation time.
     */
    private static int orientationOfMapManager() {
        return Robolectric.buildActivity(MapManager.class).setup().get().getRequestedOrientation();
    }

    @Test
    public void rotationLockSwitchedInSettingsIsWhatAppPreferencesAndMapManagerFollow() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling runs work posted during setup before the toolbar is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // The bar's title and up arrow are white on the dark-blue bar.
        Toolbar bar = settings.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) assertEquals(Color.WHITE, ((TextView) bar.getChildAt(i)).getCurrentTextColor());
        }
        // Draws the navigation icon into a 48x48 bitmap and samples its centre pixel, which the
        // arrow's stroke is expected to cover.
        Bitmap arrow = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bar.getNavigationIcon().setBounds(0, 0, 48, 48);
        bar.getNavigationIcon().draw(new Canvas(arrow));
        assertEquals(Color.WHITE, arrow.getPixel(24, 24));

        PreferenceScreen screen = settings.getPreferenceScreen();
        // Counts only the screen's direct preferences, so adding or removing one changes this
        // number.
        assertEquals(12, screen.getPreferenceCount());
        String key = settings.getString(UiResourceIds.key_rotation_lock);
        CheckBoxPreference rotationLock = (CheckBoxPreference) screen.findPreference(key);
        assertFalse(rotationLock.isChecked());
        AppPreferences preferences = new AppPreferences(settings);
        assertFalse(preferences.isRotationLocked());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, orientationOfMapManager());
        // The map manager installed the fonts after this screen; what this screen inflates is
        // still made in its own context.
        View dialog = settings.getLayoutInflater().inflate(LayoutRes.dialog_alert, null);
        assertSame(settings, dialog.findViewById(Ids.title).getContext());

        // Finds the checkbox's row by identity in the list adapter. If it were absent, position
        // would stay -1.
        ListView list = settings.getListView();
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == rotationLock) position = i;
        }
        // A click on the row toggles the checkbox as a user tap would, which also writes the
        // preference.
        list.performItemClick(null, position, 0);
        assertTrue(rotationLock.isChecked());
        assertTrue(preferences.isRotationLocked());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, orientationOfMapManager());

        // A second click turns the lock off and brings back the unspecified orientation.
        list.performItemClick(null, position, 0);
        assertFalse(preferences.isRotationLocked());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, orientationOfMapManager());
    }
}
