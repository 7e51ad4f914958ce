/*
 * Streams camera frames into native code identified by nativeCameraCookie, using Camera2 with auto
 * exposure and auto white balance switched off. The availability callback collects cameras that
 * support manual exposure into usableCameras. start() asks for the camera permission on the
 * permission thread, and a result while running opens the camera and builds a capture session.
 * Each of those steps is posted to the worker thread while the permission thread blocks on
 * cameraCondition until a camera or session callback signals. Each frame is kept in a 15-slot
 * retainedFrames array until native code releases its index, and exposure changes queue in
 * pendingRequests.
 */
package com.philips.codedlightcommon

import android.Manifest
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.view.Surface
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.atan
import kotlin.math.max
import kotlin.math.tan

/**
 * Wrapper for Android Camera2 API.
 */
@SuppressWarnings("Deprecation", "Unused")
internal class Camera(private val nativeCameraCookie: Long)
{
	/**
	 * Per-camera data handed to native code with each frame; get fills every field except
	 * focalLengthPixels, which the image listener derives from the first frame.
	 */
	private class UsableCamera
	{
		var id: String = "0"
		var lensFacing: Int = CameraCharacteristics.LENS_FACING_FRONT
		var orientation: Int = 0
		var horizontalFieldOfView = Float.NaN
		// Stays NaN when horizontalFieldOfView is NaN, because the tan of NaN is NaN, so the
		// derivation is retried on every frame.
		var focalLengthPixels: Float = Float.NaN

		companion object
		{
			// Capture requests turn AE off and set exposure by hand, so only cameras listing
			// CONTROL_AE_MODE_OFF qualify; a null mode array counts as unusable.
			fun isUsable(cameraCharacteristics: CameraCharacteristics): Boolean
			{
				val expectedCameraControlAEMode = CameraMetadata.CONTROL_AE_MODE_OFF
				val cameraControlAEModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES)
				// binarySearch needs a sorted array, so the array is sorted in place first.
				cameraControlAEModes?.sort()
				return cameraControlAEModes != null && (cameraControlAEModes.binarySearch(expectedCameraControlAEMode) >= 0)
			}

			// A missing lens facing or sensor orientation throws, and onCameraAvailable catches
			// it, so that camera is skipped; a missing field of view only yields NaN.
			@Throws(CameraAccessException::class)
			fun get(cameraId: String, cameraCharacteristics: CameraCharacteristics): UsableCamera
			{
				val result = UsableCamera()
				result.id = cameraId
				result.lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)
						?: throw CameraAccessException(CameraAccessException.CAMERA_ERROR, "Couldn't fetch lens facing data for the cameraId $cameraId")
				result.orientation = getOrientationAdjustedToIOS(cameraCharacteristics)
				result.horizontalFieldOfView = getHorizontalFieldOfView(cameraCharacteristics)
				return result
			}

