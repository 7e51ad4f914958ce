/*
 * Robolectric tests that launch MainActivity over a one-floor map written by TestMaps, press the
 * start/stop button and check what positioning does to the screen: where the dot lands, the
 * heading, the trigger view, and the error dialogs. Each test sets up the device with
 * supportedDevice, then calls launchWithMap, then pressStart, in that order. Fixes and errors
 * reach the screen from the engine's worker threads, so checks wait with runUntil instead of
 * asserting at once. The controller kept by launchWithMap is shared with the @After step, which
 * tears the activity down after every test.
 */
package com.philips.indoorpositioning.yellowdot.ui.main;

import static com.philips.indoorpositioning.library.PositioningHarness.runUntil;
import static com.philips.indoorpositioning.library.PositioningHarness.simulateFix;
import static com.philips.indoorpositioning.library.PositioningHarness.supportedDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;
import android.util.Range;
import android.view.View;
import android.widget.ImageView;

import com.philips.codedlightcommon.Camera;
import com.philips.indoorpositioning.TestMaps;
import com.philips.indoorpositioning.engine.PositioningEngine;
import com.philips.indoorpositioning.ipcommonui.SimpleMapView;
import com.philips.indoorpositioning.library.demo.IndoorPositioning;
import com.philips.indoorpositioning.yellowdot.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;

/**
 * The positioning jobs on the main screen, with the test maps' floor: pixel 0,0 at 52.0, 5.0 and
 * pixel 100,100 at 51.999, 5.001, a POP_UP trigger over pixels 10..40.
 */
@RunWith(RobolectricTestRunner.class)
public class PositioningJobsTest {
    /**
     * Set by launchWithMap; close() uses it, so every test must launch the activity before it
     * ends.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The map view that the dot and heading are read from, looked up once per launch.
     */
    private SimpleMapView mapView;

    @Before
    public void clearMaps() {
        // Empties what TestMaps wrote for an earlier test, so each test sees only the map it
        // writes itself.
        TestMaps.clear();
    }

    @After
    public void close() {
        // Pausing comes first, which also stops positioning, as the first test shows, before the
        // activity is stopped and destroyed.
        controller.pause().stop().destroy();
    }

    private void launchWithMap(boolean venue) throws Exception {
        // The venue flag is passed through to the map: with true the first test gets a dot without
        // any simulated fix, with false the dot waits for simulateFix.
        TestMaps.write("hall", 3, venue, false);
        controller = MainActivityTest.launch(true);
        activity = controller.get();
        mapView = activity.findViewById(R.id.mapView);
    }

    private void pressStart() {
        // The same button both starts and stops positioning, so each call flips between the two.
        activity.findViewById(R.id.startStopButton).performClick();
    }

    private void assertMessage(String message) throws Exception {
        // Error dialogs are shown in answer to reports from other threads, so this waits until one
        // is showing before reading its message.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(message, MainActivityTest.dialogMessage());
    }

    private static void assertPixel(float x, float y, PointF point) {
        // Half a pixel of slack absorbs the rounding when a latitude and longitude are projected
        // onto the floor's pixels.
        assertEquals(x, point.x, 0.5f);
        assertEquals(y, point.y, 0.5f);
    }

