/*
 * Drives the deprecated android.hardware.Camera API behind the CameraApi interface. Construction
 * enumerates the device cameras, keeping their CameraInfo and the first back- and front-facing
 * ids. setFocusMode opens a Camera for a facing and attaches the settings object and the error and
 * focus-move callbacks. configureTransform then applies sizes and orientation, starts the preview
 * and stores the view and sizes, so that the preview can be restarted after takePicture delivers
 * its JPEG. Many methods dereference camera with !!, so they need an opened camera; release clears
 * camera, cameraId and settings together.
 */
package com.evernote.android.camera.legacy

import android.hardware.Camera
import android.util.Log
import com.evernote.android.camera.CameraApi
import com.evernote.android.camera.CameraApi.CameraHelper
import com.evernote.android.camera.CameraErrorListener
import com.evernote.android.camera.CameraHolder
import com.evernote.android.camera.CameraSettings
import com.evernote.android.camera.FocusState
import com.evernote.android.camera.alternate.AlternateCameraSettings
import com.evernote.android.camera.ui.AutoFitTextureView
import com.evernote.android.camera.util.DisplayRotation
import com.evernote.android.camera.util.SizeSupport
import com.evernote.logging.tagged.TaggedLogger
import logging.core.Logger as LogDispatcher

/**
 * This class implements the {@link CameraApi} interface using instances of {@link android.hardware.Camera}.
 */
@Suppress("DEPRECATION")
class LegacyCameraController : CameraApi {

    /**
     * Turns the camera's continuous-focus movement events into the shared focus state held by
     * CameraHelper.
     */
    private class AutoFocusMoveListener : Camera.AutoFocusMoveCallback {

        /**
         * Starts as false, so a first "stopped moving" event is ignored. Only real transitions
         * change the focus state.
         */
        private var lastMoving: Boolean = false

        override fun onAutoFocusMoving(start: Boolean, camera: Camera) {
            if (lastMoving == start) {
                // hasn't really changed yet
                return
            }
            lastMoving = start
            if (start) {
                CameraHelper.setFocusState(FocusState.SCAN)
            } else {
                CameraHelper.setFocusState(FocusState.FOCUSED_PASSIVE)
            }
        }

    }

    /**
     * Inner class, because it returns each buffer to the controller's current camera after every
     * frame.
     */
    private inner class PreviewFrameListener(private val frameListener: CameraHolder.FrameCallback) : Camera.PreviewCallback {

        /**
         * The preview size and format are read from the camera once, on the first frame, and then
         * cached for later frames.
         */
        private var previewWidth: Int = 0
        private var previewHeight: Int = 0
        private var previewFormat: Int = 0

        /**
         * Counts failed parameter reads across frames. It is never reset.
         */
        private var errorCount: Int = 0

        override fun onPreviewFrame(data: ByteArray, camera: Camera) {
            try {
                // The && binds tighter than ||, so parameters are read only while the cached width
                // or height is still 0. If that read fails, the frame is dropped.
                if (previewWidth > 0 && previewHeight > 0 || readPreviewParams(camera)) {
                    frameListener.onFrame(data, previewWidth, previewHeight, previewFormat)
                }
            } finally {
                // Runs in finally, so the buffer goes back to the camera's queue even when the
                // frame is dropped or the callback throws. Without it, the two-buffer queue would
                // drain and frames would stop arriving.
                this@LegacyCameraController.camera!!.addCallbackBuffer(data)
            }
        }

        private fun readPreviewParams(camera: Camera): Boolean {
            val parameters: Camera.Parameters
            try {
                parameters = camera.parameters
            } catch (e: Exception) {
                LogDispatcher.log(Log.ERROR, null, e, null)
                // The third failure and every later one reports a non-recoverable error. The first
                // two failures only log.
                if (++errorCount >= 3) {
                    dispatchError(this@LegacyCameraController, Camera.CAMERA_ERROR_UNKNOWN)
                }
                return false
            }

            val previewSize = parameters.previewSize
            previewWidth = previewSize.width
            previewHeight = previewSize.height
            previewFormat = parameters.previewFormat
            return true
        }

    }

    private companion object {

        /**
         * Maps legacy error codes onto listener categories. A dead media server counts as
         * recoverable and an unknown error as non-recoverable. Other codes are ignored, and when
         * no listener is set the error is only logged.
         */
        private fun dispatchError(controller: LegacyCameraController, error: Int) {
            when (error) {
                Camera.CAMERA_ERROR_SERVER_DIED -> {
                    val l = controller.errorListener
                    if (l != null) {
                        l.onError(CameraErrorListener.CameraError.RECOVERABLE)
                    } else {
                        TaggedLogger.error("CAMERA_ERROR_SERVER_DIED")
                    }
                }
                Camera.CAMERA_ERROR_UNKNOWN -> {
                    val listener = controller.errorListener
                    if (listener != null) {
                        listener.onError(CameraErrorListener.CameraError.NON_RECOVERABLE)
                    } else {
                        TaggedLogger.error("CAMERA_ERROR_UNKNOWN")
                    }
                }
            }
        }

    }

