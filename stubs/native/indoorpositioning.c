/*
 * Stand-in for the native positioning engine, which can't be had: the C part of a plain stand-in,
 * built as libindoorpositioning. It implements every native method of the positioning library's
 * helpers (IPLocation, IPBluetooth, IPConnection) and of the coded-light Camera, handing each call
 * on to the stand-in's logic in Java (com.philips.indoorpositioning.engine.PositioningEngine), and
 * makes the engine's calls into those helpers (NativeBridge), which are package-private classes
 * made to be driven through JNI.
 */
#include <jni.h>

#define ENGINE "com/philips/indoorpositioning/engine/PositioningEngine"
#define PLATFORM "com/philips/indoorpositioning/library/IPPlatform"
#define CONNECTION "com/philips/indoorpositioning/library/IPConnection"

/* Classes are looked up through the class loader of the native method being run, which is the
 * one that loaded the library and the helpers. */
static jmethodID engine_method(JNIEnv *env, jclass *engine, const char *name, const char *signature)
{
    *engine = (*env)->FindClass(env, ENGINE);
    return *engine ? (*env)->GetStaticMethodID(env, *engine, name, signature) : NULL;
}

#define ENGINE_CALL(name, signature, ...)                                        \
    do {                                                                         \
        jclass engine;                                                           \
        jmethodID method = engine_method(env, &engine, name, signature);         \
        if (method)                                                              \
            (*env)->CallStaticVoidMethod(env, engine, method, __VA_ARGS__);      \
    } while (0)

/* === IPLocation */

JNIEXPORT jint JNICALL Java_com_philips_indoorpositioning_library_IPLocation_receivedLocation(
        JNIEnv *env, jobject self, jlong cookie, jlong timestamp, jdouble lon, jdouble lat, jdouble alt, jfloat accuracy)
{
    ENGINE_CALL("receivedLocation", "(JDDF)V", cookie, lon, lat, accuracy);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_philips_indoorpositioning_library_IPLocation_locationError(
        JNIEnv *env, jobject self, jlong cookie, jint error)
{
    ENGINE_CALL("locationError", "(JI)V", cookie, error);
    return 0;
}

/* === IPBluetooth */

JNIEXPORT jint JNICALL Java_com_philips_indoorpositioning_library_IPBluetooth_error(
        JNIEnv *env, jobject self, jlong cookie, jint code)
{
    ENGINE_CALL("bluetoothError", "(JI)V", cookie, code);
    return 0;
}

JNIEXPORT void JNICALL Java_com_philips_indoorpositioning_library_IPBluetooth_initBatchBuffer(
        JNIEnv *env, jobject self, jlong cookie, jobject batch_buffer)
{
    ENGINE_CALL("initBatchBuffer", "(JLjava/nio/ByteBuffer;)V", cookie, batch_buffer);
}

JNIEXPORT void JNICALL Java_com_philips_indoorpositioning_library_IPBluetooth_receivedAdvertisements(
        JNIEnv *env, jobject self, jlong cookie)
{
    ENGINE_CALL("receivedAdvertisements", "(J)V", cookie);
}

/* === IPConnection */

JNIEXPORT void JNICALL Java_com_philips_indoorpositioning_library_IPConnection_receivedData(
        JNIEnv *env, jobject self, jlong cookie, jobject data, jint length)
{
    ENGINE_CALL("receivedData", "(JLjava/nio/ByteBuffer;I)V", cookie, data, length);
}

JNIEXPORT void JNICALL Java_com_philips_indoorpositioning_library_IPConnection_error(
        JNIEnv *env, jobject self, jlong cookie, jint error)
{
    ENGINE_CALL("connectionError", "(JI)V", cookie, error);
}

JNIEXPORT jbyteArray JNICALL Java_com_philips_indoorpositioning_library_IPConnection_getCertificate(
        JNIEnv *env, jobject self, jlong cookie)
{
    jclass engine;
    jmethodID method = engine_method(env, &engine, "getCertificate", "(J)[B");
    return method ? (jbyteArray) (*env)->CallStaticObjectMethod(env, engine, method, cookie) : NULL;
}

/* === Camera (companion functions, static in Camera) */

JNIEXPORT void JNICALL Java_com_philips_codedlightcommon_Camera_processCameraFrame(
        JNIEnv *env, jclass camera, jlong cookie, jint surface_cookie, jlong timestamp, jint width, jint height,
        jobject buffer, jint row_stride, jint orientation, jfloat focal_length_pixels)
{
    ENGINE_CALL("processCameraFrame", "(JI)V", cookie, surface_cookie);
}

JNIEXPORT void JNICALL Java_com_philips_codedlightcommon_Camera_status(
        JNIEnv *env, jclass camera, jlong cookie, jint status)
{
    ENGINE_CALL("cameraStatus", "(JI)V", cookie, status);
}

/* === NativeBridge: the engine's calls into the helpers */

JNIEXPORT jobject JNICALL Java_com_philips_indoorpositioning_engine_NativeBridge_newHelper(
        JNIEnv *env, jclass bridge, jstring class_name, jlong cookie)
{
    const char *name = (*env)->GetStringUTFChars(env, class_name, NULL);
    jclass helper = name ? (*env)->FindClass(env, name) : NULL;
    if (name)
        (*env)->ReleaseStringUTFChars(env, class_name, name);
    jmethodID constructor = helper ? (*env)->GetMethodID(env, helper, "<init>", "(J)V") : NULL;
    return constructor ? (*env)->NewObject(env, helper, constructor, cookie) : NULL;
}

JNIEXPORT jobject JNICALL Java_com_philips_indoorpositioning_engine_NativeBridge_newConnection(
        JNIEnv *env, jclass bridge, jlong cookie, jfloat timeout_seconds)
{
    jclass connection = (*env)->FindClass(env, CONNECTION);
    jmethodID constructor = connection ? (*env)->GetMethodID(env, connection, "<init>", "(JF)V") : NULL;
    return constructor ? (*env)->NewObject(env, connection, constructor, cookie, timeout_seconds) : NULL;
}

static jmethodID helper_method(JNIEnv *env, jobject helper, jstring method_name, const char *signature)
{
    const char *name = (*env)->GetStringUTFChars(env, method_name, NULL);
    if (!name)
        return NULL;
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, helper), name, signature);
    (*env)->ReleaseStringUTFChars(env, method_name, name);
    return method;
}