    @Test
    public void startPositionsAtTheAnchorsMidpointAndStopClearsIt() throws Exception {
        supportedDevice();
        launchWithMap(true);
        pressStart();
        runUntil(() -> mapView.getCurrentLocationPoint() != null);
        // No fix was simulated; the dot is expected at pixel 50,50, halfway across the floor's 100
        // by 100 pixels.
        assertPixel(50, 50, mapView.getCurrentLocationPoint());
        ImageView startStop = activity.findViewById(R.id.startStopButton);
        int coral = activity.getColor(R.color.coral);
        // A coral tint on the button marks that positioning is running.
        assertEquals(new PorterDuffColorFilter(coral, PorterDuff.Mode.SRC_ATOP), startStop.getColorFilter());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.compassButton).getVisibility());

        pressStart();
        // Stopping clears the dot and hides the compass at once, with no wait.
        assertNull(mapView.getCurrentLocationPoint());
        assertEquals(View.GONE, activity.findViewById(R.id.compassButton).getVisibility());

        // Started again so the pause and resume below have something to stop and restart.
        pressStart();
        IndoorPositioning positioning = IndoorPositioning.getInstance(activity);
        // Pausing the activity stops the shared IndoorPositioning instance and resuming starts it
        // again, with no button press.
        controller.pause();
        assertFalse(positioning.isRunning());
        controller.resume();
        assertTrue(positioning.isRunning());
    }

    @Test
    public void deviceFixesMoveTheDotDrawTheHeadingAndShowTriggers() throws Exception {
        supportedDevice();
        // Without venue data, the dot only follows the device's own fixes.
        launchWithMap(false);
        pressStart();
        // 51.9998, 5.0002 is 0.0002 degrees in from pixel 0,0 on both axes; at 0.001 degrees per
        // 100 pixels that is pixel 20,20. The 3 is the fix's accuracy in meters.
        simulateFix(51.9998, 5.0002, 3f);
        runUntil(() -> mapView.getCurrentLocationPoint() != null);
        assertPixel(20, 20, mapView.getCurrentLocationPoint());
        // The engine reports a heading only between two fixes that differ, so after the first fix
        // the map view's heading is still NaN.
        assertTrue(Float.isNaN(ReflectionHelpers.<Float>getField(mapView, "heading")));

        // south-east by 11.1 m and 6.9 m: a bearing of 148.3 degrees, drawn rounded up to 148.5
        simulateFix(51.9997, 5.0003, 3f);
        // The first fix already set the dot, so this waits for it to move past x 25 instead of for
        // it to be non-null.
        runUntil(() -> mapView.getCurrentLocationPoint().x > 25);
        // 0.0003 degrees in on both axes gives pixel 30,30.
        assertPixel(30, 30, mapView.getCurrentLocationPoint());
        // Only the bearing is checked; the engine would also report an accuracy of 2 *
        // atan(hypot(3, 3) / 13.0 m), about 36 degrees.
        assertEquals(148.5f, ReflectionHelpers.<Float>getField(mapView, "heading"), 0f);
        // Pixel 30,30 lies inside the POP_UP trigger over pixels 10..40, so the trigger's view is
        // shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ads).getVisibility());
    }

    @Test
    public void aFixOnAFloorThatNoLongerLoadsLeavesTheMapEmpty() throws Exception {
        supportedDevice();
        launchWithMap(false);
        // Deleted after launch, so the map is still offered but its floor file is gone by the time
        // the first fix needs it.
        new File(TestMaps.dir(), "hall.ipm").delete();
        pressStart();
        simulateFix(51.9998, 5.0002, 3f);
        // The map view drops its mapModel once the floor can't be loaded; waiting on that shows
        // the fix was handled.
        runUntil(() -> ReflectionHelpers.getField(mapView, "mapModel") == null);
        assertNull(mapView.getCurrentLocationPoint());
        // Though pixel 20,20 lies inside the trigger, with no floor loaded the trigger view stays
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ads).getVisibility());
    }

    @Test
    public void bluetoothSwitchedOffShowsTheBluetoothMessage() throws Exception {
        supportedDevice();
        // Switched off before launch, so the Bluetooth check fails as soon as positioning starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        launchWithMap(true);
        pressStart();
        assertMessage(activity.getString(R.string.error_bluetooth_powered_off));
    }

    @Test
    public void failingDataServerShowsTheConnectionMessage() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every request on any path gets status 500 and no body (length -1); the test expects
            // this to surface as the connection message.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        // PositioningEngine reads this property at each start and asks that address for venue
        // data, so it must be set before pressStart.
        System.setProperty(PositioningEngine.DATA_SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/venue");
        try {
            supportedDevice();
            launchWithMap(true);
            pressStart();
            assertMessage(activity.getString(R.string.error_connection_failed));
        } finally {
            // Cleared even when the assertion fails, so later tests in the same JVM don't ask a
            // stopped server for data.
            System.clearProperty(PositioningEngine.DATA_SERVER_PROPERTY);
            server.stop(0);
        }
    }

    @Test
    public void noFixWithinFiveSecondsShowsTheTimeout() throws Exception {
        supportedDevice();
        // No venue data and no simulated fix, so nothing gives the device a position.
        launchWithMap(false);
        pressStart();
        // The location helper gives up after 5 s without a fix; the engine reports
        // LOCATION_TIMEOUT, whose name fills the generic error text.
        assertMessage(activity.getString(R.string.error_has_occured, "LOCATION_TIMEOUT"));
    }

    @Test
    public void cameraStatusZeroAsksForTheCameraThenSaysNotSupported() throws Exception {
        // a compatible device: both motion sensors and a front camera with manual exposure
        SensorManager sensors = supportedDevice().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        // CONTROL_AE_MODE_OFF among the available modes is what manual exposure requires.
        shadowOf(front).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[] {CameraMetadata.CONTROL_AE_MODE_OFF});
        // Exposure times are in nanoseconds: 1 microsecond to 100 ms.
        shadowOf(front).set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(1000L, 100000000L));
        shadowOf(front).set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 1600));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("0", front);
        launchWithMap(true);
        pressStart();
        // Waiting for the dot makes sure the engine is running, since it drops error reports while
        // it is not.
        runUntil(() -> mapView.getCurrentLocationPoint() != null);

        // Robolectric's camera service can't fail an open, so the status comes as Camera sends
        // it when opening the camera fails.
        Object engine = ReflectionHelpers.getField(IndoorPositioning.getInstance(activity), "engine");
        // The cookie is the key the engine registered itself under; status 0 reaches its
        // cameraStatus, which reports CAMERA_NOT_SUPPORTED only while the engine runs.
        Camera.status(ReflectionHelpers.<Long>getField(engine, "cookie"), 0);
        // The message names the device model.
        assertMessage(activity.getString(R.string.error_device_not_supported_camera_ok, Build.MODEL));
    }
}