    private var camera: Camera? = null
    private var cameraId: Int = 0
    private var textureView: AutoFitTextureView? = null
    private var previewSize: SizeSupport? = null
    private var pictureSize: SizeSupport? = null
    private var settings: LegacyCameraSettings? = null
    private var previewBuffers: Array<ByteArray?>? = null
    private var errorListener: CameraErrorListener? = null
    private var useAlternateSettings: Boolean = false

    /**
     * Holds -1 when the device has no camera with this facing. findCameraId returns that -1
     * unchanged.
     */
    private var backCameraId = -1
    private var frontCameraId = -1

    private val cameraInfos: Array<Camera.CameraInfo>

    init {
        val infoList = ArrayList<Camera.CameraInfo>()

        // A camera whose info cannot be read is logged and skipped, so it is neither stored nor
        // considered for the facing ids.
        val cameras = Camera.getNumberOfCameras()
        for (id in 0 until cameras) {
            val cameraInfo: Camera.CameraInfo
            try {
                cameraInfo = Camera.CameraInfo()
                Camera.getCameraInfo(id, cameraInfo)
            } catch (e: Exception) {
                LogDispatcher.log(Log.ERROR, null, e, null)
                continue
            }

            infoList.add(cameraInfo)

            when (cameraInfo.facing) {
                // Only the first camera of each facing is kept. Later cameras with the same facing
                // leave the id unchanged.
                Camera.CameraInfo.CAMERA_FACING_BACK -> if (backCameraId == -1) {
                    backCameraId = id
                }
                Camera.CameraInfo.CAMERA_FACING_FRONT -> if (frontCameraId == -1) {
                    frontCameraId = id
                }
            }
        }

        cameraInfos = infoList.toTypedArray()
    }

    /**
     * Returns -1 for a facing with no camera. Facings other than BACK and FRONT throw.
     */
    private fun findCameraId(cameraFacing: CameraHolder.CameraFacing): Int {
        return when (cameraFacing) {
            CameraHolder.CameraFacing.BACK -> backCameraId
            CameraHolder.CameraFacing.FRONT -> frontCameraId
            else -> throw IllegalArgumentException("not implemented")
        }
    }

    /**
     * Call this while the camera is open. Each buffer is sized from the preview size and format in
     * effect at the time of the call. Two buffers are queued, so the camera can fill one while the
     * other is being processed. Passing null detaches the callback and drops the buffers.
     */
    override fun setFrameCallback(frameCallback: CameraHolder.FrameCallback?) {
        if (frameCallback != null) {
            val parameters = camera!!.parameters

            val previewSize = parameters.previewSize
            val bufferSize = CameraHelper.computeBufferSize(previewSize.width, previewSize.height, parameters.previewFormat)
            previewBuffers = arrayOfNulls<ByteArray>(2)
            for (i in previewBuffers!!.indices) {
                previewBuffers!![i] = ByteArray(bufferSize)
                camera!!.addCallbackBuffer(previewBuffers!![i])
            }

            camera!!.setPreviewCallbackWithBuffer(PreviewFrameListener(frameCallback))
        } else {
            camera!!.setPreviewCallbackWithBuffer(null)
            previewBuffers = null
        }
    }

    override fun setListener(listener: CameraErrorListener) {
        errorListener = listener
    }

    override fun getSensorOrientation(): Int {
        return cameraInfos.size
    }

    override fun open() {
        textureView = null
        camera!!.stopPreview()
    }

    @Throws(Exception::class)
    override fun setFocusMode(cameraFacing: CameraHolder.CameraFacing) {
        // If no camera has this facing, index is -1 and Camera.open receives -1.
        val index = findCameraId(cameraFacing)
        camera = Camera.open(index)
        cameraId = index
        // The settings implementation is picked from the flag set by setFlashEnabled, so that flag
        // must be set before this call.
        settings = if (useAlternateSettings) {
            AlternateCameraSettings(camera!!, cameraInfos[index])
        } else {
            LegacyCameraSettings(camera!!, cameraInfos[index])
        }
        camera!!.setErrorCallback(object : Camera.ErrorCallback {

            override fun onError(error: Int, camera: Camera) {
                dispatchError(this@LegacyCameraController, error)
            }

        })
        camera!!.setAutoFocusMoveCallback(AutoFocusMoveListener())
    }

