/*
 * Supplies native code with a device position through periodic callbacks on a dedicated worker
 * thread. start triggers a permission request and, once it is granted, seeds the position from the
 * newest cached fix and subscribes to OS updates. startWithLocation instead reports a fixed
 * position and never uses the OS. A tick every 200 ms forwards the stored position once one exists
 * and raises a timeout error if no OS fix arrived within 5 seconds of subscribing. Provider on/off
 * broadcasts keep a status value that other threads read under a lock.
 */
package com.philips.indoorpositioning.library;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import com.philips.codedlightcommon.PermissionRequest;

class IPLocation implements PermissionRequest.Callback {
    private static final String TAG = "IPLocation"; // logging identifier

    static { System.loadLibrary("indoorpositioning"); } // load library

    /**
     * Must be set before the constructor runs; the permission request, the provider broadcast
     * receiver and the LocationManager all use it.
     */
    public static Context context;

    private PermissionRequest permission;

    // native interface
    private native int receivedLocation(long native_object,
                                        long timestamp,
                                        double lon,
                                        double lat,
                                        double alt,
                                        float accuracy);

    private native int locationError(long native_object, int err);

    private long native_cookie;
    private void error(int error) { locationError(native_cookie, error); }

    private static final int INTERVAL = 100; // ms between location update attempts
    private static final float MIN_DISTANCE = 3.0f; // minimum distance between updates in meters

    // constant for interfacing
    private static final int STATUS_UNKNOWN = 0,
                             STATUS_NO_ACCESS = 1,
                             STATUS_ENABLED = 2,
                             STATUS_DISABLED = 3;

    private LocationManager locationManager;
    /**
     * Worker-thread flags: running is set by StartRunnable, override_location selects the fixed
     * position, and os_location_received turns true once any OS fix has arrived while running.
     */
    private boolean running, override_location, os_location_received;
    /**
     * Five-second timeout window, opened when OS updates are requested and closed by the first fix
     * or by the timeout error itself.
     */
    private boolean timer_started;
    private long timer_start_time;
    /**
     * Written from the worker and from the broadcast receiver and read by getStatus on any thread,
     * hence statusLock; it stays STATUS_UNKNOWN until a start, a permission result or a provider
     * broadcast sets it.
     */
    private Integer status = STATUS_UNKNOWN;
    private final Object statusLock = new Object();

    private long timestamp;
    private double lon;
    private double lat;
    private double alt;
    private float horizontalAccuracy;

    private HandlerThread handlerThread = new HandlerThread("iplocation-worker");
    private Handler handler;
    private static final int ERROR_TIMEOUT = 0;

    /**
     * A single shared instance, so StopRunnable can cancel the pending tick with one
     * removeCallbacks call.
     */
    private final TickRunnable tickRunnable = new TickRunnable();

    private LocationManager getLocMgr() {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        return locationManager;
    }

    /**
     * Picks the most recent fix by getTime among the GPS, network and passive providers. A later
     * provider wins only when strictly newer, so on equal times GPS beats network and network
     * beats passive. Returns null when none has a fix.
     */
    private Location getLastKnownLocation() {
        Location bestLocation = getLocMgr().getLastKnownLocation(LocationManager.GPS_PROVIDER);

        {
            Location location = getLocMgr().getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (location != null && (bestLocation == null || location.getTime() > bestLocation.getTime())) {
                bestLocation = location;
            }
        }

        {
            Location location = getLocMgr().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

            if (location != null && (bestLocation == null || location.getTime() > bestLocation.getTime())) {
                bestLocation = location;
            }
        }

        return bestLocation;
    }

    private void setLocation(long timestamp, double lon, double lat, double alt, float horizontalAccuracy) {
        this.timestamp = timestamp;
        this.lon = lon;
        this.lat = lat;
        this.alt = alt;
        this.horizontalAccuracy = horizontalAccuracy;
    }

    private void setStatus(int new_status) {
        synchronized (statusLock) {
            status = new_status;
        }
    }

    private void updateStatus() {
        int new_status;

        if (getLocMgr().isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            getLocMgr().isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            new_status = STATUS_ENABLED;
        } else {
            new_status = STATUS_DISABLED;
        }

        setStatus(new_status);
    }

    private class StartRunnable implements Runnable {
        /**
         * Runs on the thread calling start or startWithLocation, so the flags are reset at call
         * time, before run reaches the worker.
         */
        StartRunnable() {
            running = false;
            timer_started = false;
            override_location = false;
            os_location_received = false;
        }

        StartRunnable(long timestamp, double lon, double lat, double alt, float horizontalAccuracy) {
            this();
            override_location = true;
            setLocation(timestamp, lon, lat, alt, horizontalAccuracy);
        }

