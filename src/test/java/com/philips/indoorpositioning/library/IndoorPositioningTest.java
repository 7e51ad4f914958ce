/*
 * Robolectric tests that drive IndoorPositioning and its helpers IPLocation, IPBluetooth and
 * IPConnection through shadowed Android services and local HTTP servers, then check what reaches a
 * Recorder listener. Each test builds its device with PositioningHarness and starts positioning
 * through start. It then calls runUntil, which advances the clock and the main looper until a
 * listener list or a shadow has filled. The positioning field is shared with the @After method, so
 * every test must assign it before it ends, or stopPositioning fails on null. Some tests use
 * reflection to read the engine's private cookie and certificate password, and a helper's handler.
 */
package com.philips.indoorpositioning.library;

import static com.philips.indoorpositioning.library.PositioningHarness.runUntil;
import static com.philips.indoorpositioning.library.PositioningHarness.simulateFix;
import static com.philips.indoorpositioning.library.PositioningHarness.supportedDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.philips.indoorpositioning.engine.PositioningEngine;
import com.philips.indoorpositioning.library.IndoorPositioning.Listener.Error;
import com.philips.indoorpositioning.library.PositioningHarness.Recorder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IndoorPositioningTest {
    /**
     * JUnit builds a new test instance for every test method, so the recorder lists start empty
     * each time.
     */
    private final Recorder recorder = new Recorder();
    private IndoorPositioning positioning;

    @After
    public void stopPositioning() {
        // Runs after every test, even one that fails, so scans and location updates left running
        // by one test are stopped before the next.
        positioning.stop();
    }

    /**
     * The listener is registered before start so that no early callback is missed. Callbacks are
     * posted to the main looper, so the Recorder lists fill only while runUntil idles that looper.
     */
    private void start(Context context, Recorder listener) {
        positioning = new IndoorPositioning(context);
        positioning.register(listener, new Handler(Looper.getMainLooper()));
        positioning.start();
    }

    @Test
    public void deviceWithoutGyroscopeIsNotSupported() throws Exception {
        // supportedDevice is not called, so the bare application has no gyroscope. The test
        // expects this error as the only one, and expects positioning to stop by itself.
        start(RuntimeEnvironment.getApplication(), recorder);
        runUntil(() -> !recorder.errors.isEmpty());
        assertEquals(List.of(Error.DEVICE_NOT_SUPPORTED), recorder.errors);
        assertFalse(positioning.isRunning());
    }

    @Test
    public void headingIsTheBearingBetweenTwoFixes() throws Exception {
        start(supportedDevice(), recorder);
        // A single fix yields a location but no heading, because a bearing needs two fixes.
        simulateFix(52.0, 5.0, 3f);
        runUntil(() -> !recorder.locations.isEmpty());
        Map<String, Object> location = recorder.locations.get(0);
        assertEquals(52.0, (Double) location.get("kIPLocationLatitude"), 1e-9);
        assertEquals(3f, (Float) location.get("kIPLocationHorizontalAccuracy"), 0f);
        assertTrue(recorder.headings.isEmpty());

        // 10 m due east: 3 m and 4 m of accuracy span 2 * atan(5 / 10) there
        simulateFix(52.0, 5.0 + 10 / 68677.6, 4f);
        runUntil(() -> !recorder.headings.isEmpty());
        // The second fix lies due east of the first, so the expected bearing is 90°. The 0.5°
        // tolerance absorbs the rounding in the longitude step.
        assertEquals(90f, (Float) recorder.headings.get(0).get("kIPHeadingDegrees"), 0.5f);
        // Worked number: the accuracies 3 m and 4 m add to 5 m over a 10 m move, and 2 * atan(0.5)
        // = 2 * 26.57° = 53.13°.
        assertEquals(53.13f, (Float) recorder.headings.get(0).get("kIPHeadingAccuracy"), 0.5f);
    }

    @Test
    public void nextRunStartsFromTheLastFix() throws Exception {
        Application application = supportedDevice();
        start(application, recorder);
        simulateFix(52.0, 5.0, 3f);
        runUntil(() -> !recorder.locations.isEmpty());
        positioning.stop();
        // Clears the last known location of every provider, so the second run cannot take its
        // first location from the platform.
        for (String provider : List.of(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)) {
            shadowOf(application.getSystemService(LocationManager.class)).setLastKnownLocation(provider, null);
        }

        Recorder next = new Recorder();
        start(application, next);
        // No new fix is simulated, so the second run's first location can only be the first run's
        // fix.
        runUntil(() -> !next.locations.isEmpty());
        assertEquals(52.0, (Double) next.locations.get(0).get("kIPLocationLatitude"), 1e-9);
        assertEquals(5.0, (Double) next.locations.get(0).get("kIPLocationLongitude"), 1e-9);
    }

    @Test
    public void deviceWithoutBluetoothLeReportsBluetoothUnavailable() throws Exception {
        Application application = supportedDevice();
        // Everything except Bluetooth LE is present, so the expected error is
        // BLUETOOTH_UNAVAILABLE alone, not DEVICE_NOT_SUPPORTED.
        shadowOf(application.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", false);
        start(application, recorder);
        runUntil(() -> !recorder.errors.isEmpty());
        assertEquals(List.of(Error.BLUETOOTH_UNAVAILABLE), recorder.errors);
    }

    @Test
    public void failedScanReportsBluetoothUnavailable() throws Exception {
        start(supportedDevice(), recorder);
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // Waits until the library has registered a scan callback with the shadow scanner, then
        // fails that scan by hand.
        runUntil(() -> !shadowOf(scanner).getScanCallbacks().isEmpty());
        shadowOf(scanner).getScanCallbacks().iterator().next().onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        runUntil(() -> !recorder.errors.isEmpty());
        // Only the first error is checked, because more errors may follow the failed scan.
        assertEquals(Error.BLUETOOTH_UNAVAILABLE, recorder.errors.get(0));
    }

    @Test
    public void helpersStopTwiceRestartAndReleaseAllAtDeinit() throws Exception {
        Application application = supportedDevice();
        // Assigned to the field so the @After stop has an instance, even though this positioning
        // is never started.
        positioning = new IndoorPositioning(application);
        // Both helpers are built from the engine's private cookie, read by reflection, and are
        // driven directly without calling positioning.start.
        long cookie = ReflectionHelpers.<Long>getField(ReflectionHelpers.getField(positioning, "engine"), "cookie");
        IPLocation location = new IPLocation(cookie);
        IPBluetooth bluetooth = new IPBluetooth(cookie);
        LocationManager locationManager = application.getSystemService(LocationManager.class);
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        location.start();
        bluetooth.start();
        runUntil(() -> !shadowOf(scanner).getScanCallbacks().isEmpty());
        // Two stops in a row must leave no scan callback behind, and the start that follows them
        // must register a scan again.
        bluetooth.stop();
        bluetooth.stop();
        runUntil(() -> shadowOf(scanner).getScanCallbacks().isEmpty());
        bluetooth.start();
        runUntil(() -> !shadowOf(scanner).getScanCallbacks().isEmpty());
        // The worker is still busy when stop and deinit come, so the stop is queued at deinit.
        ReflectionHelpers.<Handler>getField(bluetooth, "handler").post(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        bluetooth.stop();
        bluetooth.deinit();
        // Checked at once, without runUntil, so the scan must already be gone when deinit returns,
        // not only after the queued stop runs.
        assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());

        // The GPS listener may be registered later by the helper's thread, so the test waits for
        // it. Afterwards deinit must remove the listener before it returns.
        runUntil(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        location.deinit();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void flushDropsTheQueuedBinaryPosts() throws Exception {
        // A StringBuffer is used because the server's dispatcher thread appends to it while the
        // test thread reads it.
        StringBuffer paths = new StringBuffer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.append(exchange.getRequestURI().getPath());
            // Answers 500 to /failing and 200 to any other path, both with no body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/failing") ? 500 : 200, 0);
            exchange.close();
        });
        server.start();
        try {
            positioning = new IndoorPositioning(supportedDevice());
            Object engine = ReflectionHelpers.getField(positioning, "engine");
            IPConnection connection = new IPConnection(ReflectionHelpers.<Long>getField(engine, "cookie"), 5f);
            // The engine's certificate password is sent as the key bytes of each post.
            byte[] key = ReflectionHelpers.<String>getField(engine, "certificatePassword").getBytes(StandardCharsets.UTF_8);
            String address = "http://127.0.0.1:" + server.getAddress().getPort();
            for (String path : List.of("/failing", "/next")) {
                byte[] url = (address + path).getBytes(StandardCharsets.UTF_8);
                // The rewind resets the in buffer's position to 0, so each loop writes its request
                // from the start of the buffer.
                connection.in.rewind();
                // The layout is the key length, the URL length and the int 1, followed by the key
                // bytes, the URL bytes and one trailing byte 7.
                connection.in.putInt(key.length).putInt(url.length).putInt(1).put(key).put(url).put((byte) 7);
                connection.postData();
                // Waits until the server has logged this path, then moves on.
                runUntil(() -> paths.toString().endsWith(path));
                // A failed post stays queued until it is flushed.
                connection.flush();
            }
            connection.deinit();
        } finally {
            server.stop(0);
        }
        // Each path is expected exactly once and in order, so the flushed failing post was not
        // sent again alongside or after /next.
        assertEquals("/failing/next", paths.toString());
    }

    @Test
    public void dataServerIsAskedForTheVenue() throws Exception {
        StringBuffer query = new StringBuffer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/venue", exchange -> {
            query.append(exchange.getRequestURI().getRawQuery());
            // Answers with three fixed bytes, because the test checks only the query the engine
            // sends.
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[] {1, 2, 3});
            exchange.close();
        });
        server.start();
        // Points the engine at the local server through a system property. The finally block
        // clears it, so other tests keep the default server.
        System.setProperty(PositioningEngine.DATA_SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/venue");
        try {
            positioning = new IndoorPositioning(supportedDevice());
            positioning.register(recorder, new Handler(Looper.getMainLooper()));
            // The space in the configuration must arrive as + in the raw query, which is form
            // encoding.
            positioning.setConfiguration("a b");
            positioning.setPreProductionEnabled(true);
            positioning.start();
            runUntil(() -> query.length() > 0);
        } finally {
            System.clearProperty(PositioningEngine.DATA_SERVER_PROPERTY);
            server.stop(0);
        }
        // Preproduction comes first and the configuration second, in the order this query string
        // expects.
        assertEquals("preproduction=true&configuration=a+b", query.toString());
    }
}