    override fun isFocusModeSupported(cameraFacing: CameraHolder.CameraFacing): Boolean {
        // True only when a camera of that facing was found during construction.
        return findCameraId(cameraFacing) >= 0
    }

    override fun getSettings(): CameraSettings? {
        return settings
    }

    override fun setPreviewTexture(textureView: AutoFitTextureView, previewSize: SizeSupport) {
        val camera = this.camera
        val cameraId = this.cameraId
        // cameraId is -1 after release, and camera is null before opening; in either case the
        // method does nothing.
        if (cameraId != -1 && camera != null) {
            val displayOrientation: Int
            if (cameraId == frontCameraId) {
                // front-facing
                val orientation = cameraInfos[cameraId].orientation
                // The front sensor is mirrored, so the angle is negated. Example: orientation 270
                // with display rotation 90 gives (360 - 360 % 360) % 360 = 0.
                displayOrientation = (360 - (orientation + DisplayRotation.getDegrees()) % 360) % 360
            } else {
                // back-facing
                displayOrientation = (cameraInfos[cameraId].orientation - DisplayRotation.getDegrees() + 360) % 360
            }
            TaggedLogger.debug("transformPreview - setDisplayOrientation %d", displayOrientation)
            camera.setDisplayOrientation(displayOrientation)

            val matrix = CameraHelper.fitViewMatrix(textureView, previewSize)
            // The matrix is computed on the calling thread, and setTransform is posted to run on
            // the view's thread.
            textureView.post(object : Runnable {
                override fun run() {
                    textureView.setTransform(matrix)
                }
            })
        }
    }

    override fun setFlashEnabled(enabled: Boolean) {
        useAlternateSettings = enabled
    }

    override fun setFocusCallback(focusCallback: CameraHolder.FocusCallback) {
        // Marks focus as scanning before the one-shot autofocus. The callback then locks the state
        // to focused or unfocused according to its result.
        CameraHelper.setFocusState(FocusState.SCAN)
        camera!!.autoFocus(object : Camera.AutoFocusCallback {
            override fun onAutoFocus(focused: Boolean, camera: Camera) {
                CameraHelper.setFocusState(if (focused) FocusState.FOCUSED_LOCKED else FocusState.UNFOCUSED_LOCKED)
                focusCallback.onFocus(focused, false)
            }
        })
    }

    override fun takePicture(shutterCallback: CameraHolder.ShutterCallback?, pictureCallback: CameraHolder.PictureCallback?, alternateSettings: Boolean) {
        val onShutter = object : Camera.ShutterCallback {
            override fun onShutter() {
                shutterCallback?.onShutter()
            }
        }
        val onPicture = object : Camera.PictureCallback {
            override fun onPictureTaken(bytes: ByteArray, camera: Camera) {
                try {
                    TaggedLogger.debug("Resume preview after taking a picture")
                    // Taking a picture stops the legacy preview, so it is restarted with the view
                    // and sizes stored by the last configureTransform. Any failure is logged and
                    // does not stop the picture from being delivered.
                    configureTransform(textureView!!, previewSize!!, pictureSize!!)
                } catch (e: Exception) {
                    TaggedLogger.error("Could not resume preview after picture taken", e)
                }

                var width = -1
                var height = -1
                try {
                    val pictureSize = camera.parameters.pictureSize
                    width = pictureSize.width
                    height = pictureSize.height
                } catch (e: Exception) {
                    LogDispatcher.log(Log.ERROR, null, e, null)
                }

                // make sure the size is not zero in case we couldn't get one
                if (width <= 0 && height <= 0 && CameraHolder.getInstance().cachedJpegSize != null) {
                    val requestedSize = CameraHolder.getInstance().cachedJpegSize
                    width = requestedSize!!.width
                    height = requestedSize.height
                }

                // The picture is delivered only with positive dimensions. Otherwise a warning is
                // logged and the bytes are dropped.
                if (pictureCallback != null && width > 0 && height > 0) {
                    pictureCallback.onCapture(bytes, width, height)
                } else if (pictureCallback != null) {
                    TaggedLogger.warn("picture size is invalid")
                }
            }
        }

        TaggedLogger.debug("takePicture, shutterCallback %s, captureCallback %s", shutterCallback, pictureCallback)
        // The shutter callback is passed only when sound is enabled. A null shutter callback is
        // the legacy API's way of skipping the shutter sound.
        camera!!.takePicture(if (!CameraHelper.isSoundEnabled()) null else onShutter, null, onPicture)
        TaggedLogger.debug("takePicture finished")
    }

