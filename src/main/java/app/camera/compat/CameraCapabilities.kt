/*
 * Probes the device once, at construction, for an accelerometer and a gyroscope, and for whether
 * the first front-facing and first back-facing camera report an exposure time range, a sensitivity
 * range and an auto-exposure mode of OFF. The results are kept in read-only flags that only the
 * init block sets. The camera manager, the sensor list and the camera id list are created lazily
 * on first use and then reused. The camera checks read characteristics again on every call.
 * supportsManualControl combines the cached flags with a live back-camera check.
 */
package app.camera.compat

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.util.Log

class CameraCapabilities(private val context: Context) {

    private val cameraManager: CameraManager by lazy { context.getSystemService(Context.CAMERA_SERVICE) as CameraManager }
    private val sensorList: List<Sensor> by lazy {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager.getSensorList(Sensor.TYPE_ALL)
    }

    /**
     * Null when the id list can't be read. Every camera check then yields false, and being lazy it
     * stays null for the object's lifetime.
     */
    private val cameraIds by lazy {
        try {
            cameraManager.cameraIdList
        } catch (cause: CameraAccessException) {
            null
        }
    }

    /**
     * Each flag stays false unless init assigns it.
     */
    var hasAccelerometer = false
        private set
    var hasGyroscope = false
        private set
    var backHasExposureTime = false
        private set
    var frontHasExposureTime = false
        private set
    var frontHasSensitivityRange = false
        private set
    var backHasSensitivityRange = false
        private set
    var backHasAeModes = false
        private set
    var frontHasAeModes = false
        private set

    /**
     * The steps run in order. If one throws CameraAccessException, the flags already set keep
     * their values and all later ones stay false.
     */
    init {
        try {
            hasAccelerometer = detectAccelerometer()
            hasGyroscope = detectGyroscope()

            frontHasExposureTime = detectFrontExposureTime()
            frontHasSensitivityRange = detectFrontSensitivity()
            frontHasAeModes = detectFrontAeModes()

            backHasExposureTime = detectBackExposureTime()
            backHasSensitivityRange = detectBackSensitivity()
            backHasAeModes = detectBackAeModes()
        } catch (cause: CameraAccessException) {
            Log.e("Compatibility", cause.message, cause)
        }
    }

    /**
     * Fetches the full characteristics on each call with no caching. A CameraAccessException from
     * the manager isn't caught here, so it reaches init or the public caller.
     */
    private fun <T> readCharacteristic(cameraId: String, key: CameraCharacteristics.Key<T>): T? {
        return cameraManager.getCameraCharacteristics(cameraId).get(key)
    }

    /**
     * True only if the listed AE modes include OFF. For example, modes [ON, ON_AUTO_FLASH] give
     * false, and a missing key also gives false.
     */
    private fun hasAeModes(cameraId: String): Boolean {
        return readCharacteristic(cameraId, CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES)
                ?.any { it == CameraMetadata.CONTROL_AE_MODE_OFF }
                ?: false
    }

    /**
     * Only the key's presence counts; the range's bounds aren't examined.
     */
    private fun hasExposureTimeRange(cameraId: String): Boolean {
        return readCharacteristic(cameraId, CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE) != null
    }

    private fun hasSensitivityRange(cameraId: String): Boolean {
        return readCharacteristic(cameraId, CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE) != null
    }

    /**
     * Null when the key is absent, so such a camera counts as neither front nor back.
     */
    private fun lensFacing(cameraId: String): Int? {
        return readCharacteristic(cameraId, CameraCharacteristics.LENS_FACING)
    }

    private fun isFrontFacing(cameraId: String): Boolean {
        return lensFacing(cameraId) == CameraCharacteristics.LENS_FACING_FRONT
    }

    private fun isBackFacing(cameraId: String): Boolean {
        return lensFacing(cameraId) == CameraCharacteristics.LENS_FACING_BACK
    }

    /**
     * Only the first front-facing id is inspected, and later front cameras are ignored. A null or
     * empty id list gives false.
     */
    private fun detectFrontAeModes(): Boolean {
        return cameraIds?.firstOrNull(::isFrontFacing)?.let(::hasAeModes) ?: false
    }

    private fun detectBackAeModes(): Boolean {
        return cameraIds?.firstOrNull(::isBackFacing)?.let(::hasAeModes) ?: false
    }

    private fun detectAccelerometer(): Boolean {
        return sensorList.any { it.type == Sensor.TYPE_ACCELEROMETER }
    }

    private fun detectFrontExposureTime(): Boolean {
        return cameraIds?.firstOrNull(::isFrontFacing)?.let(::hasExposureTimeRange) ?: false
    }

    private fun detectBackExposureTime(): Boolean {
        return cameraIds?.firstOrNull(::isBackFacing)?.let(::hasExposureTimeRange) ?: false
    }

    /**
     * An uncalibrated gyroscope alone is enough.
     */
    private fun detectGyroscope(): Boolean {
        return sensorList.any {
            it.type == Sensor.TYPE_GYROSCOPE || it.type == Sensor.TYPE_GYROSCOPE_UNCALIBRATED
        }
    }

    private fun detectFrontSensitivity(): Boolean {
        return cameraIds?.firstOrNull(::isFrontFacing)?.let(::hasSensitivityRange) ?: false
    }

    private fun detectBackSensitivity(): Boolean {
        return cameraIds?.firstOrNull(::isBackFacing)?.let(::hasSensitivityRange) ?: false
    }

    /**
     * Scans every id on each call, so any back camera counts. The cached back flags, by contrast,
     * describe only the first one.
     */
    fun hasBackCamera(): Boolean {
        return cameraIds?.any(::isBackFacing) ?: false
    }

    val hasFrontCamera: Boolean
        get() = cameraIds?.any(::isFrontFacing) ?: false

    // The front camera is required; the back camera only needs manual control if it exists.
    fun supportsManualControl(): Boolean {
        // Example: with no back camera, all sensor and front flags true gives true. Adding a back
        // camera whose AE modes lack OFF makes it false.
        val hasAllSensors = hasAccelerometer && hasGyroscope
        val frontCameraSupport = frontHasExposureTime && frontHasSensitivityRange && frontHasAeModes
        return hasAllSensors && frontCameraSupport &&
                (!hasBackCamera() || (backHasExposureTime && backHasSensitivityRange && backHasAeModes))
    }
}