JNIEXPORT void JNICALL Java_com_philips_indoorpositioning_engine_NativeBridge_call(
        JNIEnv *env, jclass bridge, jobject helper, jstring method_name)
{
    jmethodID method = helper_method(env, helper, method_name, "()V");
    if (method)
        (*env)->CallVoidMethod(env, helper, method);
}

JNIEXPORT void JNICALL Java_com_philips_indoorpositioning_engine_NativeBridge_callWithInt(
        JNIEnv *env, jclass bridge, jobject helper, jstring method_name, jint value)
{
    jmethodID method = helper_method(env, helper, method_name, "(I)V");
    if (method)
        (*env)->CallVoidMethod(env, helper, method, value);
}

JNIEXPORT void JNICALL Java_com_philips_indoorpositioning_engine_NativeBridge_startWithLocation(
        JNIEnv *env, jclass bridge, jobject location, jdouble lon, jdouble lat, jdouble alt, jfloat accuracy)
{
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, location), "startWithLocation", "(DDDF)V");
    if (method)
        (*env)->CallVoidMethod(env, location, method, lon, lat, alt, accuracy);
}

JNIEXPORT jobject JNICALL Java_com_philips_indoorpositioning_engine_NativeBridge_requestBuffer(
        JNIEnv *env, jclass bridge, jobject connection)
{
    jfieldID in = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, connection), "in", "Ljava/nio/ByteBuffer;");
    return in ? (*env)->GetObjectField(env, connection, in) : NULL;
}

static jmethodID platform_method(JNIEnv *env, jclass *platform, const char *name, const char *signature)
{
    *platform = (*env)->FindClass(env, PLATFORM);
    return *platform ? (*env)->GetStaticMethodID(env, *platform, name, signature) : NULL;
}

JNIEXPORT jint JNICALL Java_com_philips_indoorpositioning_engine_NativeBridge_isDeviceSupported(
        JNIEnv *env, jclass bridge)
{
    jclass platform;
    jmethodID method = platform_method(env, &platform, "isDeviceSupported", "()I");
    return method ? (*env)->CallStaticIntMethod(env, platform, method) : 0;
}

JNIEXPORT jint JNICALL Java_com_philips_indoorpositioning_engine_NativeBridge_readPersistentData(
        JNIEnv *env, jclass bridge, jstring key, jobject out, jint length)
{
    jclass platform;
    jmethodID method = platform_method(env, &platform, "readPersistentData", "(Ljava/lang/String;Ljava/nio/ByteBuffer;I)I");
    return method ? (*env)->CallStaticIntMethod(env, platform, method, key, out, length) : 0;
}

JNIEXPORT jint JNICALL Java_com_philips_indoorpositioning_engine_NativeBridge_writePersistentData(
        JNIEnv *env, jclass bridge, jstring key, jobject in, jint length)
{
    jclass platform;
    jmethodID method = platform_method(env, &platform, "writePersistentData", "(Ljava/lang/String;Ljava/nio/ByteBuffer;I)I");
    return method ? (*env)->CallStaticIntMethod(env, platform, method, key, in, length) : 0;
}
