package com.philips.indoorpositioning.engine;

// Stand-in for the native positioning engine, which can't be had: a plain engine that drives the
// positioning library's helpers (IPLocation, IPBluetooth, IPConnection, IPPlatform and the
// coded-light Camera) as the native one does, through the stand-in's C part (stubs/native). It
// reports the device's fixes, or the start point it was given, as locations and the bearing
// between two differing fixes as a heading. It has no beacon plan, coded-light decoder or venue
// format, so Bluetooth batches, camera frames and venue data are read and kept but not positioned
// from.

import android.location.Location;
import android.util.Log;

import com.philips.indoorpositioning.library.IndoorPositioning.Listener.Error;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class PositioningEngine {
    public static final String VERSION = "1.0 (engine stand-in)";
    /**
     * Java system property with the address of a data server, such as http://127.0.0.1:8080/venue.
     * When it is set, each start asks the server for venue data. It is unset by default.
     */
    public static final String DATA_SERVER_PROPERTY = "indoorpositioning.dataServer";

    /**
     * What the engine reports. Calls come from the helpers' worker threads.
     */
    public interface Reports {
        void location(double latitude, double longitude, float accuracy);

        void heading(float degrees, float accuracy);

        void error(Error error);
    }

    private static final String TAG = "PositioningEngine";
    private static final String LOCATION = "com/philips/indoorpositioning/library/IPLocation";
    private static final String BLUETOOTH = "com/philips/indoorpositioning/library/IPBluetooth";
    private static final String CAMERA = "com/philips/codedlightcommon/Camera";
    private static final String LAST_FIX_KEY = "engine_last_fix";
    private static final int FIX_BYTES = 8 + 8 + 4;
    /**
     * The start point is only assumed, so it gets this uncertainty, in meters.
     */
    private static final float START_ACCURACY = 10f;
    private static final float CONNECTION_TIMEOUT_SECONDS = 5f;
    private static final int ADVERTISEMENT_BYTES = 8 + 4 + 32;
    private static final int CAMERA_STATUS_NOT_SUPPORTED = 0;
    /**
     * IPBluetooth's error codes 0, 1 and 2 in order: no access, powered off, unavailable.
     */
    private static final Error[] BLUETOOTH_ERRORS = {
            Error.LOCATION_ACCESS_ERROR, Error.BLUETOOTH_POWERED_OFF, Error.BLUETOOTH_UNAVAILABLE
    };

    /**
     * The helpers call back with the cookie they were made with, which names their engine.
     */
    private static final Map<Long, PositioningEngine> engines = new ConcurrentHashMap<>();
    private static final AtomicLong lastCookie = new AtomicLong();

    private final long cookie = lastCookie.incrementAndGet();
    private final String certificatePassword = UUID.randomUUID().toString();
    private final Reports reports;
    private Object location;
    private Object bluetooth;
    private Object camera;
    private Object connection;
    private ByteBuffer batchBuffer;
    private volatile boolean running;
    private volatile String configuration;
    private volatile boolean preProduction;
    private volatile byte[] venueData;
    private double startLatitude = Double.NaN;
    private double startLongitude = Double.NaN;
    /**
     * The last fix reported, guarded by this.
     */
    private Fix lastFix;

    private static final class Fix {
        final double latitude;
        final double longitude;
        final float accuracy;

        Fix(double latitude, double longitude, float accuracy) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
        }
    }

    public PositioningEngine(Reports reports) {
        this.reports = reports;
        engines.put(cookie, this);
    }

    public boolean isRunning() {
        return running;
    }

    public boolean getPreProduction() {
        return preProduction;
    }

    public void setPreProduction(boolean preProduction) {
        this.preProduction = preProduction;
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }

    public void setStartCoordinates(double latitude, double longitude) {
        startLatitude = latitude;
        startLongitude = longitude;
    }

    public void setVenueData(byte[] venueData) {
        this.venueData = venueData;
    }

    /**
     * Starts from the start point when there is venue data and a start point, else from the
     * device's own fixes, beginning with the last fix of an earlier run if one was kept.
     */
    public void start() {
        if (running) {
            return;
        }
        if (NativeBridge.isDeviceSupported() == 0) {
            reports.error(Error.DEVICE_NOT_SUPPORTED);
            return;
        }
        if (location == null) {
            location = NativeBridge.newHelper(LOCATION, cookie);
            bluetooth = NativeBridge.newHelper(BLUETOOTH, cookie);
            camera = NativeBridge.newHelper(CAMERA, cookie);
        }
        running = true;
        synchronized (this) {
            lastFix = null;
        }
        if (venueData != null && !Double.isNaN(startLatitude)) {
            NativeBridge.startWithLocation(location, startLongitude, startLatitude, 0, START_ACCURACY);
        } else {
            NativeBridge.call(location, "start");
            Fix kept = readLastFix();
            if (kept != null) {
                onFix(kept);
            }
        }
        NativeBridge.call(bluetooth, "start");
        NativeBridge.call(camera, "start");
        String server = System.getProperty(DATA_SERVER_PROPERTY);
        if (server != null) {
            requestVenueData(server);
        }
    }

    /**
     * Stops the helpers and keeps the last fix for the next run. Camera.stop() returns once the
     * camera is closed.
     */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        NativeBridge.call(location, "stop");
        NativeBridge.call(bluetooth, "stop");
        NativeBridge.call(camera, "stop");
        Fix fix;
        synchronized (this) {
            fix = lastFix;
        }
        if (fix != null) {
            ByteBuffer data = ByteBuffer.allocateDirect(FIX_BYTES);
            data.putDouble(fix.latitude).putDouble(fix.longitude).putFloat(fix.accuracy);
            NativeBridge.writePersistentData(LAST_FIX_KEY, data, FIX_BYTES);
        }
    }

    private Fix readLastFix() {
        ByteBuffer data = ByteBuffer.allocateDirect(FIX_BYTES);
        if (NativeBridge.readPersistentData(LAST_FIX_KEY, data, FIX_BYTES) == 0) {
            return null;
        }
        data.rewind();
        return new Fix(data.getDouble(), data.getDouble(), data.getFloat());
    }

    /**
     * Reports the fix, and the heading from the last fix when the two differ. The heading's
     * accuracy is the angle that the two fixes' combined uncertainty spans at their distance:
     * 3 m and 4 m of accuracy 10 m apart give 2 * atan(5 / 10), about 53 degrees.
     */
    private void onFix(Fix fix) {
        Fix previous;
        synchronized (this) {
            previous = lastFix;
            lastFix = fix;
        }
        reports.location(fix.latitude, fix.longitude, fix.accuracy);
        if (previous != null && (previous.latitude != fix.latitude || previous.longitude != fix.longitude)) {
            float[] distanceAndBearing = new float[2];
            Location.distanceBetween(previous.latitude, previous.longitude, fix.latitude, fix.longitude, distanceAndBearing);
            double uncertainty = Math.hypot(previous.accuracy, fix.accuracy);
            float accuracy = (float) Math.toDegrees(2 * Math.atan2(uncertainty, distanceAndBearing[0]));
            reports.heading((distanceAndBearing[1] + 360f) % 360f, accuracy);
        }
    }

    /**
     * Writes a GET request in IPConnection's layout: the key, url and body lengths as big-endian
     * ints, then the key and url bytes (the body is empty). The key unlocks getCertificate's store.
     */
    private void requestVenueData(String server) {
        if (connection == null) {
            connection = NativeBridge.newConnection(cookie, CONNECTION_TIMEOUT_SECONDS);
        }
        String url = server + "?preproduction=" + preProduction;
        if (configuration != null) {
            url += "&configuration=" + URLEncoder.encode(configuration, StandardCharsets.UTF_8);
        }
        byte[] key = certificatePassword.getBytes(StandardCharsets.UTF_8);
        byte[] address = url.getBytes(StandardCharsets.UTF_8);
        ByteBuffer request = NativeBridge.requestBuffer(connection);
        request.rewind();
        request.putInt(key.length).putInt(address.length).putInt(0).put(key).put(address);
        NativeBridge.call(connection, "getData");
    }

    private static PositioningEngine running(long cookie) {
        PositioningEngine engine = engines.get(cookie);
        return engine != null && engine.running ? engine : null;
    }

    private static void fail(long cookie, Error error) {
        PositioningEngine engine = running(cookie);
        if (engine != null) {
            engine.reports.error(error);
        }
    }

    // The methods below are called from the C part, one for each native method of the helpers.

    private static void receivedLocation(long cookie, double longitude, double latitude, float accuracy) {
        PositioningEngine engine = running(cookie);
        if (engine != null) {
            engine.onFix(new Fix(latitude, longitude, accuracy));
        }
    }

    /**
     * IPLocation's only error is its 5 s timeout without a fix.
     */
    private static void locationError(long cookie, int error) {
        fail(cookie, Error.LOCATION_TIMEOUT);
    }

    private static void bluetoothError(long cookie, int code) {
        if (code >= 0 && code < BLUETOOTH_ERRORS.length) {
            fail(cookie, BLUETOOTH_ERRORS[code]);
        }
    }

    private static void initBatchBuffer(long cookie, ByteBuffer batchBuffer) {
        engines.get(cookie).batchBuffer = batchBuffer;
    }

    /**
     * Reads the batch that IPBluetooth wrote: a count, then per advertisement its timestamp,
     * RSSI and 32 bytes of data, big-endian.
     */
    private static void receivedAdvertisements(long cookie) {
        PositioningEngine engine = running(cookie);
        if (engine == null) {
            return;
        }
        ByteBuffer batch = engine.batchBuffer.duplicate();
        int count = batch.getInt(0);
        int strongest = Integer.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            strongest = Math.max(strongest, batch.getInt(4 + i * ADVERTISEMENT_BYTES + 8));
        }
        Log.d(TAG, count + " advertisements, the strongest at " + strongest + " dBm");
    }

    private static void receivedData(long cookie, ByteBuffer data, int length) {
        PositioningEngine engine = running(cookie);
        if (engine != null) {
            byte[] venue = new byte[length];
            ByteBuffer received = data.duplicate();
            received.rewind();
            received.get(venue);
            engine.venueData = venue;
        }
    }

    private static void connectionError(long cookie, int error) {
        fail(cookie, Error.CONNECTION_FAILED);
    }

    /**
     * The client certificate store: the stand-in has no certificate, so it is an empty PKCS12
     * store locked with the request's key. Null makes IPConnection fail the request.
     */
    private static byte[] getCertificate(long cookie) {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            store.store(out, engines.get(cookie).certificatePassword.toCharArray());
            return out.toByteArray();
        } catch (GeneralSecurityException | IOException e) {
            Log.e(TAG, "No certificate store", e);
            return null;
        }
    }

    /**
     * Without a decoder, each frame is handed straight back so Camera can reuse its slot. Camera
     * passes -1 when all slots were taken, which holds no frame.
     */
    private static void processCameraFrame(long cookie, int frame) {
        if (frame >= 0) {
            NativeBridge.callWithInt(engines.get(cookie).camera, "cameraFrameProcessed", frame);
        }
    }

    private static void cameraStatus(long cookie, int status) {
        if (status == CAMERA_STATUS_NOT_SUPPORTED) {
            fail(cookie, Error.CAMERA_NOT_SUPPORTED);
        }
    }
}
