/*
 * Robolectric tests that drive ImportActivity from a VIEW intent through its dialogs. The main
 * path covers the confirm dialog, the permission round trip through PermissionActivity and its
 * broadcast, the copy into the map folder, the stored selection and the restart into MainActivity.
 * Other tests cover a file that fails to load and the cancel and denied paths. Map folder contents
 * persist within a sandbox, so each test clears it first, and idling the main looper lets posted
 * broadcasts and work finish before the asserts.
 */
package com.philips.indoorpositioning.ipcommonui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.res.ids.ViewIds;

import com.philips.indoorpositioning.TestMaps;
import com.philips.indoorpositioning.ipcommonui.preferences.AppPreferences;
import com.philips.indoorpositioning.yellowdot.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noMaps() {
        TestMaps.clear();
    }

    /** A file outside the map folder, as a file manager would hand it over. */
    private File source(String fileName, byte[] junk) throws IOException {
        File file = new File(app.getCacheDir(), fileName);
        if (junk == null) {
            assertTrue(TestMaps.write("tmp", 3).renameTo(file));
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(junk);
            }
        }
        return file;
    }

    private ImportActivity open(File file) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        // setup() runs create through resume, so the confirm dialog is already shown when this
        // returns.
        return Robolectric.buildActivity(ImportActivity.class, view).setup().get();
    }

    static TextView text(Dialog dialog, int id) {
        return (TextView) dialog.findViewById(id);
    }

    @Test
    public void importAsksForStorageCopiesSelectsAndRestartsIntoTheMap() throws Exception {
        ImportActivity activity = open(source("site.ipm", null));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Import the map site.ipm?", text(confirm, Ids.message).getText().toString());
        assertEquals("Import map", text(confirm, Ids.title).getText().toString());
        assertEquals(View.VISIBLE, confirm.findViewById(Ids.spacer).getVisibility());

        confirm.findViewById(Ids.ok).performClick();
        // The permission intent is read from the application's record of started activities, and
        // the restart later from the activity's own.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(com.philips.codedlightcommon.PermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertArrayEquals(STORAGE, ask.getStringArrayExtra("EXTRA_PERMISSIONS"));

        // The user grants access in the system dialog.
        shadowOf(app).grantPermissions(STORAGE);
        com.philips.codedlightcommon.PermissionActivity asker =
                Robolectric.buildActivity(com.philips.codedlightcommon.PermissionActivity.class, ask).setup().get();
        // Request code 1 matches the one PermissionActivity used. The grant array here is not what
        // decides the outcome.
        asker.onRequestPermissionsResult(1, STORAGE, new int[] {0});
        // Runs the queued broadcast and what it posts, so the copy, selection and restart are done
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(TestMaps.dir(), "site.ipm").isFile());
        // The selection is the file name without its .ipm suffix.
        assertEquals("site", new AppPreferences(activity).getSelectedMap());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Compared with equals, so no further flag may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags());

        // Another map sorts first, so only the stored selection makes the main screen open "site".
        TestMaps.write("atrium", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        Dialog compatibility = ShadowDialog.getLatestDialog();
        // A dialog shown on the main screen is dismissed with its negative button only when it is
        // an AlertDialog. Otherwise nothing is clicked.
        if (compatibility instanceof AlertDialog) {
            ((AlertDialog) compatibility).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("site", ((Toolbar) main.findViewById(ViewIds.toolbar)).getTitle().toString());
    }

    @Test
    public void fileThatIsNoMapShowsImportFailedAndAddsNoMap() throws Exception {
        // Granted up front, so OK goes straight to the import without the PermissionActivity round
        // trip.
        shadowOf(app).grantPermissions(STORAGE);
        ImportActivity activity = open(source("broken.ipm", "not a zip".getBytes("UTF-8")));
        ShadowDialog.getLatestDialog().findViewById(Ids.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("Map import failed", text(failed, Ids.title).getText().toString());
        assertTrue(text(failed, Ids.message).getText().toString().contains("not a loadable map"));
        // The failure dialog hides OK, leaving cancel as the only way out, and the activity stays
        // open until cancel is pressed.
        assertEquals(View.GONE, failed.findViewById(Ids.ok).getVisibility());
        assertTrue(MapFiles.listMaps().isEmpty());
        assertEquals("", new AppPreferences(activity).getSelectedMap());
        assertFalse(activity.isFinishing());
        failed.findViewById(Ids.cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelClosesAndDeniedAccessOffersSettings() throws Exception {
        // The same source serves both runs, since cancelling leaves it in place and copies
        // nothing.
        File file = source("site.ipm", null);
        ImportActivity cancelled = open(file);
        ShadowDialog.getLatestDialog().findViewById(Ids.cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(MapFiles.listMaps().isEmpty());

        // Denied: the result broadcast reports false, and the activity offers the app settings.
        ImportActivity denied = open(file);
        ShadowDialog.getLatestDialog().findViewById(Ids.ok).performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        com.philips.codedlightcommon.PermissionActivity asker =
                Robolectric.buildActivity(com.philips.codedlightcommon.PermissionActivity.class, ask).setup().get();
        // No permission was granted on the application in this test, so the result check reports
        // denial.
        asker.onRequestPermissionsResult(1, STORAGE, new int[] {-1});
        shadowOf(Looper.getMainLooper()).idle();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(UiResourceIds.app_needs_sdcard_access), text(settings, Ids.message).getText().toString());
        settings.findViewById(Ids.ok).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS",
                shadowOf(denied).getNextStartedActivity().getAction());
        assertTrue(MapFiles.listMaps().isEmpty());
    }
}
