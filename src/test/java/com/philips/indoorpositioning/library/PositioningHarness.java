/*
 * Static helpers shared by the positioning tests. supportedDevice changes the shadows of the
 * single Robolectric application, and those changes last for the rest of the calling test.
 * simulateFix waits for the library's GPS listener before it sends a fix. runUntil is the one loop
 * that lets background threads and the main looper make progress. Recorder is filled from the main
 * looper while that loop runs.
 */
package com.philips.indoorpositioning.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the positioning tests share: a device that positioning runs on, device fixes, and running
 * the helpers' threads until something has happened.
 */
public final class PositioningHarness {
    private PositioningHarness() {
    }

    /**
     * A gyroscope, Bluetooth LE switched on, and the location and camera permissions.
     */
    public static Application supportedDevice() {
        // Changes the shadows of the shared test application in place and returns that same
        // application. IndoorPositioning built on it sees every setting below.
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // The added gyroscope is what the device-support check looks for. Without it, the first
        // test expects DEVICE_NOT_SUPPORTED.
        shadowOf(application.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return application;
    }

    /**
     * A device fix, once IPLocation listens for them.
     */
    public static void simulateFix(double latitude, double longitude, float accuracy) throws InterruptedException {
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Without this wait the fix could be lost, because the shadow delivers a simulated
        // location only to listeners already registered.
        runUntil(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        // Sets both the wall-clock time and the elapsed-realtime time to now, so the fix carries
        // the current time on both clocks.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
    }

    /**
     * Moves the clock on 200 ms at a time (IPLocation's tick), giving the helpers' threads time to
     * run and then the main looper, until done. Fails after 250 steps, 5 s or more of real time.
     */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // done is checked before each step, so a condition that is already true returns at once.
        // At most 250 steps of 200 ms add up to 50 s of looper time, while the 20 ms sleeps add up
        // to 5 s of real time.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            // The real sleep gives background handler threads time to run, since idling the main
            // looper does not run them.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // Asserts instead of returning a flag, so a wait that times out fails the test right here.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Keeps what the library delivers, on the main looper.
     */
    public static final class Recorder implements IndoorPositioning.Listener {
        /**
         * Plain ArrayLists are enough because they are written only from the main looper, and that
         * looper runs on the test thread when it is idled.
         */
        public final List<Map<String, Object>> locations = new ArrayList<>();
        public final List<Map<String, Object>> headings = new ArrayList<>();
        public final List<Error> errors = new ArrayList<>();

        @Override
        public void didUpdateLocation(Map<String, Object> locationUpdate) {
            locations.add(locationUpdate);
        }

        @Override
        public void didUpdateHeading(Map<String, Object> headingUpdate) {
            headings.add(headingUpdate);
        }

        @Override
        public void didFailWithError(Error error) {
            errors.add(error);
        }
    }
}
