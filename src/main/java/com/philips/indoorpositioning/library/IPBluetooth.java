/*
 * Scans for BLE advertisements and passes them to native code in batches of fixed 200 ms windows,
 * through a direct buffer that is shared with native code once in the constructor. Scan callbacks,
 * the adapter-state receiver, start, stop and the permission result all post runnables to one
 * handler thread. As a result the batch arrays, the running and started flags and the adapter
 * fields are only touched there. The static context must be set before construction. start asks
 * for the location permission, and a granted result registers the receiver and starts the scan.
 * stop reverses that, and deinit ends the thread.
 */
package com.philips.indoorpositioning.library;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import com.philips.codedlightcommon.PermissionRequest;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

class IPBluetooth implements PermissionRequest.Callback {
    private static final boolean  DEBUG = false;    /* Please keep this set to false at all time */
    private static final String   TAG = IPBluetooth.class.getSimpleName();

    // Batching
    final static int              MAX_NUM_RSSI = 200;
    /**
     * 200 ms in nanoseconds, which is the batch window length.
     */
    final static long             MAX_RSSI_DT_NS = 200000000L;
    /**
     * Entries of the current batch; once 200 are held, further advertisements in that window are
     * dropped.
     */
    final iprssi_t[]              rssis = new iprssi_t[MAX_NUM_RSSI];
    /**
     * Batch end on the corrected elapsed-realtime clock; the first advertisement past it flushes
     * the batch.
     */
    long                          batch_stop_time; // endtime of batch in ns timestamp
    int                           rssi_index;
    /**
     * Each entry takes 8 + 4 + 32 = 44 bytes, so a full batch of 200 plus the count int is 8804
     * bytes, within the 10240 allocated.
     */
    private final ByteBuffer      batchBuffer = ByteBuffer.allocateDirect(1024 * 10); // buffer data for (re)transmission

    class iprssi_t
    {
        long                      timestamp;      // ns
        int                       value;          // rssi in dBm
        /**
         * Scan records longer than 32 bytes are truncated on copy, and shorter ones leave the
         * remaining bytes zero.
         */
        final byte[]              advData = new byte[32];  // max bytes
    }

    private enum Error {
        IPBLUETOOTH_ERROR_NO_ACCESS,
        IPBLUETOOTH_ERROR_POWERED_OFF,
        IPBLUETOOTH_ERROR_UNAVAILABLE;

        /**
         * Codes sent to native code are the ordinals 0, 1 and 2, so reordering the constants
         * changes their meaning there.
         */
        private final int VALUE;

        Error() {
            this.VALUE = ordinal();
        }

        public int getValue() {return VALUE;}
    }

