/*
 * Drives a camera preview on a TextureView through an Activity's lifecycle, using the shared
 * CameraHolder to open the camera, start and stop the preview, and release the camera. Lifecycle
 * callbacks, the surface texture listener and camera events all lead into
 * openCameraAndStartPreview. That method does one step per call (permission, open, or preview) and
 * waits for the next camera or surface event to call it again. The stopping flag is set by
 * closeCamera and cleared by onStart, onResume and onViewReattached, and it blocks reopening while
 * the camera is shutting down. Settings are kept as parcelable snapshots so they survive
 * instance-state saves and can be applied again after the next preview start.
 */
package com.evernote.android.camera.ui

import android.app.Activity
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import com.evernote.android.camera.CameraEventListener
import com.evernote.android.camera.CameraHolder
import com.evernote.android.camera.CameraSettings
import com.evernote.android.camera.util.CameraErrorListener
import com.evernote.android.camera.util.FlashModeResetter
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.logging.tagged.TaggedLogger
import com.obnevio.voicenote.R
import logging.core.Logger
import java.util.Collections
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Controller for the camera preview. It handles application lifecycle events and manages the camera instance.
 */
class CameraPreviewController(private var activity: Activity) {

    /**
     * Listener for the first frame available from the textureView.
     */
    interface FirstFrameListener {
        fun onFirstFrameAvailable()
    }

    /**
     * Receives the raw touch position before a focus request and, through FocusCallback, the focus
     * result; focusAt uses it only when the camera supports autofocus.
     */
    interface TouchFocusListener : CameraHolder.FocusCallback {
        fun onTouch(x: Float, y: Float, width: Int, height: Int)
    }

    /**
     * This controller registers its cameraListener on this shared instance between onStart and
     * onStop.
     */
    val camera: CameraHolder = CameraHolder.getInstance()

    private val permissionHelper: PermissionHelper = PermissionHelper.getInstance()
    private var textureView: AutoFitTextureView? = null
    /**
     * Single-thread executor that openCameraAndStartPreview creates when needed to await camera
     * futures; closeCamera shuts it down and clears it, so the next open gets a new one.
     */
    private var executor: ExecutorService? = null
    private var applySavedSettings: Boolean = false
    /**
     * Set when a preview starts and cleared by the next surface texture update, so first-frame
     * listeners fire once per preview start.
     */
    private var pendingFirstFrame: Boolean = false
    private var touchFocusListener: TouchFocusListener? = null
    /**
     * Settings restored from the Bundle; they are applied once after the preview starts when
     * applySavedSettings is on, then cleared.
     */
    private var savedSettings: CameraSettings.ParcelableHelper? = null
    /**
     * Latest snapshot of the camera settings, refreshed on preview start and on every settings
     * change; onSaveInstanceState writes it out.
     */
    private var currentSettings: CameraSettings.ParcelableHelper? = null

    /**
     * If the camera should be released in [Activity.onPause].
     */
    private var releaseOnPause: Boolean = false

    /**
     * If we are stopping, we shouldn't open the camera.
     */
    @Volatile
    private var stopping: Boolean = false

    /**
     * If a request to get camera permission is pending.
     */
    @Volatile
    private var permissionPending: Boolean = false

    /**
     * Passed to stopPreview, isPreviewStarted, releaseDelayed and release so that only this
     * controller's session is affected; it stays -1 until the first preview starts.
     */
    private var previewSessionId: Int = -1

