/*
 * Wraps a PositioningEngine whose report callbacks put each location or heading into a new map and
 * pass a Delivery to deliver, which posts it to the registered Handler. The listener and handler
 * are shared state under this object's lock, so register and unregister may come from any thread.
 * The constructor points the static context fields of the helpers at the application context.
 * Every other public method forwards to the engine.
 */
package com.philips.indoorpositioning.library;

import android.content.Context;
import android.os.Handler;

import com.philips.codedlightcommon.Camera;
import com.philips.indoorpositioning.engine.PositioningEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Indoor positioning: set the venue, start, and receive location and heading updates and errors
 * on the registered listener's Handler. The positioning engine does the work; it drives the helpers
 * of this package and the coded-light Camera, which read the static contexts set here.
 */
public class IndoorPositioning {

    public interface Listener {
        enum Error {
            DEVICE_NOT_SUPPORTED,
            CONNECTION_FAILED,
            LOCATION_TIMEOUT,
            LOCATION_ACCESS_ERROR,
            CAMERA_NOT_SUPPORTED,
            BLUETOOTH_POWERED_OFF,
            BLUETOOTH_UNAVAILABLE
        }

        /**
         * kIPLocationLatitude and kIPLocationLongitude (Double, degrees),
         * kIPLocationHorizontalAccuracy (Float, meters) and, when the engine knows it,
         * kIPLocationFloorLevel (Integer).
         */
        void didUpdateLocation(Map<String, Object> locationUpdate);

        /**
         * kIPHeadingDegrees (Float, clockwise from north) and kIPHeadingAccuracy (Float, degrees).
         */
        void didUpdateHeading(Map<String, Object> headingUpdate);

        void didFailWithError(Error error);
    }

    /**
     * One listener call, built on the reporting thread and run later on the handler's thread.
     */
    private interface Delivery {
        void to(Listener listener);
    }

    private final PositioningEngine engine = new PositioningEngine(new PositioningEngine.Reports() {
        @Override
        public void location(double latitude, double longitude, float accuracy) {
            // A new map per report, so a task still queued never sees a later report's values.
            Map<String, Object> update = new HashMap<>();
            update.put("kIPLocationLatitude", latitude);
            update.put("kIPLocationLongitude", longitude);
            update.put("kIPLocationHorizontalAccuracy", accuracy);
            deliver(listener -> listener.didUpdateLocation(update));
        }

        @Override
        public void heading(float degrees, float accuracy) {
            Map<String, Object> update = new HashMap<>();
            update.put("kIPHeadingDegrees", degrees);
            update.put("kIPHeadingAccuracy", accuracy);
            deliver(listener -> listener.didUpdateHeading(update));
        }

        @Override
        public void error(Listener.Error error) {
            deliver(listener -> listener.didFailWithError(error));
        }
    });
    private Listener listener;
    private Handler handler;

    /**
     * The engine field is initialized before this body runs. Storing the application context
     * rather than the one passed keeps static fields from holding an activity. A later instance
     * overwrites the same four fields.
     */
    protected IndoorPositioning(Context context) {
        Context application = context.getApplicationContext();
        IPPlatform.context = application;
        IPLocation.context = application;
        IPBluetooth.context = application;
        Camera.context = application;
    }

    /**
     * Updates go to the listener registered when they are delivered; none after unregister().
     */
    public synchronized void register(Listener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public synchronized void unregister() {
        listener = null;
        handler = null;
    }

    /**
     * Captures the listener registered at report time. If unregister or another register runs
     * before the task does, isRegistered fails and the call is dropped. For example: register(A),
     * a heading report posts, unregister() runs, and the task compares null with A, so A receives
     * nothing.
     */
    private synchronized void deliver(final Delivery delivery) {
        final Listener target = listener;
        if (target != null) {
            handler.post(() -> {
                if (isRegistered(target)) {
                    delivery.to(target);
                }
            });
        }
    }

    /**
     * Synchronized so the handler thread sees the latest register or unregister. The comparison is
     * by identity.
     */
    private synchronized boolean isRegistered(Listener target) {
        return listener == target;
    }

    public boolean isRunning() {
        return engine.isRunning();
    }

    public boolean getPreProductionEnabled() {
        return engine.getPreProduction();
    }

    public void setPreProductionEnabled(boolean enabled) {
        engine.setPreProduction(enabled);
    }

    public void setConfiguration(String configuration) {
        engine.setConfiguration(configuration);
    }

    /**
     * The point that positioning starts from, used when venue data is set.
     */
    public void setStartCoordinates(double latitude, double longitude) {
        engine.setStartCoordinates(latitude, longitude);
    }

    /**
     * Null clears it, and positioning then starts from the device's own fixes.
     */
    public void setVenueData(byte[] venueData) {
        engine.setVenueData(venueData);
    }

    /**
     * Reports DEVICE_NOT_SUPPORTED, and does not start, on a device without a gyroscope.
     */
    public void start() {
        engine.start();
    }

    public void stop() {
        engine.stop();
    }

    /**
     * Comes from a static constant of the engine class, so no running engine is needed.
     */
    public String getVersion() {
        return PositioningEngine.VERSION;
    }
}
