/*
 * Wraps a CameraApi for tests and turns counters into scripted failures. Many calls first check a
 * shared crashed flag. A countdown in configureTransform starts a thread that sets that flag,
 * marks the settings' crash state, reports a recoverable error to the listener and reopens the
 * delegate. release is where the crash state is cleared again. setListener must run before
 * configureTransform reports an error, and getSettings requires the delegate's settings to be
 * CrashableSettings.
 */
package com.evernote.android.camera.testing

import android.os.SystemClock
import android.util.Log
import com.evernote.android.camera.CameraApi
import com.evernote.android.camera.CameraErrorCodes
import com.evernote.android.camera.CameraErrorListener
import com.evernote.android.camera.CameraException
import com.evernote.android.camera.CameraHolder
import com.evernote.android.camera.CameraSettings
import com.evernote.android.camera.ui.AutoFitTextureView
import com.evernote.android.camera.util.SizeSupport
import logging.core.Logger

/**
 * Delegates every CameraApi call and injects failures from counters that a test sets. delegate
 * must be assigned before any call.
 */
open class CameraProxyWrapper : CameraApi {

    lateinit var delegate: CameraApi

    /** The wrapped camera; the holder swaps it when it builds a new one. */
    fun getFallback(): CameraApi = delegate

    fun setProxy(proxy: CameraApi) {
        delegate = proxy
    }

    /**
     * Number of configureTransform calls that each start a background crash; 0 turns this off.
     */
    var threadCrashCountdown: Int = 0
    /**
     * Number of setFocusMode calls that throw before reaching the delegate.
     */
    var openFailuresLeft: Int = 0
    /**
     * Number of configureTransform calls that throw before the delegate is reached.
     */
    var previewFailuresLeft: Int = 0

    /**
     * -1 turns this failure off. Any value from 0 up counts down in configureTransform, and once
     * it reaches 0 every later call fails until release resets it.
     */
    var previewStartFailuresLeft: Int = -1

    /**
     * Both the crash thread and configureTransform dereference this with !!, so setListener must
     * be called first.
     */
    private var callback: CameraErrorListener? = null

    /**
     * Set by the crash thread and cleared only in release. While it is true, throwIfCrashing fails
     * the calls that use it.
     */
    private var crashed = false

    private fun throwIfCrashing(code: CameraErrorCodes.CameraErrorCode) {
        if (crashed) {
            throw CameraException(code, "Crash all")
        }
    }

    @Throws(Exception::class)
    override fun setFrameCallback(frameCallback: CameraHolder.FrameCallback) {
        throwIfCrashing(CameraErrorCodes.CameraErrorCode.CAMERA_ADD_FRAME_CALLBACK)
        delegate.setFrameCallback(frameCallback)
    }

    override fun setListener(listener: CameraErrorListener) {
        callback = listener
        delegate.setListener(listener)
    }

    @Throws(Exception::class)
    override fun getSensorOrientation(): Int {
        return delegate.sensorOrientation
    }

    @Throws(Exception::class)
    override fun open() {
        // The delegate opens before the crash check, so a crashing wrapper still opens the real
        // camera and then throws.
        delegate.open()
        throwIfCrashing(CameraErrorCodes.CameraErrorCode.CAMERA_PREVIEW_STOPPED)
    }

    override fun isOpened(): Boolean {
        return delegate.isOpened
    }

    @Throws(Exception::class)
    override fun setFocusMode(focusMode: CameraHolder.CameraFacing) {
        throwIfCrashing(CameraErrorCodes.CameraErrorCode.CAMERA_OPENED)
        // Fails while the counter is above 0. Example: 2 makes the first two calls throw and lets
        // the third reach the delegate.
        if (openFailuresLeft > 0) {
            openFailuresLeft--
            throw CameraException(CameraErrorCodes.CameraErrorCode.CAMERA_OPENED, "Test cannot open")
        }
        delegate.setFocusMode(focusMode)
    }

    @Throws(Exception::class)
    override fun isFocusModeSupported(focusMode: CameraHolder.CameraFacing): Boolean {
        return delegate.isFocusModeSupported(focusMode)
    }