        @Override
        public void run() {
            running = true;

            Handler h;
            Runnable r;

            // Fixed position: status is marked enabled and ticking starts at once, with no
            // permission request or OS listener.
            if (override_location) {
                setStatus(IPLocation.STATUS_ENABLED);

                h = handler;
                r = tickRunnable;
            } else {
                // new Handler() binds to the current thread's looper, which is the worker, so the
                // permission request runs on the worker after this runnable returns.
                h = new Handler();
                r = new Runnable() {
                    @Override
                    public void run() {
                        permission.request();
                    }
                };
            }

            h.post(r);
        }
    }

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skipped in fixed-position mode, so the STATUS_ENABLED set by StartRunnable is not
            // replaced by the real provider state.
            if (!override_location) {
                updateStatus();
            }
        }
    };

    @Override
    public void onPermissionResult(final boolean result) {
        // Posting to handler moves the result handling onto the worker, whatever thread delivers
        // it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result) {
                    updateStatus();

                    if (running) {
                        // Seeds the position from the newest cached fix and keeps the time that
                        // fix was taken. With no cached fix, one network fix is requested in
                        // addition to the continuous updates below.
                        Location lastKnownReading = getLastKnownLocation();

                        if (lastKnownReading != null) {
                            timestamp = lastKnownReading.getElapsedRealtimeNanos();
                            lon = lastKnownReading.getLongitude();
                            lat = lastKnownReading.getLatitude();
                            alt = lastKnownReading.getAltitude();
                            horizontalAccuracy = lastKnownReading.getAccuracy();

                            handler.post(new SendLocationRunnable(timestamp, lon, lat, alt, horizontalAccuracy));
                        } else {
                            getLocMgr().requestSingleUpdate(LocationManager.NETWORK_PROVIDER, androidLocationListener, handler.getLooper());
                        }

                        try {
                            Criteria criteria = new Criteria();
                            criteria.setAccuracy(Criteria.ACCURACY_FINE);
                            criteria.setPowerRequirement(Criteria.POWER_HIGH);

                            getLocMgr().requestLocationUpdates(INTERVAL, MIN_DISTANCE, criteria, androidLocationListener, handler.getLooper());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The timeout window opens here. If a cached fix was found, its
                        // SendLocationRunnable is already queued, runs after this, and closes the
                        // window at once.
                        timer_started = true;
                        timer_start_time = SystemClock.elapsedRealtimeNanos();

                        handler.post(tickRunnable);
                    }
                } else {
                    setStatus(STATUS_NO_ACCESS);
                }
            }
        });
    }

    private final LocationListener androidLocationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            // Stamped with the arrival time, not the fix's own time, and handed to the worker like
            // every other update.
            handler.post(new SendLocationRunnable(SystemClock.elapsedRealtimeNanos(), location.getLongitude(),
                                                  location.getLatitude(), location.getAltitude(), location.getAccuracy()));
        }
    };

    public IPLocation(long native_cookie) {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        permission = new PermissionRequest(context, Manifest.permission.ACCESS_FINE_LOCATION, this);

        this.native_cookie = native_cookie;
        context.registerReceiver(statusReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    public int getStatus() {
        int res_status;

        synchronized (statusLock) {
            res_status = status;
        }

        return res_status;
    }

    public void start() {
        handler.post(new StartRunnable());
    }

    public void startWithLocation(double lon, double lat, double alt, float horizontalAccuracy) {
        handler.post(new StartRunnable(SystemClock.elapsedRealtimeNanos(), lon, lat, alt, horizontalAccuracy));
    }

    public void stop() {
        handler.post(new StopRunnable());
    }

    /**
     * quit() discards any pending tick and location runnables, a posted StopRunnable too, so the
     * location listener is removed here.
     */
    public void deinit() {
        context.unregisterReceiver(statusReceiver);
        getLocMgr().removeUpdates(androidLocationListener);

        handlerThread.quit();

        try {
            handlerThread.join();
        } catch (InterruptedException ex) {
            Log.e(TAG, "Interrupted while joining worker thread!");
        }
    }

    private class StopRunnable implements Runnable {
        @Override
        public void run() {
            if (!override_location) {
                getLocMgr().removeUpdates(androidLocationListener);
            }

            handler.removeCallbacks(tickRunnable);
        }
    }

    private class SendLocationRunnable implements Runnable {
        private final long timestamp;
        private final double lon;
        private final double lat;
        private final double alt;
        private final float horizontalAccuracy;

        SendLocationRunnable(long timestamp, double lon, double lat, double alt, float horizontalAccuracy) {
            this.timestamp = timestamp;
            this.lon = lon;
            this.lat = lat;
            this.alt = alt;
            this.horizontalAccuracy = horizontalAccuracy;
        }

        @Override
        public void run() {
            // Fixes that arrive before start has run are dropped. Any fix closes the timeout
            // window and enables reporting, but in fixed-position mode its coordinates are
            // discarded.
            if (running) {
                os_location_received = true;
                timer_started = false;

                if (!override_location) {
                    setLocation(timestamp, lon, lat, alt, horizontalAccuracy);
                }
            }
        }
    }

    private class TickRunnable implements Runnable {
        @Override
        public void run() {
            // report a timeout when no location arrived within 5 seconds
            if (timer_started && (SystemClock.elapsedRealtimeNanos() - timer_start_time) > (5 * 1000.0 * 1000.0 * 1000.0)) {
                // Reported once per window: clearing timer_started stops repeats, while ticks keep
                // running, so a late fix is still forwarded.
                IPLocation.this.error(ERROR_TIMEOUT);
                timer_started = false;
            }

            if (override_location || os_location_received) {
                // Sends the stored position on every tick, so native code gets the same fix every
                // 200 ms until a new one arrives; nothing is sent before the first fix.
                IPLocation.this.receivedLocation(native_cookie, timestamp, lon, lat, alt, horizontalAccuracy);
            }

            // queue next tick
            handler.postDelayed(tickRunnable, 200);
        }
    }
}
