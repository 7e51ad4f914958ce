package com.philips.indoorpositioning.yellowdot.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.ViewIds;

import com.philips.indoorpositioning.TestMaps;
import com.philips.indoorpositioning.ipcommonui.Ids;
import com.philips.indoorpositioning.ipcommonui.UiResourceIds;
import com.philips.indoorpositioning.yellowdot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static ActivityController<MainActivity> launch(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric's device has no sensors or cameras, so the compatibility dialog comes first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(Ids.message)).getText().toString();
    }

    @Test
    public void viewsAndResourcesHaveTheCodesNumbers() throws Exception {
        assertEquals(ViewIds.mapView, R.id.mapView);
        assertEquals(UiResourceIds.app_name, R.string.app_name);
        TestMaps.write("atrium", 3, false, false);
        MainActivity activity = launch(true).get();
        assertEquals("atrium", ((Toolbar) activity.findViewById(ViewIds.toolbar)).getTitle().toString());
        assertEquals(1, ((RecyclerView) activity.findViewById(ViewIds.mapList)).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(ViewIds.draftLabel).getVisibility());
    }
}