			/**
			 * Returns camera sensor orientation adjusted to match that of i(Pad|Phone|Pod).
			 */
			@Throws(CameraAccessException::class)
			private fun getOrientationAdjustedToIOS(cameraCharacteristics: CameraCharacteristics): Int
			{
				// The sensor orientation minus 90 is not wrapped into 0..359: 270 gives 180, 90
				// gives 0 and 0 gives -90.
				return (cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)
						?: throw CameraAccessException(CameraAccessException.CAMERA_ERROR, "Couldn't fetch orientation data.")) - 90
			}

			// Computes 2·atan(sensor width / 2 / focal length) in degrees from millimetre values,
			// only when exactly one focal length is listed. For example, width 4.8 and focal
			// length 4.0 give atan(0.6) ≈ 30.96°, so about 61.9°.
			private fun getHorizontalFieldOfView(cameraCharacteristics: CameraCharacteristics): Float
			{
				val focalLengths = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
				return if (focalLengths != null && focalLengths.size == 1)
				{
					val sensorSizeMm = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
					if (sensorSizeMm != null)
						Math.toDegrees(2.0 * atan(sensorSizeMm.width / 2.0 / focalLengths[0])).toFloat()
					else
					{
						Log.e("Camera", "Sensor size can't be determined")
						Float.NaN
					}
				}
				else
				{
					Log.e("Camera", "Focal length can't be determined")
					Float.NaN
				}
			}
		}
	}

	private var cameraManager: CameraManager

	/**
	 * The permission thread blocks in internalOpen and internalStart while the worker runs the
	 * posted work and receives the callbacks, so the two must stay separate threads.
	 */
	private val worker: HandlerThread = HandlerThread("camera-worker")
	private val permissionWorker: HandlerThread = HandlerThread("camera-worker-permission")

	/**
	 * The worker starts lazily; registering the availability callback in init is its first use.
	 */
	private val workerHandler by lazy {
		worker.start()
		Handler(worker.looper)
	}

	internal val permissionWorkerHandler by lazy {
		permissionWorker.start()
		Handler(permissionWorker.looper)
	}

	private val cameraLock = ReentrantLock()
	private val permissionLock = ReentrantLock()
	private val retainedLock = ReentrantLock()
	/**
	 * The caller posts its work while holding cameraLock and only then awaits, which releases the
	 * lock. The posted block must take the lock before it signals, so the signal cannot arrive
	 * before the wait.
	 */
	private val cameraCondition = cameraLock.newCondition()
	private val permissionCondition = permissionLock.newCondition()
	private val retainedCondition = retainedLock.newCondition()

	/**
	 * Filled on the worker thread; readers iterate it inside synchronized(usableCameras), as a
	 * synchronizedList needs for iteration.
	 */
	private val usableCameras = Collections.synchronizedList(ArrayList<UsableCamera>())

	private var openedCamera: CameraDevice? = null
	private var cameraCaptureSession: CameraCaptureSession? = null

	private var cameraInUse: UsableCamera? = null // Having no CL camera in use means that capture can not be started.

	/**
	 * The reader's surface is the session's only output; internalStart replaces it and shutdown
	 * closes it.
	 */
	private var codedLightFramesReader: ImageReader? = null

	/**
	 * The camera timestamp and elapsedRealtimeNanos of the first frame after internalStart; later
	 * frame times are shifted by their difference.
	 */
	private var systemTimestampFrame0: Long = 0
	private var cameraTimestampFrame0: Long = 0

	private var timestampsInitialized = false

	/**
	 * The last requested values, which onConfigured applies to each new session.
	 */
	private var exposureNanos = 16666666L
	private var iso = 100f

	/**
	 * Each acquired Image stays here until releaseFrame closes it; its slot index goes to native
	 * code as surfaceCookie.
	 */
	private val retainedFrames = arrayOfNulls<Image>(15)

	/**
	 * The head is the request currently repeating; later entries wait until onCaptureCompleted
	 * promotes them.
	 */
	private val pendingRequests = ArrayList<CaptureRequest>()

	/**
	 * Written on the permission thread by start and stop; a permission result opens the camera
	 * only while it is true.
	 */
	internal var running = false

	var permissionRequest: PermissionRequest

	private val cameraAvailabilityCallback: CameraManager.AvailabilityCallback = object : CameraManager.AvailabilityCallback()
	{
		// Runs on the worker thread, once for each camera known at registration and again whenever
		// one becomes available.
		override fun onCameraAvailable(cameraId: String)
		{
			log("onCameraAvailable")
			Log.d("Camera", "onCameraAvailable (id = $cameraId)")
			try
			{
				val cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId)
				if (UsableCamera.isUsable(cameraCharacteristics))
					usableCameras.add(UsableCamera.get(cameraId, cameraCharacteristics))
			}
			catch (cae: CameraAccessException)
			{
				Log.e("Camera", cae.message, cae)
			}
			catch (iae: IllegalArgumentException)
			{
				// An unknown camera id ends up here, and that camera is skipped.
				Log.e("Camera", "IllegalArgumentException while getting cameraCharacteristics -> silently discarding")
			}

		}

		override fun onCameraUnavailable(cameraId: String)
		{
			log("onCameraUnavailable")
			Log.d("Camera", "onCameraUnavailable (id = $cameraId)")
			if (openedCamera?.id == cameraId)
			{
			}
		}
	}

	private val cameraStateCallback = object : CameraDevice.StateCallback()
	{
		// Wakes internalOpen, which is waiting for the device.
		override fun onOpened(camera: CameraDevice)
		{
			cameraLock.withLock {
				log("onOpened")
				Log.d("Camera", "onOpened (id = " + camera.id + ")")
				openedCamera = camera
				cameraCondition.signal()
			}
		}

		// Clears openedCamera only when the failed device is the one stored, wakes any waiter and
		// sends status code 0 to native code.
		override fun onError(camera: CameraDevice, error: Int)
		{
			log("onError")
			cameraLock.withLock {
				Log.d("Camera", "onError (id = " + camera.id + ")")
				if (openedCamera?.id == camera.id)
					openedCamera = null
				camera.close()
				cameraCondition.signal()
				status(nativeCameraCookie, 0)
			}
		}

		// Same as onError, but without a status report.
		override fun onDisconnected(camera: CameraDevice)
		{
			log("onDisconnected")
			cameraLock.withLock {
				Log.d("Camera", "onDisconnected (id = " + camera.id + ")")
				if (openedCamera?.id == camera.id)
					openedCamera = null
				camera.close()
				cameraCondition.signal()
			}
		}

		// internalClose does not signal when a camera is open, so this callback wakes it.
		override fun onClosed(camera: CameraDevice)
		{
			log("onClosed")
			cameraLock.withLock {
				Log.d("Camera", "onClosed (id = " + camera.id + ")")
				cameraCondition.signal()
			}
		}
	}

	private val stateCallback: CameraCaptureSession.StateCallback = object : CameraCaptureSession.StateCallback()
	{
		// The default request is set first. setExposureIso posts its work, so the stored values
		// are queued behind it once this callback returns. The finally block wakes internalStart
		// even when building the request fails.
		override fun onConfigured(session: CameraCaptureSession)
		{
			log("onConfigured")
			Log.d("Camera", "onConfigured")
			cameraLock.withLock {
				try
				{
					cameraCaptureSession = session
					val captureRequest = createCaptureRequest(session, 16666666L, 100)
					setRepeatingRequest(session, captureRequest)
					setExposureIso(exposureNanos, iso)
				}
				catch (cae: CameraAccessException)
				{
					Log.e("Camera", cae.message, cae)
				}
				finally
				{
					cameraCondition.signal()
				}
			}
		}

		// The session stays null, so the image listener ignores frames; internalStart is still
		// woken.
		override fun onConfigureFailed(session: CameraCaptureSession)
		{
			log("onConfigureFailed")
			cameraLock.withLock {
				Log.e("Camera", "Failed to configure session!")
				cameraCondition.signal()
			}
		}
	}

	private val captureCallback: CameraCaptureSession.CaptureCallback = object : CameraCaptureSession.CaptureCallback()
	{
		// Example: the queue holds [A], then an exposure change adds B. The next completion of A
		// leaves [B] and makes B repeat. B's own completion empties the queue, yet B keeps
		// repeating, and a later request C is set at once.
		override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult)
		{
			pendingRequests.remove(request)
			if (!pendingRequests.isEmpty())
			{
				try
				{
					session.setRepeatingRequest(pendingRequests[0], this, workerHandler)
				}
				catch (cae: CameraAccessException)
				{
					Log.e("Camera", cae.message, cae)
				}
			}
		}

		// The failed request leaves the queue, but no successor is promoted here.
		override fun onCaptureFailed(session: CameraCaptureSession, request: CaptureRequest, failure: CaptureFailure)
		{
			log("onCaptureFailed")
			pendingRequests.remove(request)
		}

		override fun onCaptureSequenceAborted(session: CameraCaptureSession, sequenceId: Int)
		{
			log("onCaptureSequenceAborted")
			Log.e("ZZ", "aborted")
		}
	}

	/**
	 * Frames arriving without a session or without cameraInUse are left in the reader, not
	 * acquired.
	 */
	private val onImageAvailableListener = ImageReader.OnImageAvailableListener { reader ->
		if (cameraCaptureSession == null) return@OnImageAvailableListener
		cameraInUse?.let { usedCamera ->
			try
			{
				val image = reader.acquireNextImage()
				if (usedCamera.focalLengthPixels.isNaN())
				{
					// Focal length in pixels = (width / 2) / tan(fov / 2); a width of 640 and a
					// field of view of 60° give 320 / 0.5774 ≈ 554.3.
					usedCamera.focalLengthPixels = (image.width / 2.0 / tan(Math.toRadians(usedCamera.horizontalFieldOfView.toDouble()) / 2.0)).toFloat()
				}
				// The image stays acquired until native code releases the returned index.
				val retainIndex = retainFrame(image)
				if (!timestampsInitialized)
				{
					timestampsInitialized = true
					cameraTimestampFrame0 = image.timestamp
					systemTimestampFrame0 = SystemClock.elapsedRealtimeNanos()
				}
				// Only plane 0 goes to native code, together with its row stride, which can exceed
				// the width.
				val imageBuffer: ByteBuffer = image.planes[0].buffer
				val imageStride = image.planes[0].rowStride
				// If frame 0 had camera time 1000 and system time 5000, a frame at camera time
				// 1033 gets 5033.
				val timestamp = image.timestamp - cameraTimestampFrame0 + systemTimestampFrame0
				processCameraFrame(nativeCameraCookie, retainIndex, timestamp, image.width, image.height, imageBuffer, imageStride, usedCamera.orientation, usedCamera.focalLengthPixels)
			}
			catch (e: IllegalStateException)
			{
				Log.e("Camera", "Dropped camera frame, because no buffers available.")
				return@OnImageAvailableListener
			}
		}
	}

	/**
	 * Runs on the worker thread and takes the lowest free slot, returning -1 when all 15 are
	 * filled.
	 */
	private fun retainFrame(image: Image): Int
	{
		for (index in 0 until 15)
		{
			if (retainedFrames[index] == null)
			{
				retainedFrames[index] = image
				return index
			}
		}
		return -1
	}

	private fun cameraFrameProcessed(index: Int)
	{
		releaseFrame(index)
	}

	/**
	 * Posting to the worker keeps slot writes on the same thread that fills the slots; the signal
	 * wakes waitForFrames.
	 */
	private fun releaseFrame(retainIndex: Int)
	{
		workerHandler.post {
			retainedLock.withLock {
				retainedFrames[retainIndex]?.close()
				retainedFrames[retainIndex] = null
				retainedCondition.signal()
			}
		}
	}

	/**
	 * A new request repeats at once only when nothing is queued; otherwise captureCallback
	 * promotes it later.
	 */
	@Throws(CameraAccessException::class)
	private fun setRepeatingRequest(session: CameraCaptureSession, captureRequest: CaptureRequest)
	{
		log("setRepeatingRequest")
		if (pendingRequests.isEmpty())
		{
			session.setRepeatingRequest(captureRequest, captureCallback, workerHandler)
		}
		pendingRequests.add(captureRequest)
	}

	/**
	 * Throws when no reader exists. Exposure is capped, so 20000000 becomes 16666666, within the
	 * fixed frame duration of 33333333 ns. Models in fpsFixDevices also get the video-record
	 * capture intent.
	 */
	@Throws(CameraAccessException::class)
	private fun createCaptureRequest(session: CameraCaptureSession, exposureNanos: Long, iso: Int): CaptureRequest
	{
		log("createCaptureRequest")
		codedLightFramesReader?.surface?.let { surface ->
			val builder = session.device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
			builder.addTarget(surface)
			builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF)
			builder.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_OFF)
			if (fpsFixDevices.contains(Build.MODEL))
			{
				builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CameraMetadata.CONTROL_CAPTURE_INTENT_VIDEO_RECORD)
			}
			builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, if (exposureNanos > 16666666L) 16666666L else exposureNanos)
			builder.set(CaptureRequest.SENSOR_FRAME_DURATION, 33333333L)
			// On the Nexus 6P the sensitivity is raised to at least 1000.
			val clipped = if (Build.MODEL == DEVICE_NEXUS_6P) max(1000, iso) else iso
			builder.set(CaptureRequest.SENSOR_SENSITIVITY, clipped)
			return builder.build()
		}

		throw CameraAccessException(CameraAccessException.CAMERA_ERROR, "Error while creating CL capture surface.")
	}

	@SuppressWarnings("SameParameterValue")
	private fun createImageReader(): ImageReader
	{
		// maxImages is 15, the same as the number of retainedFrames slots.
		return ImageReader.newInstance(codedLightFrameSize.width, codedLightFrameSize.height, ImageFormat.YUV_420_888, 15)
	}

	init
	{
		log("init")
		// Camera.context must be assigned before any Camera is built.
		val context = context ?: throw RuntimeException("A context must be set to the camera wrapper before it is initialized.")
		cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

		// The camera id list is queried once during initialization; its value is not used.
		try
		{
			cameraManager.cameraIdList
		}
		catch (cae: CameraAccessException)
		{
			Log.e("Camera", cae.message, cae)
		}

		// The granted flag is not read: a denied permission makes openCamera throw
		// SecurityException, which internalOpen reports as status 0.
		permissionRequest = PermissionRequest(context, Manifest.permission.CAMERA, object : PermissionRequest.Callback
		{
			override fun onPermissionResult(granted: Boolean)
			{
				log("onPermissionResult")
				permissionWorkerHandler.post {
					if (running)
					{
						internalOpen()
						internalStart()
					}
				}
			}
		})
		cameraManager.registerAvailabilityCallback(cameraAvailabilityCallback, workerHandler)
	}

	/**
	 * Only logs; exposure is not changed.
	 */
	fun lockExposure()
	{
		log("lockExposure")
		Log.d("Camera", "lockExposure() called")
	}

	/**
	 * Posted to the worker; the stored values change either way, and a live session also gets a
	 * queued request. iso is truncated, so 199.9 becomes 199.
	 */
	fun setExposureIso(exposureNanos: Long, iso: Float)
	{
		log("setExposureIso")
		Log.d("Camera", "setExposureIso() called (exposure: $exposureNanos iso: $iso)")
		workerHandler.post {
			val session = cameraCaptureSession
			if (session == null)
			{
				this@Camera.exposureNanos = exposureNanos
				this@Camera.iso = iso
			}
			else
			{
				// The values are stored too, so a later session starts with them.
				this@Camera.exposureNanos = exposureNanos
				this@Camera.iso = iso
				try
				{
					val captureRequest = createCaptureRequest(session, exposureNanos, iso.toInt())
					setRepeatingRequest(session, captureRequest)
				}
				catch (cae: CameraAccessException)
				{
					Log.e("Camera", cae.message, cae)
				}
			}
		}
	}

	/**
	 * When no usable camera faces the requested way, cameraInUse becomes null, and internalOpen
	 * then picks a front camera, else a back camera. The choice takes effect at the next open.
	 */
	@Throws(CameraAccessException::class)
	fun setCameraPosition(value: Int)
	{
		log("setCameraPosition")
		synchronized(usableCameras) {
			val lensFacing = when (CameraPosition.fromValue(value))
			{
				CameraPosition.FRONT -> CameraCharacteristics.LENS_FACING_FRONT
				CameraPosition.BACK -> CameraCharacteristics.LENS_FACING_BACK
				else -> throw CameraAccessException(CameraAccessException.CAMERA_ERROR, "Unknown requested camera position.")
			}
			cameraInUse = usableCameras.firstOrNull { it.lensFacing == lensFacing }
		}
	}

	/**
	 * Restores the default exposure and sensitivity; AE itself stays off.
	 */
	fun unlockExposure()
	{
		log("unlockExposure")
		Log.d("Camera", "unlockExposure() called")
		setExposureIso(16666666L, 100f)
	}

	fun start()
	{
		log("start")
		permissionWorkerHandler.post {
			running = true
			permissionRequest.request()
		}
	}

	/**
	 * Runs on the permission thread and blocks until the session is configured, fails to
	 * configure, hits an exception, or finds no open camera.
	 */
	private fun internalStart()
	{
		log("internalStart")
		cameraLock.withLock {
			timestampsInitialized = false
			workerHandler.post {
				cameraLock.withLock {
					openedCamera?.let { openedCamera ->
						try
						{
							val surfaces: MutableList<Surface> = ArrayList()
							val imageReader = createImageReader()
							imageReader.setOnImageAvailableListener(onImageAvailableListener, workerHandler)
							surfaces.add(imageReader.surface)
							// The previous start's reader, whose camera stop closed, is released.
							codedLightFramesReader?.close()
							codedLightFramesReader = imageReader
							openedCamera.createCaptureSession(surfaces, stateCallback, workerHandler)
						}
						catch (cae: CameraAccessException)
						{
							Log.e("Camera", cae.message, cae)
							cameraCondition.signal()
						}
					} ?: cameraCondition.signal()
				}
			}
			awaitSafe(cameraCondition)
		}
	}

	/**
	 * Blocks until onOpened, onError or onDisconnected fires, or until the posted block signals
	 * after finding no camera or catching an exception.
	 */
	private fun internalOpen()
	{
		log("internalOpen")
		cameraLock.withLock {
			workerHandler.post {
				cameraLock.withLock {
					try
					{
						if (cameraInUse == null)
						{
							cameraInUse = getUsableCamera()
						}
						val cameraInUse = cameraInUse
						if (cameraInUse != null)
						{
							cameraManager.openCamera(cameraInUse.id, cameraStateCallback, workerHandler)
						}
						else
						{
							cameraCondition.signal()
						}
					}
					catch (se: SecurityException)
					{
						status(nativeCameraCookie, 0)
						Log.e("Camera", se.message, se)
						cameraCondition.signal()
					}
					catch (cae: CameraAccessException)
					{
						status(nativeCameraCookie, 0)
						Log.e("Camera", cae.message, cae)
						cameraCondition.signal()
					}
				}
			}
			awaitSafe(cameraCondition)
		}
	}

	/**
	 * Holding permissionLock while posting means the permission thread's signal cannot arrive
	 * before this caller awaits.
	 */
	fun stop()
	{
		log("stop")
		permissionLock.withLock {
			permissionWorkerHandler.post {
				permissionLock.withLock {
					if (running)
					{
						running = false
						internalStop()
						internalClose()
					}
					permissionCondition.signal()
				}
			}
			awaitSafe(permissionCondition)
		}
	}

	/**
	 * Clearing the session makes the image listener ignore later frames. An IllegalStateException
	 * also clears the session and queue, while a CameraAccessException leaves them set; the signal
	 * is sent in every case.
	 */
	private fun internalStop()
	{
		log("internalStop")
		cameraLock.withLock {
			workerHandler.post {
				cameraCaptureSession?.let { cameraCaptureSession ->
					try
					{
						cameraCaptureSession.abortCaptures()
						this.cameraCaptureSession = null
						pendingRequests.clear()
					}
					catch (cae: CameraAccessException)
					{
						Log.e("Camera", cae.message, cae)
					}
					catch (iae: IllegalArgumentException)
					{
						Log.e("Camera", iae.message, iae)
					}
					catch (ise: IllegalStateException)
					{
						this.cameraCaptureSession = null
						pendingRequests.clear()
						Log.e("Camera", ise.message, ise)
					}
				}
				cameraLock.withLock { cameraCondition.signal() }
			}
			awaitSafe(cameraCondition)
		}
	}

	/**
	 * With a camera open, the signal comes from onClosed after close().
	 */
	private fun internalClose()
	{
		log("internalClose")
		cameraLock.withLock {
			workerHandler.post {
				cameraLock.withLock {
					openedCamera?.let {
						it.close()
						openedCamera = null
					} ?: cameraCondition.signal()
				}
			}
			awaitSafe(cameraCondition)

		}
	}

	/**
	 * Utility function for waiting until all images are released.
	 */
	private fun waitForFrames()
	{
		log("waitForFrames")
		retainedLock.withLock {
			while (retainedFrames.filterNotNull().isNotEmpty())
			{
				try
				{
					retainedCondition.await()
				}
				catch (ignored: InterruptedException)
				{
				}
			}
		}
	}

	/**
	 * Unregisters the availability callback, closes the reader and quits both loopers on the
	 * worker, then wakes the caller.
	 */
	fun shutdown()
	{
		log("shutdown")
		Log.d("Camera", "Camera shutting down...")
		cameraLock.withLock {
			workerHandler.post {
				cameraLock.withLock {
					cameraManager.unregisterAvailabilityCallback(cameraAvailabilityCallback)
					codedLightFramesReader?.close()
					codedLightFramesReader = null

					// The running block completes, and later posts to either handler are not
					// processed.
					worker.looper?.quit()
					permissionWorker.looper?.quit()
					cameraCondition.signal()
				}
			}
			awaitSafe(cameraCondition)
		}
	}

	companion object
	{
		private val fpsFixDevices = listOf("EVA-L09", "EVA-L19", "EVA-DL00", "EVA-AL00", "EVA-AL10", "EVA-L29", "EVA-TL00", "EVA-CL00")
		// Exposed to Java as a static field.
		@JvmField
		var context: Context? = null

		@Suppress("JoinDeclarationAndAssignment")
		private val codedLightFrameSize: Size

		private const val DEVICE_NEXUS_6P = "Nexus 6P"

		init
		{
			codedLightFrameSize = Size(640, 480)
		}

		// Receives the retained slot index as surfaceCookie and the shifted timestamp in
		// nanoseconds.
		@JvmStatic
		external fun processCameraFrame(nativeCameraCookie: Long, surfaceCookie: Int, timestamp: Long, width: Int, height: Int, buffer: ByteBuffer, rowStride: Int, orientation: Int, focalLengthPixels: Float)

		@JvmStatic
		external fun status(nativeCameraCookie: Long, statusCode: Int)
	}

	/**
	 * Returns the first front camera in list order, else the first back camera, else null.
	 */
	private fun getUsableCamera(): UsableCamera?
	{
		return synchronized(usableCameras) {
			usableCameras.firstOrNull { it.lensFacing == CameraCharacteristics.LENS_FACING_FRONT }
					?: usableCameras.firstOrNull { it.lensFacing == CameraCharacteristics.LENS_FACING_BACK }
		}
	}

	private fun log(s: String)
	{
		Log.d("hehe", s)
	}
}

/**
 * The caller must hold the condition's lock; an interrupt restarts the wait, and any other wakeup
 * returns.
 */
internal fun awaitSafe(condition: Condition)
{
	while (true)
	{
		try
		{
			condition.await()
			break
		}
		catch (ignored: InterruptedException)
		{
		}
	}
}