    /**
     * Synchronized so listeners can be added or removed while the texture callback reads the list.
     */
    private val firstFrameListeners: MutableList<FirstFrameListener> = Collections.synchronizedList(ArrayList())
    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int,
                                               height: Int) {
            TaggedLogger.debug("texture available %dx%d", width, height)
            // The surface is now usable, which may be the last missing step before startPreview
            // can run.
            openCameraAndStartPreview()

        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int,
                                                 height: Int) {
            TaggedLogger.debug("texture size changed %dx%d", width, height)
            camera.updateDisplay()
        }

        // Blocks for up to three seconds until the preview stops, before the surface goes away;
        // returning true lets the TextureView release the SurfaceTexture itself.
        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            TaggedLogger.debug("texture destroyed")
            awaitFuture(camera.stopPreview(previewSessionId), "stopPreview()")
            return true
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
            if (pendingFirstFrame) {
                pendingFirstFrame = false
                if (firstFrameListeners.isNotEmpty()) {
                    // iterate over a copy of the list
                    for (listener in ArrayList(firstFrameListeners)) {
                        // The copy lets a listener call removeFirstFrameListener inside this
                        // callback without disturbing the loop.
                        listener.onFirstFrameAvailable()
                    }
                }
            }
        }
    }

    private var cameraListener: CameraEventListener = object : CameraEventListener.Adapter() {

        override fun onCameraOpened() {
            // Opening finishes asynchronously, so this callback is what moves the flow on to
            // starting the preview.
            openCameraAndStartPreview()
        }

        override fun onCameraPreviewStarted() {
            // Ignores preview starts that are not bound to this controller's texture view.
            if (!camera.isPreviewStartedWith(textureView)) {
                return
            }
            previewSessionId = camera.displayRotation
            currentSettings = camera.settings!!.toParcelable()

            // Applies the stored touch listener again now that the camera is initialized, because
            // setTouchFocusListener only attaches the view touch listener when
            // camera.isInitialized.
            setTouchFocusListener(touchFocusListener)

            if (CameraSettings.FocusMode.AUTO == camera.settings!!.focusMode) {
                FlashModeResetter(textureView).start()
            }

            // Saved settings apply only once: they are cleared after the asynchronous commit, so
            // later preview starts keep the current settings.
            if (applySavedSettings && savedSettings != null) {
                val editor = camera.settings!!.edit()
                editor.setFromHelper(savedSettings!!)
                editor.commitAsync()
                savedSettings = null
            }

            pendingFirstFrame = true
        }

        override fun onCameraPreviewStoppedUi() {
            // Removes touch handling so taps made after the preview stops send no focus requests.
            textureView!!.setOnTouchListener(null)
        }

        override fun onCameraChangeSettings(appliedSettings: CameraSettings.AppliedSettings) {
            currentSettings = camera.settings!!.toParcelable()
        }
    }

    private val touchListener = object : View.OnTouchListener {
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            // Only ACTION_UP triggers focus; returning true for every event takes the whole
            // gesture, so the view keeps getting events until the finger lifts.
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                focusAt(motionEvent.x, motionEvent.y, view.width, view.height)
            }
            return true
        }
    }

    /**
     * Does at most one step per call: request permission, open the camera, or start the preview,
     * then return. The camera-opened callback, the surface-available callback and
     * onPermissionGranted each call it again to continue. Nothing happens while stopping or while
     * the camera reports an error.
     */
    private fun openCameraAndStartPreview() {
        TaggedLogger.debug("openCameraAndStartPreview(), stopping camera %b", stopping)
        if (stopping) {
            return
        }

        if (!permissionHelper.hasPermission(Permission.CAMERA)) {
            // permissionPending stops repeated calls from stacking permission requests until
            // onPermissionGranted clears it.
            if (!permissionPending) {
                permissionPending = true
                permissionHelper.requestPermission(Permission.CAMERA)
            }
            return
        }

        if (camera.hasError()) {
            return
        }

        val myExecutor = executor ?: Executors.newSingleThreadExecutor().also { executor = it }

        // open the camera
        if (!camera.isCameraOpened()) {
            val future = camera.openCamera()
            // If closeCamera has already shut down the executor, the future is not awaited here.
            if (future != null && !myExecutor.isShutdown) {
                // The awaiter runs on the single worker thread, so the caller is not blocked on
                // the future.
                myExecutor.execute(FutureAwaiter(this, future))
            }
            return
        }

        // preview can be started
        if (!textureView?.isAvailable!!) {
            return
        }

        // start preview
        if (!camera.isPreviewStartedWith(textureView!!)) {
            val future = camera.startPreview(textureView!!)
            if (future != null && !myExecutor.isShutdown) {
                myExecutor.execute(FutureAwaiter(this, future))
            }
        }
    }

    /**
     * When delayed is true and wait is false, release is handed to camera.releaseDelayed;
     * otherwise the preview is stopped and the camera released at once, blocking on each future
     * only when wait is true. For example, onPause passes (false, true) and blocks on both stop
     * and release, while onStop with window focus passes (true, false) and only schedules a
     * delayed release.
     */
    private fun closeCamera(delayed: Boolean, wait: Boolean) {
        // Set first so that any open request racing with this close returns early in
        // openCameraAndStartPreview.
        stopping = true
        val keepOpenFor = delayed && !wait

        // stop preview for our session
        if (camera.isPreviewStarted(null, previewSessionId)) {
            val future = camera.stopPreview(previewSessionId)
            if (wait) {
                awaitFuture(future, "stopPreview(), previewSessionId " + previewSessionId)
            }
        } else {
            TaggedLogger.debug("preview not started, previewSessionId %d", previewSessionId)
        }

        // close the camera
        if (keepOpenFor) {
            // start the release delayed
            camera.releaseDelayed(previewSessionId)
        } else {
            // wait for a pending opening request
            awaitFuture(camera.openingFuture, "openingFuture")

            // release the camera if it is open
            if (camera.isCameraOpened()) {
                // Because the opening future was awaited first, a camera that was still opening is
                // also seen as open here and gets released.
                val future = camera.release(previewSessionId)
                if (wait) {
                    awaitFuture(future, "release()")
                }
            } else {
                TaggedLogger.debug("camera not opened")
            }
        }

        // clean up the executor
        executor?.let {
            // shutdown lets queued awaiter tasks finish but accepts no new ones.
            it.shutdown()
            executor = null
        }
    }

    /**
     * Blocks the calling thread for up to three seconds. A null future is only logged, and
     * interruption, failure or timeout is logged without being rethrown, so the caller always
     * continues. Elapsed time is logged in milliseconds from nanoTime; for example, 4,500,000 ns
     * logs 4.5ms.
     */
    internal fun awaitFuture(future: Future<*>?, message: String) {
        try {
            if (future != null) {
                val start = System.nanoTime()
                future.get(3, TimeUnit.SECONDS)
                val ms = (System.nanoTime() - start) / 1000000f
                TaggedLogger.debug("%s - %.1fms", message, ms)
            } else {
                TaggedLogger.debug("%s - future was null", message)
            }
        } catch (ex: InterruptedException) {
            Logger.log(Log.ERROR, null, ex, null)
        } catch (ex: ExecutionException) {
            Logger.log(Log.ERROR, null, ex, null)
        } catch (ex: TimeoutException) {
            Logger.log(Log.ERROR, null, ex, null)
        }
    }

    /**
     * Takes the position in view pixels together with the view size and packs them into a
     * ViewPosition for the focus manager. The request is started even when there is no listener,
     * just with a null callback.
     */
    fun focusAt(x: Float, y: Float, parentWidth: Int, parentHeight: Int) {
        // start the focus request if supported
        val settings = camera.settings
        if (settings == null) {
            TaggedLogger.warn("Settings are null, camera might be in a bad state")
            return
        }

        // The listener is told only when one is set and the camera supports autofocus.
        val useFocusCallback =
                if (null == touchFocusListener || !settings.supportsAutoFocus()) {
                    false
                } else {
                 true
                }

        val callback = if (!useFocusCallback) null else object : CameraHolder.FocusCallback {
            override fun onFocus(started: Boolean, success: Boolean) {
                touchFocusListener!!.onFocus(started, success)
            }
        }

        if (useFocusCallback) {
            touchFocusListener!!.onTouch(x, y, parentWidth, parentHeight)
        }

        val request = camera.focusManager.newRequest()
        request.withCallback(callback)
        request.withPosition(CameraSettings.ViewPosition(parentWidth, parentHeight, x, y))
        request.withDelay(3000)
        request.start()
    }

    fun removeFirstFrameListener(firstFrameListener: FirstFrameListener) {
        firstFrameListeners.remove(firstFrameListener)
    }

    /**
     * Returns without storing the listener if there is no texture view yet. The view touch
     * listener is attached only once the camera is initialized; onCameraPreviewStarted calls this
     * again with the stored listener so it gets attached then.
     */
    fun setTouchFocusListener(touchListener: TouchFocusListener?) {
        val activeTexture = textureView ?: return
        if (touchListener != null &&
                camera.isInitialized) {
            activeTexture.setOnTouchListener(this.touchListener)
        } else {
            activeTexture.setOnTouchListener(null)
        }
        this.touchFocusListener = touchListener
    }

    /**
     * When enabled, onPause closes the camera and waits for it, and onResume opens it again.
     */
    fun setReleaseOnPause(enabled: Boolean) {
        releaseOnPause = enabled
    }

    /**
     * Whether the saved settings are applied once the preview started.
     */
    fun setApplySavedSettings(apply: Boolean) {
        applySavedSettings = apply
    }

    fun addFirstFrameListener(firstFrameListener: FirstFrameListener) {
        // Duplicates are ignored, so each listener is notified at most once per first frame.
        if (!firstFrameListeners.contains(firstFrameListener)) {
            firstFrameListeners.add(firstFrameListener)
        }
    }

    /**
     * The activity's window focus decides between delayed and immediate release on stop and
     * configuration change.
     */
    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    fun onPermissionGranted() {
        permissionPending = false
        openCameraAndStartPreview()
    }

    /**
     * Binds to the new texture view after the view hierarchy is recreated and clears stopping so
     * opening can go ahead; a camera in error is released instead of opened again.
     */
    fun onViewReattached(view: View) {
        TaggedLogger.debug("onConfigurationChanged after")
        stopping = false
        textureView = view.findViewById<AutoFitTextureView>(R.id.textureView_camera)!!.apply {
            setSurfaceTextureListener(this@CameraPreviewController.surfaceTextureListener)
        }

        if (camera.hasError()) {
            camera.releaseAsync()
        } else {
            openCameraAndStartPreview()
        }
    }

    /**
     * The activity configuration is about to change.
     */
    fun onConfigurationChangedBefore() {
        // With window focus, closeCamera gets delayed=true and wait=false and only schedules a
        // delayed release; without focus, the camera is released at once without waiting.
        val wait = activity.hasWindowFocus()
        TaggedLogger.debug("onConfigurationChanged before, close delayed " + wait)
        closeCamera(wait, false)
    }

    /**
     * Setup the view hierarchy.
     */
    fun onCreate(view: View, savedInstanceState: Bundle?) {
        TaggedLogger.debug("onCreate")

        // only on a fresh start, not on a restore
        if (savedInstanceState == null) {
            CameraErrorListener.reset()
        }

        textureView = view.findViewById<AutoFitTextureView>(R.id.textureView_camera)!!.apply {
            setSurfaceTextureListener(this@CameraPreviewController.surfaceTextureListener)
        }

        if (savedInstanceState != null) {
            // Restores the settings snapshot and the pending-permission flag, so a recreated
            // activity does not ask for permission a second time.
            savedSettings = savedInstanceState.getParcelable(CAMERA_SETTINGS_KEY)
            permissionPending = savedInstanceState.getBoolean(PERMISSION_PENDING_KEY, false)
        }
    }

    /**
     * The activity host is paused.
     */
    fun onPause() {
        TaggedLogger.debug("onPause, release %b", releaseOnPause)
        if (releaseOnPause) {
            closeCamera(false, true)
        }
    }

    /**
     * The activity host is resumed.
     */
    fun onResume() {
        TaggedLogger.debug("onResume, release %b", releaseOnPause)
        stopping = false
        if (releaseOnPause) {
            openCameraAndStartPreview()
        }
    }

    /**
     * Save the current settings to the [Bundle].
     */
    fun onSaveInstanceState(outState: Bundle) {
        if (currentSettings != null) {
            outState.putParcelable(CAMERA_SETTINGS_KEY, currentSettings)
            // Also kept in memory, so it can still be applied again if no new onCreate restores
            // it.
            savedSettings = currentSettings
        }
        outState.putBoolean(PERMISSION_PENDING_KEY, permissionPending)
    }

    /**
     * Start the camera.
     */
    fun onStart() {
        TaggedLogger.debug("onStart")

        // Cleared before the listener is registered, so camera events that arrive right away are
        // not ignored.
        stopping = false

        // adds our listener
        camera.addListener(cameraListener)

        // A camera in an error state is released asynchronously instead of being opened.
        if (camera.hasError()) {
            camera.releaseAsync()
        } else {openCameraAndStartPreview()}
    }

    /**
     * Close the camera.
     */
    fun onStop() {
        val wait = activity.hasWindowFocus()
        TaggedLogger.debug("onStop, close delayed " + wait)
        closeCamera(wait, false)

        // remove the listener
        camera.removeListener(cameraListener)
    }

    companion object {
        private const val CAMERA_SETTINGS_KEY = "CAMERA_SETTINGS_KEY"
        private const val PERMISSION_PENDING_KEY = "PERMISSION_PENDING_KEY"
    }
}