    private final ScanCallback scanCallback = new ScanCallback() {
                @Override
                public void onBatchScanResults (List<ScanResult> results) {
                    for (ScanResult item : results) {
                        receivedAdvertisement(item);
                    }
                }

                @Override
                public void onScanFailed (int errorCode) {
                    Log.d(TAG,"errorCode:" + errorCode);
                    // Native code would otherwise wait for advertisements that never come.
                    errorAsync(Error.IPBLUETOOTH_ERROR_UNAVAILABLE);
                }

                @Override
                public void onScanResult (int callbackType, ScanResult result) {
                    receivedAdvertisement(result);
                }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();

                    if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                                BluetoothAdapter.ERROR);
                        switch(state) {
                            case BluetoothAdapter.STATE_ON:
                                // Start asynchronously BLE scanning
                                handler.post(new StartBleScan());
                                break;
                            case BluetoothAdapter.STATE_OFF:
                                errorAsync(Error.IPBLUETOOTH_ERROR_POWERED_OFF);
                                break;
                            default:
                                break;
                        }
                    }
                }
            };

    private class AdvertisementRunnable implements Runnable {
        private final long   timestamp;
        private final int    rssi;
        private final byte[] advData;

        public AdvertisementRunnable(long timestamp, int rssi, byte[] advData) {
            this.timestamp = timestamp;
            this.rssi = rssi;
            this.advData = advData;
        }

        @Override
        public void run() {
            // Runnables queued before stop set running to false are ignored, so nothing is handed
            // to native code after stopping.
            if (running) {
                long time = getCorrectedTimestamp(this.timestamp);

                //store rssi values locally
                iprssi_t rssi = new iprssi_t();
                rssi.timestamp = time;
                System.arraycopy(this.advData, 0, rssi.advData, 0, Math.min(advData.length,rssi.advData.length));
                rssi.value = this.rssi;

                // buffer in non backed direct buffer until endtime has been reached
                if (rssi.timestamp > batch_stop_time) { // endofbatchtime
                    // Writes from position 0 each time, in the buffer's default big-endian order:
                    // count, then timestamp, value and 32 data bytes per entry.
                    batchBuffer.rewind();
                    batchBuffer.putInt(rssi_index); // transmit total amount of rssis to read

                    for (int i = 0 ; i < rssi_index; i++) {
                        batchBuffer.putLong(rssis[i].timestamp);
                        batchBuffer.putInt(rssis[i].value);
                        batchBuffer.put(rssis[i].advData, 0, rssis[i].advData.length); // fixed 32 bytes per entry
                    }

                    receivedAdvertisements(nativeCookie);
                    // Moves the window to the next 200 ms boundary after the new timestamp. For
                    // 1,234,567,890 ns, the remainder 34,567,890 gives a stop time of
                    // 1,400,000,000.
                    batch_stop_time = rssi.timestamp - rssi.timestamp % MAX_RSSI_DT_NS + MAX_RSSI_DT_NS;
                    rssi_index = 0;
                }

                if (rssi_index < MAX_NUM_RSSI)
                    rssis[rssi_index++] = rssi;
            }
        }
    }

    private class BluetoothError implements Runnable {
        private final Error error;

        public BluetoothError(Error error) {
            this.error = error;
        }

        @Override
        public void run() {
            // Errors queued after stop are dropped, the same as advertisements.
            if (running)
                error(nativeCookie, error.getValue());
        }
    }

    /**
     * Calls native code directly, so it is only used from code already on the handler thread.
     */
    private void error(Error error) {
        error(nativeCookie, error.getValue());
    }

    private void dump(ScanRecord sc) {
    }

    /**
     * Called on scan-callback threads; only the timestamp, RSSI and raw record bytes are handed to
     * the handler thread.
     */
    private void receivedAdvertisement(ScanResult item) {
        ScanRecord sr = item.getScanRecord();
        dump(sr); // log record for finding out identifier position
        handler.post(new AdvertisementRunnable(item.getTimestampNanos(),
                                               item.getRssi(),
                                               sr.getBytes()));

    }

    private boolean once = false;
    private long systemTimestampFrame0;
    private long btTimestampFrame0;
    /**
     * The first advertisement seen fixes the offset between the scan clock and
     * elapsedRealtimeNanos, and every later timestamp is shifted by it. If the first scan time is
     * 500 and now is 9000, a later scan time of 800 becomes 9300. The offset is kept for the
     * object's lifetime.
     */
    private long getCorrectedTimestamp(long timestamp) {
        if (!once) {
            once = true;
            btTimestampFrame0 = timestamp;
            systemTimestampFrame0 = SystemClock.elapsedRealtimeNanos();
        }

        return timestamp - btTimestampFrame0 + systemTimestampFrame0;
    }

    private class StartBleScan implements Runnable {
        @Override
        public void run() {
            if (running)
                startBLEScanning();
        }
    }

    private boolean isBleAvailable() {
        // Check that the Android device support Bluetooth LE
        boolean result;
        // Sets btAdapter only when the feature exists. The non-short-circuit & still needs a
        // non-null adapter.
        if ((result = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))) {
            // Initialize the Bluetooth adapter
            btAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        return (result & (btAdapter != null));
    }

    private void startBLEScanning() {
        try {
            if (btAdapter.isEnabled()) {
                btLeScanner = btAdapter.getBluetoothLeScanner();

                 ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();
                 // One empty filter matches every advertisement, and low-latency mode gives the
                 // densest reports.
                 filters.add(new ScanFilter.Builder().build());
                 btLeScanner.startScan(filters,
                                       new ScanSettings.Builder()
                                               .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                               .build(),
                                       scanCallback);

            } else {
                error(Error.IPBLUETOOTH_ERROR_POWERED_OFF);
            }
        } catch (SecurityException e) {
            // A missing runtime permission surfaces here as SecurityException and is reported as
            // the no-access code.
            error(Error.IPBLUETOOTH_ERROR_NO_ACCESS);
        }
    }

    public void deinit() {
        // quitSafely still runs the runnables already queued, so a stop posted just before deinit
        // unregisters the receiver and stops the scan.
        handlerThread.quitSafely();
        try {
            handlerThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted while joining worker thread!");
        }
    }

    private class StopRunnable implements Runnable {

        @Override
        public void run() {
            // Cleared first so that advertisements and errors still queued behind this runnable
            // are dropped.
            running = false;
            if (!isBleAvailable())
                return;

            // started is only set after the receiver was registered, so unregistering is limited
            // to that case, once per registration.
            if (started) {
                started = false;
                context.unregisterReceiver(receiver);
                try {
                    if (btAdapter.isEnabled()) {
                        btLeScanner = btAdapter.getBluetoothLeScanner();
                        btLeScanner.stopScan(scanCallback);
                    }
                } catch (SecurityException e) {
                    // ignore
                }
            }
        }
    }

    private class StartRunnable implements Runnable {

        @Override
        public void run() {
            running = true;
            // The result comes back through onPermissionResult, since this object is the request's
            // callback.
            permission.request();
        }
    }

    @Override
    public void onPermissionResult (boolean granted) {
        // Posted because the callback may arrive on another thread. running is checked again in
        // case stop ran while the request was pending.
        handler.post(new Runnable() {
             @Override
                 public void run() {
                     if (running) {
                         rssi_index = 0;
                         // Resets the batch, so the first later advertisement flushes a batch with
                         // count 0 and aligns the stop time to the 200 ms grid.
                         batch_stop_time = SystemClock.elapsedRealtimeNanos();
                         if (granted) {
                             if (isBleAvailable()) {
                                 // register broadcast receiver to receive bluetooth adapter on/off state
                                 context.registerReceiver(receiver,
                                         new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

                                 // try to start BLE scanning
                                 startBLEScanning();
                                 // Set even when scanning could not start, such as when the
                                 // adapter is off, so stop still unregisters the receiver
                                 // registered above.
                                 started = true;
                             } else {
                                 error(Error.IPBLUETOOTH_ERROR_UNAVAILABLE);
                             }
                         } else {
                             error(Error.IPBLUETOOTH_ERROR_NO_ACCESS);
                         }
                     }
                 }
        });

    }

    public IPBluetooth(long nativeCookie) {
        // context is static and has to be assigned before the first instance is created.
        if (context == null) {
            throw new RuntimeException("A context should have been provided to the IPBle wrapper before it is instantiated");
        }

        // start worker thread
        this.handlerThread = new HandlerThread("ipbluetooth-worker");
        this.handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        this.nativeCookie = nativeCookie;
        // Hands the buffer to native code before any batch can be written into it; nativeCookie
        // goes with every later native call.
        initBatchBuffer(nativeCookie, batchBuffer);
        permission = new PermissionRequest(context, Manifest.permission.ACCESS_FINE_LOCATION, this);
    }

    public void start() {
        handler.post(new StartRunnable());
    }

    public void stop() {
        handler.post(new StopRunnable());
    }

    public static Context context;
    private HandlerThread handlerThread;
    private Handler handler;
    private BluetoothAdapter btAdapter;
    private BluetoothLeScanner btLeScanner;
    private boolean started;
    private boolean running;
    private long nativeCookie;

    private native int error(long nativeCookie, int code);
    private native void initBatchBuffer(long nativeCookie, ByteBuffer batchBuffer);
    private native void receivedAdvertisements(long nativeCookie);
    private PermissionRequest permission;

    static {
        // Loaded when the class initializes, so the native methods are bound before any instance
        // exists.
        System.loadLibrary("indoorpositioning");
    }

    private void errorAsync(Error error) {
        // Used from scan and broadcast callbacks, so the native error call happens on the handler
        // thread and only while running.
        handler.post(new BluetoothError(error));
    }

}
