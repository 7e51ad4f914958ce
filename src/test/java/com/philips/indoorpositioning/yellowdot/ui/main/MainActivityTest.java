package com.philips.indoorpositioning.yellowdot.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.mapstore.SharedPrefsMapStore;
import app.res.ids.ViewIds;

import com.philips.indoorpositioning.TestMaps;
import com.philips.indoorpositioning.ipcommonui.Ids;
import com.philips.indoorpositioning.ipcommonui.SimpleMapView;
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

    static MainActivity launchWith(String stored, String... maps) throws Exception {
        TestMaps.clear();
        for (String map : maps) {
            TestMaps.write(map, 3, false, map.startsWith("draft"));
        }
        if (stored != null) {
            new SharedPrefsMapStore(RuntimeEnvironment.getApplication()).setMap(stored);
        }
        return launch(true).get();
    }

    static String title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(ViewIds.toolbar)).getTitle().toString();
    }

    static RecyclerView mapList(MainActivity activity) {
        RecyclerView list = activity.findViewById(ViewIds.mapList);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1000);
        return list;
    }

    /** Counts the pixels of one colour that a view draws, waiting for tiles decoded in the background. */
    static int pixels(View view, int color) throws InterruptedException {
        int count = 0;
        for (int attempt = 0; attempt < 40 && count == 0; attempt++) {
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            int[] all = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(all, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            for (int pixel : all) {
                count += pixel == color ? 1 : 0;
            }
            Thread.sleep(count == 0 ? 50 : 0);
        }
        return count;
    }

    static String label(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(ViewIds.mapLabel)).getText().toString();
    }

    @Test
    public void launchShowsTheStoredMapAndListsAllByName() throws Exception {
        assertEquals(ViewIds.mapView, R.id.mapView);
        assertEquals(UiResourceIds.app_name, R.string.app_name);
        MainActivity activity = launchWith("draft_hall", "atrium", "draft_hall");
        assertEquals("draft_hall", title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.draftLabel).getVisibility());
        RecyclerView list = mapList(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("atrium", label(list, 0));
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.isSelected());
        assertTrue(pixels(activity.findViewById(ViewIds.mapView), 0xFFDDDDDD) > 0);

        // Without a stored map the first one is shown, and it is no draft.
        activity = launchWith("", "atrium", "draft_hall");
        assertEquals("atrium", title(activity));
        assertEquals(View.GONE, activity.findViewById(ViewIds.draftLabel).getVisibility());
    }

    @Test
    public void unsupportedOrMissingMapsShowTheirDialogs() throws Exception {
        TestMaps.clear();
        TestMaps.write("old", 2, false, false);
        MainActivity activity = launch(true).get();
        assertEquals(activity.getString(R.string.error_unsupported_map), dialogMessage());

        TestMaps.clear();
        ShadowDialog.reset();
        activity = launch(true).get();
        assertEquals(activity.getString(R.string.map_not_found_message), dialogMessage());
        assertEquals(activity.getString(R.string.app_name), title(activity));
    }
}