    override fun startPreview() {
        // Cancels any pending autofocus. In continuous focus modes, a locked result is then
        // relaxed to its passive state, because focus keeps adjusting on its own afterwards.
        camera!!.cancelAutoFocus()

        val focusMode = settings!!.focusMode
        if (focusMode == CameraSettings.FocusMode.CONTINUOUS_PICTURE ||
                focusMode == CameraSettings.FocusMode.CONTINUOUS_VIDEO) {
            when (CameraHelper.getFocusState()) {
                FocusState.FOCUSED_LOCKED -> CameraHelper.setFocusState(FocusState.FOCUSED_PASSIVE)
                FocusState.UNFOCUSED_LOCKED -> CameraHelper.setFocusState(FocusState.UNFOCUSED_PASSIVE)
                else -> {
                }
            }
        }
    }

    /**
     * Returns true only when it changed params. If the current size already equals the requested
     * one, or the requested size is absent from the supported list, params is left untouched. A
     * null size never matches a non-null camera size, so it is always skipped.
     */
    private fun applySize(params: Camera.Parameters, size: SizeSupport?, preview: Boolean): Boolean {
        val sizeName = if (preview) "preview" else "picture"

        TaggedLogger.debug("Set size %s", sizeName)
        val currentSize = if (preview) params.previewSize else params.pictureSize

        val sizeList = if (preview) params.supportedPreviewSizes else params.supportedPictureSizes
        val notFound = !sizesMatch(currentSize, size)
        // only a differing size that is supported gets applied
        var found = false
        if (notFound) {
            TaggedLogger.debug("Current %s size %dx%d is different", sizeName, currentSize.width, currentSize.height)

            found = sizeList.any { sizesMatch(it, size) }
            if (found) {
                TaggedLogger.debug("Found matching %s size", sizeName)
            } else {
                TaggedLogger.debug("Didn't find matching %s size", sizeName)
            }
        } else {
            TaggedLogger.debug("Current %s size is equal %s", sizeName, size)
        }

        if (found) {
            TaggedLogger.debug("Setting %s size %s", sizeName, size)
            if (preview) {
                params.setPreviewSize(size!!.width, size.height)
            } else {
                params.setPictureSize(size!!.width, size.height)
            }
            return true
        } else {
            TaggedLogger.debug("Skip setting %s size", sizeName)
            return false
        }
    }

    private fun sizesMatch(size1: Camera.Size?, size2: SizeSupport?): Boolean {
        // Two nulls count as a match, and a null matches nothing else. Otherwise width and height
        // must both be equal.
        return size1 == null && size2 == null || size1 != null && size2 != null && size1.width == size2.width && size1.height == size2.height
    }

    override fun configureTransform(textureView: AutoFitTextureView, previewSize: SizeSupport, pictureSize: SizeSupport) {
        setPreviewTexture(textureView, previewSize)

        TaggedLogger.debug("Start preview - getParameters")
        val parameters = camera!!.parameters
        var modified = applySize(parameters, previewSize, true)
        // Uses the non-short-circuit or, so the picture size is still applied when the preview
        // size already changed.
        modified = modified or applySize(parameters, pictureSize, false)

        // Parameters are written back only when a size changed, which avoids a setParameters call
        // when nothing differs.
        if (modified) {
            TaggedLogger.debug("Start preview - setParameters")
            camera!!.parameters = parameters
        } else {
            TaggedLogger.debug("Didn't change sizes, skipping set parameters")
        }

        TaggedLogger.debug("Start preview - setJpegOrientation")
        // Sets the JPEG orientation through the settings editor and commits it asynchronously,
        // separately from the size parameters applied above.
        val editor = settings!!.edit()
        editor.setJpegOrientation(CameraHelper.getDisplayOrientation())
        editor.commitAsync()

        val surfaceTexture = textureView.surfaceTexture

        TaggedLogger.debug("Start preview - setPreviewTexture %s", surfaceTexture)
        camera!!.setPreviewTexture(surfaceTexture)

        TaggedLogger.debug("Start preview - startPreview")
        camera!!.startPreview()

        // These are stored only after the preview has started successfully, and takePicture reuses
        // them to restart the preview.
        this.textureView = textureView
        this.previewSize = previewSize
        this.pictureSize = pictureSize
    }

    override fun release() {
        // The finally block clears the fields even if Camera.release throws. cameraId of -1 makes
        // setPreviewTexture skip its work until the next open.
        try {
            camera?.release()
        } finally {
            camera = null
            cameraId = -1
            settings = null
        }
    }

    override fun isOpened(): Boolean {
        return true
    }

}
