/*
 * Handles state changes of the camera capture session that drives the preview. Most callbacks only
 * log; configuration success or failure decides whether a preview request is built. On success the
 * session is stored on the owning Camera2Proxy, and a preview request is built that targets the
 * preview surface, plus the owner's image reader surface when a preview callback is set. That
 * request builder is then passed to the owner's settings. Every configure outcome counts down the
 * shared latch, so a waiting thread is released whether configuration succeeded, failed or threw.
 */
package com.evernote.android.camera.camera2

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.util.Log
import android.view.Surface
import com.evernote.logging.tagged.TaggedLogger
import logging.core.Logger as Logcat
import java.util.concurrent.CountDownLatch

internal class CaptureSessionCallback(
    private val cameraOwner: Camera2Proxy,
    private val previewSurface: Surface,
    private val configureLatch: CountDownLatch,
) : CameraCaptureSession.StateCallback() {

    override fun onActive(session: CameraCaptureSession) {
        TaggedLogger.debug("capture session onActive")
    }

    override fun onClosed(session: CameraCaptureSession) {
        TaggedLogger.debug("capture session onClosed")
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
        TaggedLogger.error("configure failed while starting camera preview, %s", session.javaClass)
        // Releases the waiting thread even though no session was stored.
        configureLatch.countDown()
    }

    override fun onConfigured(session: CameraCaptureSession) {
        try {
            TaggedLogger.debug("onConfigured, %s", session.javaClass)
            // The device may have been closed while configuration ran; this return still reaches
            // the finally block, so the latch is counted down.
            if (cameraOwner.cameraDevice == null) {
                TaggedLogger.error("the camera is already closed")
                return
            }

            cameraOwner.captureSession = session

            // start preview
            val builder = cameraOwner.cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            builder.addTarget(previewSurface)
            // Frames reach the preview callback only through the image reader, so its surface is
            // added only when a callback is registered.
            if (cameraOwner.previewCallback != null) {
                builder.addTarget(cameraOwner.previewImageReader!!.surface)
            }
            cameraOwner.settings.setPreviewBuilder(builder)
        } catch (e: Exception) {
            Logcat.log(Log.ERROR, null, e, null)
            // Clears the stored session before the owner handles the failure, so a half-configured
            // session is not kept.
            cameraOwner.captureSession = null
            cameraOwner.handleCaptureFailure(null)
        } finally {
            configureLatch.countDown()
        }
    }

    override fun onReady(session: CameraCaptureSession) {
        TaggedLogger.debug("capture session onReady")
    }
}
