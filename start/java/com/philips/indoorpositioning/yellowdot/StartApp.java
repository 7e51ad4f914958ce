/*
 * Fakes the device and puts the maps in place before MainActivity is created, then launches it
 * through the manifest. After launch it alternates looper time, redraws of the whole window and
 * real sleeps so that tiles decoded in the background land on screen, and writes the last drawing
 * as a PNG. What the screen says is then read from the view tree: the toolbar title, each map
 * row's label after laying the list out by hand, and the text of a dialog if one is showing. All
 * results go to standard output for the calling script.
 */
package com.philips.indoorpositioning.yellowdot;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Looper;
import android.util.Range;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ids.ViewIds;

import com.philips.indoorpositioning.yellowdot.ui.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * The host's part of starting the app (tools/start.sh): a device with the sensors and the front
 * camera the app asks for, the storage permission granted, the .ipm files of a folder
 * (-Dstart.maps) in the map folder; then MainActivity launched through the manifest, a PNG of its
 * screen (-Dstart.png) and what the screen says. It taps nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the app finds the storage permission already held when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addDevice(app);
        // The map folder's path is private static state of IndoorMap, read by reflection so the
        // copies go where the app looks; get(null) works because the field is static.
        Field field = Class.forName("com.philips.indoorpositioning.ipcommonui.IndoorMap").getDeclaredField("mapDirectory");
        field.setAccessible(true);
        File mapDir = new File((String) field.get(null));
        // Created first because Files.copy fails when the target folder doesn't exist.
        mapDir.mkdirs();
        // listFiles gives null when the folder is missing or unreadable; the loop below then
        // copies nothing.
        File[] maps = new File(System.getProperty("start.maps", "stubs/maps")).listFiles((dir, name) -> name.endsWith(".ipm"));
        for (File map : maps == null ? new File[0] : maps) {
            // Replacing lets repeated runs overwrite earlier copies instead of failing on them.
            Files.copy(map.toPath(), new File(mapDir, map.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        // setup() takes the activity through create, start and resume and makes it visible, so its
        // window has a size to draw at.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settles: nothing draws the window here, so it is drawn each round; the map view asks
        // for its floor tiles while drawing and they are decoded in the background.
        View screen = activity.getWindow().getDecorView();
        // Sized from the decor view as laid out by setup; the same bitmap is reused for every
        // round.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // 30 rounds give 3 s of looper time (30 × 100 ms) and about 1.5 s of real sleep for the
        // background decoders.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Cleared to transparent so each round draws on an empty bitmap instead of over the
            // last; the PNG holds only the final round.
            bitmap.eraseColor(0);
            screen.draw(new Canvas(bitmap));
            // A real sleep, since idling the looper doesn't wait for background threads.
            Thread.sleep(50);
        }
        // Made absolute so the printed path is usable from wherever the script runs.
        File png = new File(System.getProperty("start.png", "target/screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen: " + png);
        System.out.println("Title: " + ((Toolbar) activity.findViewById(ViewIds.toolbar)).getTitle());
        RecyclerView list = activity.findViewById(ViewIds.mapList);
        // The list is measured and laid out by hand at 600 by 2000 pixels so its rows get bound
        // view holders to read labels from.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            System.out.println("Map: " + ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(ViewIds.mapLabel)).getText());
        }
        // Only the most recent dialog is looked at, and only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()).trim());
        }
    }

    /**
     * Collects the text of every TextView under the view, depth-first, each followed by a space,
     * and buttons count as TextViews: a dialog with a message "Error" and a button "OK" gives
     * "Error OK ", which the caller trims. Views that are neither TextView nor ViewGroup add
     * nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The device: an accelerometer, a gyroscope and a front camera with manual exposure. */
    private static void addDevice(Context context) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(front);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_FRONT);
        // Exposure times are in nanoseconds: 0.1 ms to 100 ms.
        shadow.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(100_000L, 100_000_000L));
        shadow.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 1600));
        // CONTROL_AE_MODE_OFF among the modes is what allows manual exposure; ON is listed as
        // well.
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES,
                new int[] {CameraMetadata.CONTROL_AE_MODE_OFF, CameraMetadata.CONTROL_AE_MODE_ON});
        // Registered as camera id 1 on the context's camera manager.
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
    }
}
