package com.philips.indoorpositioning.engine;

// Stand-in for the native positioning engine, which can't be had: the calls that its native code
// makes into the positioning library's helpers. The helpers are package-private classes made to be
// driven through JNI, so the stand-in's C part (stubs/native) makes these calls for it.

import java.nio.ByteBuffer;

final class NativeBridge {
    static {
        System.loadLibrary("indoorpositioning");
    }

    private NativeBridge() {
    }

    /**
     * A new helper of the given class (JNI name, such as com/philips/codedlightcommon/Camera),
     * built with its (long cookie) constructor.
     */
    static native Object newHelper(String className, long cookie);

    static native Object newConnection(long cookie, float timeoutSeconds);

    /**
     * Calls a helper's method that takes no argument and returns nothing, such as start or stop.
     */
    static native void call(Object helper, String method);

    /**
     * Calls a helper's method that takes one int and returns nothing.
     */
    static native void callWithInt(Object helper, String method, int value);

    static native void startWithLocation(Object location, double longitude, double latitude, double altitude, float accuracy);

    /**
     * IPConnection's buffer that requests are written into before getData().
     */
    static native ByteBuffer requestBuffer(Object connection);

    static native int isDeviceSupported();

    static native int readPersistentData(String key, ByteBuffer out, int length);

    static native int writePersistentData(String key, ByteBuffer in, int length);
}