    override fun getSettings(): CameraSettings? {
        val settings = delegate.settings
        // A null result passes through. Any other settings type throws, because the crash thread
        // and release cast to CrashableSettings.
        if (settings != null && settings !is CrashableSettings) {
            throw IllegalStateException("Testing crash proxy, but settings don't implement crash interface")
        }
        return settings
    }

    override fun setPreviewTexture(previewTexture: AutoFitTextureView, screenSize: SizeSupport) {
        delegate.setPreviewTexture(previewTexture, screenSize)
    }

    override fun setFlashEnabled(enabled: Boolean) {
        delegate.setFlashEnabled(enabled)
    }

    @Throws(Exception::class)
    override fun setFocusCallback(focusCallback: CameraHolder.FocusCallback) {
        throwIfCrashing(CameraErrorCodes.CameraErrorCode.CAMERA_AUTO_FOCUS)
        delegate.setFocusCallback(focusCallback)
    }

    @Throws(Exception::class)
    override fun takePicture(
            mShutterCallback: CameraHolder.ShutterCallback, mPictureCallback: CameraHolder.PictureCallback,
            restartPreview: Boolean
    ) {
        throwIfCrashing(CameraErrorCodes.CameraErrorCode.CAMERA_TAKE_PICTURE)
        delegate.takePicture(mShutterCallback, mPictureCallback, restartPreview)
    }

    @Throws(Exception::class)
    override fun startPreview() {
        throwIfCrashing(CameraErrorCodes.CameraErrorCode.CAMERA_CANCEL_AUTO_FOCUS)
        delegate.startPreview()
    }

    @Throws(Exception::class)
    override fun configureTransform(previewView: AutoFitTextureView, screenSize: SizeSupport, targetSize: SizeSupport) {
        throwIfCrashing(CameraErrorCodes.CameraErrorCode.CAMERA_PREVIEW_STARTED)

        // Each call with a positive countdown starts one thread. The method itself keeps going and
        // may still succeed.
        if (threadCrashCountdown > 0) {
            threadCrashCountdown--

            object : Thread() {
                override fun run() {
                    // The crash state changes about 10 ms after the thread starts, not during this
                    // call.
                    SystemClock.sleep(10)
                    crashed = true
                    (getSettings() as CrashableSettings).crashState.crashing = true
                    callback!!.onError(CameraErrorListener.CameraError.RECOVERABLE)
                    try {
                        // Failures from reopening are only logged, since no caller receives them.
                        delegate.open()
                    } catch (ex: Exception) {
                        Logger.log(Log.ERROR, null, ex, null)
                    }

                }
            }.start()
        }

        if (previewFailuresLeft > 0) {
            previewFailuresLeft--
            throw CameraException(CameraErrorCodes.CameraErrorCode.CAMERA_OPENED, "Test cannot start preview")
        }

        if (previewStartFailuresLeft >= 0) {
            // Example: 2 becomes 1 and passes, then becomes 0 and fails. At 0 the decrement gives
            // -1, which is clamped back to 0, so failures repeat. Starting at 0 or 1 fails the
            // first call.
            previewStartFailuresLeft--
            previewStartFailuresLeft = Math.max(0, previewStartFailuresLeft)

            if (previewStartFailuresLeft == 0) {
                // The listener hears a recoverable error before the exception is thrown.
                callback!!.onError(CameraErrorListener.CameraError.RECOVERABLE)
                throw CameraException(CameraErrorCodes.CameraErrorCode.CAMERA_PREVIEW_STARTED, "Test cannot start preview")
            }
        }

        delegate.configureTransform(previewView, screenSize, targetSize)
    }

    @Throws(Exception::class)
    override fun release() {
        // Turns the previewStartFailuresLeft failure off again.
        previewStartFailuresLeft = -1

        // The delegate's exception is held so that the crash reset below still runs.
        var pending: Exception? = null
        try {
            delegate.release()
        } catch (ex: Exception) {
            pending = ex
        }

        try {
            throwIfCrashing(CameraErrorCodes.CameraErrorCode.CAMERA_RELEASED)
        } catch (ex: CameraException) {
            // Clears both crash flags before rethrowing. When crashed, this CAMERA_RELEASED
            // exception is thrown instead of any held delegate exception.
            crashed = false
            (getSettings() as CrashableSettings).crashState.crashing = false
            throw ex
        }

        if (pending != null) {
            throw pending
        }
    }
}
