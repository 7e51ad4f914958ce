/*
 * Robolectric tests of MainActivity covering launch with stored and listed maps, the error and
 * permission dialogs, and the compatibility dialog. They also cover choosing and swiping maps in
 * the drawer list, how the map view draws floors, geofences and focus areas, and the ad images
 * shown for a position. TestMaps writes the map files and SharedPrefsMapStore holds the chosen
 * map, so each launch reads what earlier steps left behind. The static helpers launch past the
 * compatibility dialog and lay the map list out so its rows exist. They also read colours from a
 * view drawn into a bitmap, retrying while tiles decode in the background.
 */
package com.philips.indoorpositioning.yellowdot.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import com.philips.codedlightcommon.PermissionActivity;
import com.philips.indoorpositioning.ipcommonui.IndoorMap;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.lang.reflect.Field;
import java.time.Duration;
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
import com.philips.indoorpositioning.ipcommonui.Region;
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

    /**
     * Builds MainActivity and takes it through create, start and resume. When granted is false,
     * the storage permission is not given, and launch leads to the permission request.
     */
    static ActivityController<MainActivity> launch(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric's device has no sensors or cameras, so the compatibility dialog comes first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only an AlertDialog is dismissed, through its negative button. Any other dialog, or no
        // dialog, is left as it is.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // Runs the work posted by setup and by the dismissal, so the caller can check the screen
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Reads the message view, found by Ids.message, of the latest dialog. It fails if no
        // dialog has been shown.
        return ((TextView) dialog.findViewById(Ids.message)).getText().toString();
    }

    /**
     * Starts from an empty map folder and writes each name with the arguments 3 and false. A name
     * that starts with draft is written as a draft. A null stored skips the store; any other value
     * is saved as the chosen map before launch.
     */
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
        // Measures and lays the list out at exactly 600 by 1000 px so RecyclerView creates holders
        // for the visible rows. label and the selection checks rely on this.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1000);
        return list;
    }

    /** Counts the pixels of one colour that a view draws, waiting for tiles decoded in the background. */
    static int pixels(View view, int color) throws InterruptedException {
        return pixels(view, color, 40);
    }

    /**
     * Stops at the first attempt that finds any pixel of the colour. Each empty attempt sleeps 50
     * ms, so 40 attempts wait about 2 s. With attempts set to 1 it checks only once, which is how
     * a test shows a colour is absent.
     */
    static int pixels(View view, int color, int attempts) throws InterruptedException {
        int count = 0;
        for (int attempt = 0; attempt < attempts && count == 0; attempt++) {
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            int[] all = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(all, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            for (int pixel : all) {
                // Compares whole ARGB ints, so only exact matches count; blended edge pixels of a
                // shape do not.
                count += pixel == color ? 1 : 0;
            }
            Thread.sleep(count == 0 ? 50 : 0);
        }
        return count;
    }

    /** Whether some pixel of the colour has that colour 6 px away on all four sides, as inside a filled shape. */
    static boolean filled(View view, int color) {
        // Draws once, without idling or retrying, so callers use it after pixels has already
        // waited for the content.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Skips a 6 px border so all four neighbours stay inside the bitmap. For example, a 1 px
        // outline fails because the pixel 6 px inward is not its colour, while a shape wider than
        // 12 px passes.
        for (int y = 6; y < bitmap.getHeight() - 6; y++) {
            for (int x = 6; x < bitmap.getWidth() - 6; x++) {
                if (bitmap.getPixel(x, y) == color && bitmap.getPixel(x - 6, y) == color && bitmap.getPixel(x + 6, y) == color
                        && bitmap.getPixel(x, y - 6) == color && bitmap.getPixel(x, y + 6) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the drawer's slide animation to its end; nothing draws the window here. */
    static void settle(DrawerLayout drawer) {
        // 40 frames of 20 ms advance the looper 800 ms. computeScroll after each frame moves the
        // drawer as drawing would have done.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    static String label(RecyclerView list, int position) {
        // Throws a NullPointerException if the row has no holder, so lay the list out with mapList
        // first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(ViewIds.mapLabel)).getText().toString();
    }

    @Test
    public void launchShowsTheStoredMapAndListsAllByName() throws Exception {
        // The ids in ViewIds and UiResourceIds must match this app's R, since every lookup below
        // depends on them.
        assertEquals(ViewIds.mapView, R.id.mapView);
        assertEquals(UiResourceIds.app_name, R.string.app_name);
        // draft_hall is stored as the chosen map, so it is shown with its draft label visible, and
        // its row 1 is selected after atrium at row 0.
        MainActivity activity = launchWith("draft_hall", "atrium", "draft_hall");
        assertEquals("draft_hall", title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.draftLabel).getVisibility());
        RecyclerView list = mapList(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("atrium", label(list, 0));
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.isSelected());
        // 0xFFDDDDDD is the colour these tests treat as the floor in the map view.
        assertTrue(pixels(activity.findViewById(ViewIds.mapView), 0xFFDDDDDD) > 0);

        // Without a stored map the first one is shown, and it is no draft.
        activity = launchWith("", "atrium", "draft_hall");
        assertEquals("atrium", title(activity));
        assertEquals(View.GONE, activity.findViewById(ViewIds.draftLabel).getVisibility());
    }

    @Test
    public void unsupportedOrMissingMapsShowTheirDialogs() throws Exception {
        TestMaps.clear();
        // A map written with 2 in place of 3 is expected to bring up the unsupported-map dialog.
        TestMaps.write("old", 2, false, false);
        MainActivity activity = launch(true).get();
        assertEquals(activity.getString(R.string.error_unsupported_map), dialogMessage());

        TestMaps.clear();
        // The reset makes dialogMessage see the dialog from the second launch, not the first.
        ShadowDialog.reset();
        activity = launch(true).get();
        assertEquals(activity.getString(R.string.map_not_found_message), dialogMessage());
        // With no map files, the toolbar keeps the app name as its title.
        assertEquals(activity.getString(R.string.app_name), title(activity));
    }

    @Test
    public void refusedPermissionOffersTheSettingsAndLoadsMapsOnReturn() throws Exception {
        TestMaps.clear();
        TestMaps.write("atrium", 3, false, false);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = launch(false).get();
        // Without the permission, the app starts PermissionActivity. The activity is built from
        // that intent and told the storage permission was denied, using request code 1.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        Robolectric.buildActivity(PermissionActivity.class, ask).setup().get().onRequestPermissionsResult(1,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_needs_sdcard_access), dialogMessage());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's ok button reads Close, and cancel is the button that opens the app's system
        // settings page.
        assertEquals(activity.getString(R.string.close), ((TextView) dialog.findViewById(Ids.ok)).getText().toString());

        dialog.findViewById(Ids.cancel).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The permission is granted before the result comes back, so the return from settings
        // finds it and loads atrium.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("atrium", title(activity));
    }

    @Test
    public void incompatibleDeviceShowsTheChecksThenAsksForStorage() throws Exception {
        // Built without launch, so the compatibility dialog stays open and can be inspected.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.incompatible_device), shadowOf(dialog).getTitle().toString());
        assertNotNull(dialog.findViewById(ViewIds.accelerometerCheck));
        assertEquals(View.GONE, dialog.findViewById(ViewIds.exposureTimeBackLayout).getVisibility());
        // No activity may start while this dialog is up. The permission request follows only after
        // the negative button is pressed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAMapSelectsAndStoresIt() throws Exception {
        MainActivity activity = launchWith("", "atrium", "hall");
        DrawerLayout drawer = activity.findViewById(ViewIds.drawerLayout);
        View navigation = activity.findViewById(ViewIds.navigationView);
        // The drawer is opened without animation, and settle then runs the close that the tap
        // starts.
        drawer.openDrawer(navigation, false);
        mapList(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        settle(drawer);
        assertEquals("hall", title(activity));
        assertTrue(mapList(activity).findViewHolderForAdapterPosition(1).itemView.isSelected());
        assertFalse(mapList(activity).findViewHolderForAdapterPosition(0).itemView.isSelected());
        assertFalse(drawer.isDrawerOpen(navigation));

        // A fresh launch shows hall again, which proves the tap stored the choice.
        assertEquals("hall", title(launch(true).get()));
    }

    @Test
    public void swipingARowDeletesThatMapsFile() throws Exception {
        MainActivity activity = launchWith("", "atrium", "hall");
        RecyclerView list = mapList(activity);
        ItemTouchHelper.Callback swipe = null;
        // The swipe callback is read from the private mCallback field of the ItemTouchHelper
        // attached as an item decoration. If no helper is found, swipe stays null and onSwiped
        // throws.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                swipe = (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        }
        // Swiping atrium, the map on screen, removes its .ipm file and its row, and the title
        // moves on to hall.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(TestMaps.dir(), "atrium.ipm").exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("hall", title(activity));
    }

    @Test
    public void geofencesCompassAndBack() throws Exception {
        MainActivity activity = launchWith("", "atrium");
        SimpleMapView map = activity.findViewById(ViewIds.mapView);
        int trigger = activity.getColor(R.color.trigger);
        assertTrue(pixels(map, 0xFFDDDDDD) > 0);
        // With a single attempt, the trigger colour must be absent before the toggle, not merely
        // slow to appear.
        assertEquals(0, pixels(map, trigger, 1));
        ((CompoundButton) activity.findViewById(ViewIds.showGeofencesToggle)).setChecked(true);
        assertTrue(pixels(map, trigger) > 0);
        // Regions are outlines: the floor shows inside them.
        assertFalse(filled(map, trigger));
        // A focus area is drawn filled.
        Region area = new Region();
        // A square from (10,10) to (40,40) in map coordinates, drawn in the trigger colour.
        area.points = List.of(new PointF(10, 10), new PointF(40, 10), new PointF(40, 40), new PointF(10, 40));
        map.setFocusAreas(Set.of(area));
        assertTrue(filled(map, trigger));

        View compass = activity.findViewById(ViewIds.compassButton);
        // Each tap toggles map interaction: off after the first tap, on again after the second.
        compass.performClick();
        assertFalse(map.isInteractionEnabled());
        compass.performClick();
        assertTrue(map.isInteractionEnabled());

        DrawerLayout drawer = activity.findViewById(ViewIds.drawerLayout);
        drawer.openDrawer(activity.findViewById(ViewIds.navigationView), false);
        // The first back press closes the open drawer without finishing; only the second finishes
        // the activity.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(activity.findViewById(ViewIds.navigationView)));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void floorRefitsWhenOnlyTheHeightChanges() throws Exception {
        SimpleMapView map = launchWith("", "atrium").findViewById(ViewIds.mapView);
        assertTrue(pixels(map, 0xFFDDDDDD) > 0);
        // The floor fits the lower view whole, so it reaches the top row.
        int width = map.getWidth(), height = map.getHeight() / 3;
        // Only the height changes. The floor colour at the top centre then shows the map was
        // fitted again to the new size.
        map.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Redraws every 50 ms, up to 40 times, until the pixel at the top centre, 2 px down, has
        // the floor colour.
        for (int attempt = 0; attempt < 40 && bitmap.getPixel(width / 2, 2) != 0xFFDDDDDD; attempt++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            map.draw(new Canvas(bitmap));
        }
        assertEquals(0xFFDDDDDD, bitmap.getPixel(width / 2, 2));
    }

    @Test
    public void aPositionInATriggerShowsItsImageUntilTapped() throws Exception {
        MainActivity activity = launchWith("", "atrium");
        MainViewModel model = activity.getViewModel();
        IndoorMap map = model.currentMap().getValue();
        // Its region listed the other way round holds the position all the same.
        Collections.reverse(map.getTriggers().get(0).points);
        // Position (25,25) on floor 0 is expected to fall inside the first trigger, whose image is
        // 20 px wide.
        model.getAdPresenter().onPosition(new PointF(25, 25), map.getFloor(0));
        shadowOf(Looper.getMainLooper()).idle();
        ImageView ads = activity.findViewById(ViewIds.ads);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(20, ((BitmapDrawable) ads.getDrawable()).getBitmap().getWidth());

        ads.performClick();
        // Two seconds of looper time let the hide run to its end before the visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, ads.getVisibility());

        // The POP_UP fade left alpha at 0; the SLIDE_IN image must still be drawn opaque.
        model.getAdPresenter().onPosition(new PointF(75, 75), map.getFloor(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, ads.getVisibility());
        // 0xFF0000FF is the colour the test expects from this image when drawn opaque. One attempt
        // is enough because the looper has already been advanced.
        assertTrue(pixels(activity.findViewById(ViewIds.drawerLayout), 0xFF0000FF, 1) > 0);
    }
}
