/*
 * Static helpers for native code: a gyroscope check and byte storage kept as Base64 strings in
 * private SharedPreferences. context must be set before any call.
 */
package com.philips.indoorpositioning.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Base64;

import java.nio.ByteBuffer;

class IPPlatform {

    public static Context context;

    private static final String PreferenceTag = "philips_ips";

    /**
     * Returns 1 when any gyroscope, calibrated or uncalibrated, is listed, else 0; only bit 0 is
     * used.
     */
    public static int isDeviceSupported() {
        int deviceSupported = 0;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (Sensor s : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            if (s.getType() == Sensor.TYPE_GYROSCOPE) deviceSupported |= 1;
            if (s.getType() == Sensor.TYPE_GYROSCOPE_UNCALIBRATED) deviceSupported |= 1;
        }
        return deviceSupported;
    }

    /**
     * Returns 1 and copies into out from position 0 only when the stored value decodes to exactly
     * length bytes; otherwise returns 0 and leaves out untouched. A non-string value under the key
     * counts as empty.
     */
    @SuppressWarnings("unused")
    public static int readPersistentData(String key, ByteBuffer out, int length) {
        SharedPreferences settings = context.getSharedPreferences(PreferenceTag, Context.MODE_PRIVATE);

        boolean hasKey = settings.contains(key);

        byte [] persistent_data = new byte[0];
        if (hasKey) {
            try {
                String b64 = settings.getString(key, "");
                persistent_data = Base64.decode(b64, Base64.DEFAULT);
            } catch(ClassCastException e) {
                /* NOP */
            }
        }

        int result = hasKey && persistent_data.length == length ? 1 : 0;

        if (result != 0) {
            out.rewind();
            out.put(persistent_data);
        }

        return result;
    }

    /**
     * Stores the bytes from 0 to the buffer's limit, and the length argument is not read; apply
     * writes asynchronously, and 0 is always returned.
     */
    @SuppressWarnings("unused")
    public static int writePersistentData(String key, ByteBuffer in, int length) {
        SharedPreferences settings = context.getSharedPreferences(PreferenceTag, Context.MODE_PRIVATE);

        in.rewind();

        byte [] data = new byte[in.remaining()];
        in.get(data, 0, data.length);

        String b64 = Base64.encodeToString(data, Base64.DEFAULT);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, b64);
        editor.apply();

        return 0;
    }

}
