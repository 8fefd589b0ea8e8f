/*
 * Owns the device camera as a process-wide singleton and runs camera work on one worker executor,
 * with a HandlerThread for delayed messages: release, settings, focus timeout and focus reset.
 * Public methods wrap internal operations in Runnables handed to submitAction, which records a
 * PendingAction per tracked event code so that a repeated non-duplicate request gets the future of
 * the one in progress. Internal methods take cameraLock, update the shared CameraState, call the
 * CameraApi proxy and report success or a CameraException through notifyEvent to the registered
 * listeners. initialize must run before getInstance, and the constructor picks a legacy or
 * Camera2-based proxy from the device manufacturer, model and hardware level.
 */
package com.evernote.android.camera

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Log
import com.evernote.android.camera.CameraErrorCodes.CameraErrorCode
import com.evernote.android.camera.CameraErrorCodes.SettingsEvent
import com.evernote.android.camera.CameraSettings.FlashMode
import com.evernote.android.camera.camera2.Camera2Proxy
import com.evernote.android.camera.camera2.CameraApiDetector
import com.evernote.android.camera.legacy.LegacyCameraController
import com.evernote.android.camera.ui.AutoFitTextureView
import com.evernote.android.camera.util.CameraErrorListener
import com.evernote.android.camera.util.SizeSupport
import com.evernote.android.camera.testing.CameraProxyWrapper
import com.evernote.logging.tagged.TaggedLogger
import logging.core.Logger as PriorityLogger
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class CameraHolder {
    /**
     * Assigned by setProxy from the constructor and replaced in recoverFromError; every other
     * member reads it.
     */
    private lateinit var cameraProxy: CameraApi

    /**
     * Non-null only after setProxy received a CameraProxyWrapper; from then on, plain proxies
     * passed to setProxy go into this wrapper instead of replacing cameraProxy, and flash is
     * enabled.
     */
    private var fallbackProxy: CameraProxyWrapper? = null
    /**
     * The executor, the HandlerThread and its Handler are created together in
     * startBackgroundThread and nulled together in stopBackgroundThread; a null executor makes
     * submitAction return null without running anything.
     */
    private var workerExecutor: ExecutorService? = null
    private var workerThread: HandlerThread? = null
    private var workerHandler: Handler? = null

    /**
     * Set when opening the camera or starting the preview fails, or on onUnexpectedError; only
     * recoverFromError clears it.
     */
    private var hasError: Boolean = false
    /**
     * Runs on the HandlerThread. It returns true for the four known message codes and false for
     * any other, so the Handler falls back to its own handling.
     */
    private val workerCallback = Handler.Callback { msg ->
        when (msg.what) {
            MSG_RELEASE -> {
                release(msg.arg1)
                return@Callback true
            }
            MSG_CHANGE_SETTINGS -> {
                val settingsEditor = msg.obj as CameraSettings.SettingsEditor
                // Removing the editor first means each editor is applied at most once: if
                // changeSettingsInternal already merged it from pendingSettings, this later
                // message finds nothing and does nothing.
                if (pendingSettings.remove(settingsEditor)) {
                    changeSettings(settingsEditor)
                }
                return@Callback true
            }
            MSG_AUTO_FOCUS_TIMEOUT -> {
                (msg.obj as FocusCallback).onFocus(false, true)
                return@Callback true
            }
            MSG_SET_DELAYED_NONE_SETTINGS -> {
                // Delay 0 makes applySettingsDelayed unlock focus at once on this thread.
                applySettingsDelayed(0)
                return@Callback true
            }
        }
        false
    }

    /**
     * listenerLock guards the listeners list and the state reads in isCameraOpened and
     * isPreviewStarted; cameraLock wraps every internal camera operation; threadLock guards the
     * executor, thread and handler fields. applySettings takes cameraLock before threadLock.
     */
    private val proxyCallbacks = AutoFitProxyCallbacks(this)
    private val listeners = mutableListOf<CameraEventListener>()
    private val listenerLock = Any()
    private val cameraLock = Any()
    private val threadLock = Any()

    @get:JvmName("getState")
    internal val state = CameraState(CameraFacing.BACK)
    /**
     * Editors queued by applySettings whose MSG_CHANGE_SETTINGS message has not yet been handled.
     */
    private val pendingSettings =
        Collections.synchronizedList(ArrayList<CameraSettings.SettingsEditor>())
    /**
     * FIFO of tracked actions submitted but not finished; the head is the action running now or
     * next to run on the single worker thread.
     */
    private val pendingActions = Collections.synchronizedList(ArrayList<PendingAction>())
    /**
     * True only when Build.MODEL equals an entry of restrictedModels exactly; takePictureInternal
     * then swaps torch for always-flash around the capture.
     */
    private var restrictedModel = false
    val focusManager: FocusController

    /**
     * Maps a proxy to the level createProxy accepts. For a CameraProxyWrapper it recurses on the
     * fallback of the cameraProxy field; any other type, including null, throws.
     */
    private fun apiLevel(proxy: CameraApi?): Int {
        return when (proxy) {
            is LegacyCameraController -> {
                Build.VERSION_CODES.ICE_CREAM_SANDWICH
            }
            is Camera2Proxy -> {
                Build.VERSION_CODES.LOLLIPOP
            }
            is CameraProxyWrapper -> {
                apiLevel((cameraProxy as CameraProxyWrapper).getFallback())
            }
            else -> {
                throw IllegalStateException("Not implemented or null")
            }
        }
    }

    /**
     * Gives the future of the head pending action only when that action is a camera open, else
     * null. The future can also be null in the short window between the entry being added and
     * submitAction assigning it.
     */
    val openingFuture: Future<*>?
        get() {
            synchronized(pendingActions) {
                try {
                    if (pendingActions.isNotEmpty()) {
                        val action = pendingActions[0]
                        if (action.action != CameraErrorCode.CAMERA_OPENED) {
                            return null
                        }
                        return action.future
                    }
                } catch (e: Exception) {
                    return null
                }
            }
            return null
        }

    val settings: CameraSettings?
        get() = cameraProxy.settings

    val currentFacing: CameraFacing
        get() = state.cameraType

    val cameraCount: Int
        get() = try {
            cameraProxy.sensorOrientation
        } catch (e: Exception) {
            TaggedLogger.error(e, "couldn't fetch camera count")
            0
        }

    val cachedJpegSize: SizeSupport?
        get() = state.cachedJpegSize

    internal val cameraId: Int
        get() = state.runtimeId

    val cachedPreviewSize: SizeSupport?
        get() = state.cachedPreviewSize

    val displayRotation: Int
        get() = state.previewSessionId

    val isCamera2LegacyDevice: Boolean
        get() = state.isCamera2LegacyDevice

    /**
     * A focus callback stays stored from autoFocusInternal until it is cancelled, fails or the
     * preview stops.
     */
    val isAutoFocusing: Boolean
        get() = state.focusCallback != null

    /**
     * Private, so instances come only from initialize, which sets appContext first; the !! depends
     * on that order. Property initializers, including state, run before this body.
     */
    private constructor() {
        val proxy = getInitialCameraProxy(appContext!!)
        val sCompatibleProxy = proxy
        // A null proxy here makes setProxy create a Camera2Proxy.
        setProxy(sCompatibleProxy)
        restrictedModel = Build.MODEL in restrictedModels
        focusManager = FocusController(this)
    }

    /**
     * Checks three things in order and stops at the first match, which yields a
     * LegacyCameraController: the lowercased manufacturer equal to an entry, Build.MODEL
     * containing a listed model as a substring (so suffixed variants match too), then a Camera2
     * hardware level of LEGACY. With no match it returns null, and setProxy turns that into a
     * Camera2Proxy.
     */
    private fun getInitialCameraProxy(context: Context): CameraApi? {
        TaggedLogger.debug("getInitialCameraProxy - Build.MODEL = " + Build.MODEL)

        var result: CameraApi? = null
        // Locale.US keeps the lowercasing independent of the device locale, so the comparison does
        // not change with the user's language.
        val manufacturer = if (TextUtils.isEmpty(Build.MANUFACTURER)) "" else Build.MANUFACTURER.lowercase(Locale.US)

        for (m in forcedManufacturers) {
            if (manufacturer == m) {
                TaggedLogger.debug("getInitialCameraProxy - manufacturer %s; forcing CameraProxy14", manufacturer)
                result = LegacyCameraController()
                break
            }
        }
        if (result == null) {
            for (model in forcedCameraModels) {
                if (Build.MODEL.contains(model)) {
                    TaggedLogger.debug("getInitialCameraProxy - %s; forcing CameraProxy14", Build.MODEL)
                    result = LegacyCameraController()
                    break
                }
            }
        }

        if (result == null) {
            try {
                val detector = CameraApiDetector(context)
                val hardwareLevel = detector.detect()
                if (CameraSettings.HardwareLevel.LEGACY == hardwareLevel) {
                    TaggedLogger.info("Legacy post Lollipop device, switch to CameraProxy14")
                    // Recorded here so that isCamera2LegacyDevice reports true for devices
                    // switched by hardware level only.
                    state.isCamera2LegacyDevice = true
                    result = LegacyCameraController()
                }
            } catch (e: Exception) {
                PriorityLogger.log(Log.WARN, null, e, null)
            }

        }

        return result
    }

    /**
     * Duplicates are allowed and the task never runs inline, so each call queues its own
     * FrameCallbackTask.
     */
    fun addFrameCallback(callback: FrameCallback): Future<*>? {
        return submitAction(FrameCallbackTask(this, callback, false),
                CameraErrorCode.CAMERA_ADD_FRAME_CALLBACK, true, false)
    }

    /**
     * Equal listeners are added only once, so notifyEvent never calls the same listener twice per
     * event.
     */
    fun addListener(listener: CameraEventListener) {
        synchronized(listenerLock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    /**
     * JVM name applySettingsDelayed. A negative delay throws. Otherwise the editor is queued in
     * pendingSettings and posted as MSG_CHANGE_SETTINGS after delay ms; once the handler is gone
     * the call only logs an error and the editor is dropped.
     */
    @JvmName("applySettingsDelayed")
    internal fun applySettings(editor: CameraSettings.SettingsEditor, delay: Long) {
        if (delay < 0) {
            throw IllegalArgumentException()
        }
        synchronized(cameraLock) {
            synchronized(threadLock) {
                if (pendingSettings != null && workerHandler != null) {
                    pendingSettings.add(editor)
                    workerHandler?.sendMessageDelayed(workerHandler!!.obtainMessage(MSG_CHANGE_SETTINGS, editor), delay)
                    TaggedLogger.debug("Apply settings delayed %dms %s", delay, editor)
                } else {
                    TaggedLogger.error(NullPointerException(), "CameraHolder already closed")
                }
            }
        }
    }

    /**
     * JVM name resetFocusDelayed. A delay of zero or less unlocks focus at once on the calling
     * thread; a positive delay posts MSG_SET_DELAYED_NONE_SETTINGS, whose handler calls this with
     * 0. autoFocusInternal, cancelAutoFocusInternal and releaseInternal remove that message, so a
     * new focus request or a release cancels a pending reset.
     */
    @JvmName("resetFocusDelayed")
    internal fun applySettingsDelayed(delay: Long) {
        if (delay <= 0) {
            focusManager.unlockFocus()
        } else {
            synchronized(cameraLock) {
                synchronized(threadLock) {
                    if (workerHandler == null) {
                        TaggedLogger.error(NullPointerException(), "CameraHolder already closed")
                        return
                    }
                    workerHandler?.sendEmptyMessageDelayed(MSG_SET_DELAYED_NONE_SETTINGS, delay)
                }
            }
        }
    }

    interface PictureCallback {
        fun onCapture(bytes: ByteArray, width: Int, height: Int)
    }

    @FunctionalInterface
    fun interface ShutterCallback {
        fun onShutter()
    }

    /**
     * The timeout message and cancelAutoFocusInternal both call onFocus(false, true).
     */
    fun interface FocusCallback {
        fun onFocus(success: Boolean, timeout: Boolean)
    }

    fun removeFrameCallback(callback: FrameCallback): Future<*>? {
        return submitAction(Runnable { removeFrameCallbackInternal(callback, false) },
                CameraErrorCode.CAMERA_REMOVE_FRAME_CALLBACK, true, false)
    }

    /**
     * Runs inline when already called from the worker thread, in which case the returned future is
     * null.
     */
    fun cancelAutoFocus(): Future<*>? {
        return submitAction(Runnable { cancelAutoFocusInternal() },
                CameraErrorCode.CAMERA_CANCEL_AUTO_FOCUS, true, true)
    }

    fun autoFocus(callback: FocusCallback?): Future<*>? {
        return submitAction(AutoFocusTask(this, callback, false),
                CameraErrorCode.CAMERA_AUTO_FOCUS, true, true)
    }

    /**
     * Not deduplicated against itself only at the head: a second request while a capture is at the
     * head of pendingActions returns that capture's future.
     */
    fun takePicture(shutter: ShutterCallback?, callback: PictureCallback?, ignoreErrors: Boolean): Future<*>? {
        return submitAction(Runnable { takePictureInternal(shutter, callback, ignoreErrors) },
                CameraErrorCode.CAMERA_TAKE_PICTURE, false, false)
    }

    /**
     * Also reached from the MSG_RELEASE handler, which passes the message's arg1 as previewId.
     */
    fun release(previewId: Int): Future<*>? {
        return submitAction(ReleaseTask(this, previewId), CameraErrorCode.CAMERA_RELEASED, false, false)
    }

    /**
     * When the proxy reports it is open, posts MSG_RELEASE after the fixed CAMERA_RELEASE_DELAY of
     * 3000 ms; the delay argument travels as arg1 and becomes the previewId given to release, not
     * the wait. openCameraInternal, startPreviewInternal and releaseInternal remove MSG_RELEASE,
     * so reopening within that window keeps the camera. Otherwise a ReleaseTask is submitted at
     * once.
     */
    fun releaseDelayed(delay: Int) {
        synchronized(threadLock) {
            if (cameraProxy.isOpened && workerHandler != null) {
                TaggedLogger.debug("Release Delayed")
                val msg = workerHandler!!.obtainMessage(MSG_RELEASE, delay, -1)
                workerHandler?.sendMessageDelayed(msg, CAMERA_RELEASE_DELAY.toLong())
            } else {
                TaggedLogger.debug("Release Delayed not supported by proxy")
                submitAction(ReleaseTask(this, delay), CameraErrorCode.CAMERA_RELEASED, false, false)
            }
        }
    }

    /**
     * The finder is always stored and used at the next preview start; a restart is queued only if
     * a preview is running. The restart uses a null code, so it is untracked and never
     * deduplicated.
     */
    fun setPreviewSizeFinder(finder: SizeFinder, restartCamera: Boolean) {
        val restart = restartCamera && isInitialized
        TaggedLogger.debug("SET_PREVIEW_SIZE_FINDER restartCamera %b requested %b", restart, restartCamera)

        state.previewSizeFinder = finder

        if (restart) {
            submitAction(RestartCameraTask(this), null, false, false)
        }
    }

    fun setPictureSizeFinder(finder: SizeFinder, restartCamera: Boolean) {
        val restart = restartCamera && isInitialized
        TaggedLogger.debug("SET_JPEG_SIZE_FINDER restartCamera %b requested %b", restart, restartCamera)

        state.jpegSizeFinder = finder

        if (restart) {
            submitAction(RestartCameraTask(this), null, false, false)
        }
    }

    /**
     * Only acts while a preview is started; it reapplies the cached texture view and preview size,
     * then has the coordinate mapper update its preview size.
     */
    fun updateDisplay() {
        if (isInitialized) {
            cameraProxy.setPreviewTexture(state.cachedTextureView, cachedPreviewSize)
            PreviewCoordinateMapper.getInstance().updatePreviewSize()
        }
    }

    fun hasError(): Boolean {
        return hasError
    }

    /**
     * A wrapper gets as its inner proxy the previous wrapper's fallback, or else the current
     * cameraProxy, and then becomes both cameraProxy and fallbackProxy. A plain proxy goes into
     * the installed wrapper if there is one, else replaces cameraProxy. Null creates a
     * Camera2Proxy.
     */
    private fun setProxy(cameraProxy: CameraApi?) {
        if (cameraProxy is CameraProxyWrapper) {
            fallbackProxy?.let {
                cameraProxy.setProxy(it.getFallback())
            } ?: cameraProxy.setProxy(this.cameraProxy)

            this.cameraProxy = cameraProxy
            fallbackProxy = cameraProxy
        } else if (cameraProxy != null) {
            fallbackProxy?.setProxy(cameraProxy) ?: run {
                this.cameraProxy = cameraProxy
            }
        } else {
            this.cameraProxy = createProxy(Build.VERSION_CODES.LOLLIPOP)
        }

        // Whatever proxy is now active gets the callbacks, and flash is enabled only when a
        // wrapper is installed.
        this.cameraProxy.setListener(proxyCallbacks)
        this.cameraProxy.setFlashEnabled(fallbackProxy != null)
    }

    /**
     * wasAdded records whether callbacks existed before this call. The proxy is updated only on
     * the transition from none to some, or when forced; with one callback registered, adding a
     * second makes no proxy call. Before a preview starts, callbacks only collect in state, and
     * startPreviewInternal later pushes them with a forced FrameCallbackTask.
     */
    @JvmName("addFrameCallbackInternal")
    internal fun addFrameCallbackInternal(callback: FrameCallback?, forceSetFrameCallback: Boolean) {
        synchronized(cameraLock) {
            val startTime = System.nanoTime()
            val wasAdded = state.hasFrameCallbacks()
            callback?.let {
                state.addFrameCallback(it)
            }
            if (!isInitialized && !forceSetFrameCallback) {
                if (!wasAdded && callback != null) {
                    TaggedLogger.debug("Got pending frame callback")
                }
            } else {
                if (!wasAdded || forceSetFrameCallback) {
                    try {
                        cameraProxy.setFrameCallback(state.frameCallbacks)
                        notifyEvent(CameraErrorCodes(CameraErrorCode.CAMERA_ADD_FRAME_CALLBACK), startTime)
                    } catch (e: Exception) {
                        notifyEvent(CameraErrorCodes(CameraException(
                                CameraErrorCode.CAMERA_ADD_FRAME_CALLBACK, e)), startTime)
                    }

                }
            }
        }
    }

    /**
     * Cancels a pending focus reset and any running focus, which reports (false, true) to the old
     * callback. It then posts a timeout for a new OneShotFocusCallback after
     * CAMERA_AUTO_FOCUS_TIMEOUT (2500 ms), stores it and hands it to the proxy. On failure the
     * stored callback is cleared.
     */
    internal fun autoFocusInternal(holder: CameraHolder, callback: FocusCallback?, fromRequest: Boolean) {
        synchronized(holder.cameraLock) {
            val startTime = System.nanoTime()

            holder.workerHandler!!.removeMessages(MSG_SET_DELAYED_NONE_SETTINGS)
            try {
                if (holder.state.focusCallback != null) {
                    holder.cancelAutoFocusInternal()
                }

                val camera2Callback = OneShotFocusCallback(holder, callback, fromRequest)

                val timeoutMsg = holder.workerHandler!!.obtainMessage(MSG_AUTO_FOCUS_TIMEOUT, camera2Callback)
                holder.workerHandler!!.sendMessageDelayed(timeoutMsg, CAMERA_AUTO_FOCUS_TIMEOUT.toLong())

                holder.state.focusCallback = camera2Callback
                holder.cameraProxy.setFocusCallback(camera2Callback)
                holder.notifyEvent(CameraErrorCodes(CameraErrorCode.CAMERA_AUTO_FOCUS), startTime)
            } catch (e: Exception) {
                holder.state.focusCallback = null
                holder.notifyEvent(CameraErrorCodes(CameraException(
                        CameraErrorCode.CAMERA_AUTO_FOCUS, e)), startTime)
            }

        }
    }

    /**
     * Restarts the preview on the proxy and clears the stored callback before invoking it, so
     * isAutoFocusing is already false inside onFocus(false, true).
     */
    private fun cancelAutoFocusInternal() {
        synchronized(cameraLock) {
            val startTime = System.nanoTime()

            try {
                workerHandler!!.removeMessages(MSG_SET_DELAYED_NONE_SETTINGS)
                val focusCallback = state.focusCallback
                cameraProxy.startPreview()
                state.focusCallback = null
                focusCallback?.onFocus(false, true)
                notifyEvent(CameraErrorCodes(CameraErrorCode.CAMERA_CANCEL_AUTO_FOCUS), startTime)
            } catch (e: Exception) {
                state.focusCallback = null
                notifyEvent(CameraErrorCodes(CameraException(
                        CameraErrorCode.CAMERA_CANCEL_AUTO_FOCUS, e)), startTime)
            }

        }
    }

    /**
     * The proxy's frame callback is cleared only when the last callback goes (some before, none
     * after) or when forced. With two callbacks registered, removing one makes no proxy call. A
     * forced call with a null callback detaches the proxy but keeps the list in state, which lets
     * takePictureInternal and stopPreviewInternal reattach later.
     */
    private fun removeFrameCallbackInternal(callback: FrameCallback?, forceRemoveFrameCallback: Boolean) {
        synchronized(cameraLock) {
            val startTime = System.nanoTime()
            val wasAdded = state.hasFrameCallbacks()
            callback?.let {
                state.removeFrameCallback(it)
            }
            if (isInitialized || forceRemoveFrameCallback) {
                try {
                    if (!state.hasFrameCallbacks() && wasAdded || forceRemoveFrameCallback) {
                        cameraProxy.setFrameCallback(null)
                        notifyEvent(CameraErrorCodes(CameraErrorCode.CAMERA_REMOVE_FRAME_CALLBACK), startTime)
                    }
                } catch (e: Exception) {
                    notifyEvent(CameraErrorCodes(CameraException(
                            CameraErrorCode.CAMERA_REMOVE_FRAME_CALLBACK, e)), startTime)
                }

            }
        }
    }

    fun removeListener(listener: CameraEventListener) {
        synchronized(listenerLock) {
            listeners.remove(listener)
        }
    }

    /**
     * Runs under cameraLock on the worker. With ignoreErrors set and autofocus supported but not
     * yet focused, it starts a focus request with delayMillis FOCUS_BEFORE_PHOTO_CAPTURE (2000)
     * and blocks up to FOCUS_CAPTURE_TIMEOUT (3 s) on the latch given to TakePictureFocusCallback.
     * The capture goes ahead whether or not the latch was released. Frame callbacks are detached
     * around the capture and then reattached.
     */
    internal fun takePictureInternal(shutter: ShutterCallback?, callback: PictureCallback?, ignoreErrors: Boolean) {
        synchronized(cameraLock) {
            val startTime = System.nanoTime()

            var setTorch = false
            if (ignoreErrors) {
                val isFocused = focusManager.focusState.isFocused
                val hasFocusMode = settings!!.supportsAutoFocus()
                TaggedLogger.debug("Take picture with auto focus, is focused %b, focus manual supported %b",
                        isFocused, hasFocusMode)
                if (!isFocused && hasFocusMode) {
                    val latch = CountDownLatch(1)
                    val request = focusManager.newRequest().apply {
                        delayMillis = AutoFocusTask.FOCUS_BEFORE_PHOTO_CAPTURE.toLong()
                        position = CameraSettings.ViewPosition.DEFAULT
                        this.callback = TakePictureFocusCallback(this@CameraHolder, latch)
                    }
                    FocusController.startAutoFocus(focusManager, request)
                    try {
                        latch.await(AutoFocusTask.FOCUS_CAPTURE_TIMEOUT.toLong(), TimeUnit.SECONDS)
                    } catch (e: InterruptedException) {
                        PriorityLogger.log(Log.ERROR, null, e, null)
                    }

                }
            }
            if (state.hasFrameCallbacks()) {
                // Forced removal with a null callback detaches the proxy only; the callbacks stay
                // in state for the reattach below.
                removeFrameCallbackInternal(null, true)
            }
            // On restricted models torch mode is swapped for always-flash during the capture, and
            // setTorch brings torch back afterwards.
            if (restrictedModel && settings!!.flashMode == FlashMode.TORCH) {
                val newSettings = CameraSettings.SettingsEditor.obtain(settings!!)
                newSettings.setFlashMode(FlashMode.ALWAYS_FLASH)
                newSettings.apply()
                setTorch = true
            }

            try {
                cameraProxy.takePicture(shutter, callback, ignoreErrors)
                notifyEvent(CameraErrorCodes(CameraErrorCode.CAMERA_TAKE_PICTURE), startTime)
            } catch (e: Exception) {
                notifyEvent(CameraErrorCodes(CameraException(
                        CameraErrorCode.CAMERA_TAKE_PICTURE, e)), startTime)
            }

            if (state.hasFrameCallbacks()) {
                // Forced add with a null callback pushes the kept callbacks back to the proxy.
                addFrameCallbackInternal(null, true)
            }
            if (setTorch) {
                val newSettings = CameraSettings.SettingsEditor.obtain(settings!!)
                newSettings.setFlashMode(FlashMode.TORCH)
                newSettings.apply()
            }
        }
    }

    /**
     * Uses listenerLock, the same lock as isPreviewStarted, so state flags are read consistently
     * with listener dispatch.
     */
    fun isCameraOpened(): Boolean {
        synchronized(listenerLock) {
            return state.isCameraOpened
        }
    }

    /**
     * Starts the worker if none exists, cancels a pending delayed release and returns early if the
     * camera is already open. If isFocusModeSupported reports false or throws, the other facing is
     * used: FRONT requested and unavailable opens BACK. On success state records open, the facing
     * and a new runtime id, and the sensor orientation is passed to CameraHelper. On failure
     * hasError is set.
     */
    internal fun openCameraInternal(facingPriority: CameraFacing) {
        var facing = facingPriority
        synchronized(cameraLock) {
            val startTime = System.nanoTime()

            if (workerExecutor == null) {
                startBackgroundThread()
            }

            // Cancelling here keeps a release posted by releaseDelayed from closing the camera
            // being opened again.
            workerHandler!!.removeMessages(MSG_RELEASE)

            if (isCameraOpened()) {
                return
            }


            try {
                val available = try {
                    cameraProxy.isFocusModeSupported(facing)
                } catch (ex: Exception) {
                    TaggedLogger.error(ex, "couldn't fetch connected cameras")
                    false
                }

                if (!available) {
                    facing = when (facing) {
                        CameraFacing.BACK -> CameraFacing.FRONT
                        else -> CameraFacing.BACK
                    }

                    TaggedLogger.warn("%s not connected, switching to %s", facingPriority, facing)
                }


                cameraProxy.setFocusMode(facing)

                state.isCameraOpened = true
                state.cameraType = facing
                // cameraId reads this counter, so each successful open gets a new id.
                state.incrementRuntimeId()
                CameraApi.CameraHelper.setSensorOrientation(cameraProxy.settings.sensorOrientation)
                PreviewCoordinateMapper.getInstance()
                notifyEvent(CameraErrorCodes(CameraErrorCode.CAMERA_OPENED), startTime)
            } catch (e: Exception) {
                hasError = true
                notifyEvent(CameraErrorCodes(CameraException(CameraErrorCode.CAMERA_OPENED, e)),
                        System.currentTimeMillis() - startTime)
            }

        }
    }

    /**
     * Marks the holder as failed and reports an exception event. The start value -1 matters only
     * for non-exception events, where it feeds the elapsed-time log.
     */
    internal fun onUnexpectedError(error: com.evernote.android.camera.CameraErrorListener.CameraError) {
        TaggedLogger.error("onUnexpectedError %s", error)
        hasError = true
        notifyEvent(CameraErrorCodes(
                CameraException(CameraErrorCode.CAMERA_UNEXPECTED_ERROR, error.toString())), -1)
    }

    /**
     * Reads the facing at call time, so a facing set by switchCamera before the worker existed is
     * the one opened. The worker is started first because submitAction returns null without an
     * executor.
     */
    fun openCamera(): Future<*>? {
        val cameraType = state.cameraType

        if (workerExecutor == null) {
            startBackgroundThread()
        }

        return submitAction(OpenCameraTask(this, cameraType), CameraErrorCode.CAMERA_OPENED, false, false)
    }

    /**
     * For exception events it logs and finds the first CameraErrorListener. If that listener's
     * count is above zero it alone gets onCameraException; otherwise every listener gets
     * onCameraEvent. For other events, elapsed time is nanoseconds over 1000000, so 2500000 ns
     * logs as 2.5ms.
     */
    private fun notifyEvent(event: CameraErrorCodes, start: Long) {
        var listener: CameraErrorListener? = null
        synchronized(listenerLock) {

            val isException = event.code == CameraErrorCode.CAMERA_EXCEPTION
            if (isException) {
                TaggedLogger.error(event.exception, "CAMERA_EXCEPTION, reason = %s", event.exception.reason.toString())
                for (l in listeners) {
                    if (l is CameraErrorListener) {
                        listener = l
                        break
                    }
                }
            } else {
                val elapsed = (System.nanoTime() - start) / 1000000f
                TaggedLogger.debug("%s - %.1fms", event.code, elapsed)
            }

            // an error listener with pending work takes the exception instead of the regular listeners
            if (listener != null && (listener as CameraErrorListener).count > 0) {
                (listener as CameraErrorListener).onCameraException(event.exception)
            } else {
                // Iterating a copy lets a listener call addListener or removeListener from its
                // callback, since the lock is re-entrant on this thread; a listener that throws is
                // logged and does not stop the others.
                val listenerCopy = ArrayList(listeners)
                for (l in listenerCopy) {
                    try {
                        l.onCameraEvent(event)
                    } catch (e: Exception) {
                        TaggedLogger.error(e, "LISTENER_EXCEPTION")
                    }

                }
            }
            // Settings carried by a SettingsEvent are recycled after dispatch, so listeners must
            // not keep them past onCameraEvent.
            if (event is SettingsEvent) {
                (event as SettingsEvent).settings.recycle()
            }
        }
    }

    /**
     * Does nothing when the facing is unchanged. With the camera closed it only records the facing
     * for the next open. With it open, it releases, which also stops the background thread, then
     * reopens on the new facing (openCameraInternal starts a new worker) and restarts the preview.
     */
    internal fun switchCameraInternal(facing: CameraFacing, textureView: AutoFitTextureView?) {
        var textureView = textureView
        synchronized(cameraLock) {
            if (state.cameraType != facing) {
                if (!isCameraOpened()) {
                    state.cameraType = facing
                } else {
                    // The cached view must be read before releaseInternal, because stopping the
                    // preview sets cachedTextureView to null.
                    if (textureView == null) {
                        textureView = state.cachedTextureView
                    }
                    releaseInternal(STOP_PREVIEW_SKIP_STATE_CHECK)
                    openCameraInternal(facing)
                    textureView?.let {
                        startPreviewInternal(it)
                    }
                }
            }
        }
    }

    /**
     * JVM name applySettings; also called from the MSG_CHANGE_SETTINGS handler. That handler runs
     * on the HandlerThread, which is not named CameraWorkerThread, so from there the work is
     * always queued on the executor.
     */
    @JvmName("applySettings")
    internal fun changeSettings(settings: CameraSettings.SettingsEditor): Future<*>? {
        return submitAction(Runnable { changeSettingsInternal(this, settings) },
                CameraErrorCode.CAMERA_CHANGE_SETTINGS, true, true)
    }

    /**
     * Acts only while a handler exists and a preview is started. It removes every queued settings
     * message and merges all pending editors into this one in queue order, then applies once. With
     * three editors posted at 0, 100 and 200 ms, the first message takes its editor, and this call
     * merges the other two and cancels their messages, giving one apply and one SettingsEvent.
     */
    internal fun changeSettingsInternal(holder: CameraHolder, settings: CameraSettings.SettingsEditor) {
        synchronized(holder.cameraLock) {

            val startTime = System.nanoTime()
            try {
                if (holder.workerHandler != null && holder.isInitialized) {
                    holder.workerHandler?.removeMessages(MSG_CHANGE_SETTINGS)
                    while (holder.pendingSettings.size > 0) {
                        settings.mergeFrom(holder.pendingSettings.removeAt(0))
                    }
                    val editorSettings = settings.apply()
                    holder.notifyEvent(SettingsEvent(editorSettings), startTime)
                }
            } catch (e: Exception) {
                holder.notifyEvent(CameraErrorCodes(
                        CameraException(CameraErrorCode.CAMERA_CHANGE_SETTINGS, e)), startTime)
            }

        }
    }

    /**
     * Interrupts the running worker task with shutdownNow and quits the HandlerThread, then drops
     * the thread fields and every queued setting and action. It calls open and release on the old
     * proxy, ignoring failures, and installs a new proxy of the same API level. After resetting
     * state flags and hasError it starts a new worker and reopens the camera. If a texture view is
     * still cached, a preview start is queued for it.
     */
    internal fun recoverFromError(holder: CameraHolder) {
        holder.workerExecutor?.apply {
            shutdownNow()
            holder.workerThread!!.quit()
        }
        holder.stopBackgroundThread()
        holder.pendingSettings.clear()
        synchronized(holder.pendingActions) {
            holder.pendingActions.clear()
        }

        try {
            TaggedLogger.debug("Recover stopPreview")
            holder.cameraProxy.open()
        } catch (ignore: Exception) {
        }


        try {
            TaggedLogger.debug("Recover release")
            holder.cameraProxy.release()
        } catch (ignore: Exception) {
        }


        // When a wrapper is installed, setProxy hands the new proxy to the wrapper, so cameraProxy
        // stays the wrapper.
        holder.setProxy(holder.createProxy(holder.apiLevel(holder.cameraProxy)))
        holder.state.isCameraOpened = false
        holder.state.isPreviewStarted = false
        holder.state.focusCallback = null
        holder.state.cachedPreviewSize = null
        holder.state.cachedJpegSize = null
        holder.hasError = false

        holder.startBackgroundThread()
        TaggedLogger.debug("Recover openCamera")
        holder.openCamera()

        if (holder.state.cachedTextureView != null) {
            TaggedLogger.debug("Recover startPreview")
            val textureView = holder.state.cachedTextureView
            holder.submitAction(PreviewStartTask(holder, textureView),
                    CameraErrorCode.CAMERA_PREVIEW_STARTED, false, false)
        }
    }

    /**
     * A previewId in the range from 0 up to the current session id is stale: after release(3) is
     * posted and a new preview raises the session to 4, the release is ignored. Otherwise it
     * cancels delayed messages, clears pending settings, stops the matching preview, releases the
     * proxy and stops the background thread. After that, submitAction returns null until
     * openCamera or openCameraInternal starts a new worker.
     */
    internal fun releaseInternal(previewId: Int) {
        synchronized(cameraLock) {
            val startTime = System.nanoTime()

            if (previewId != STOP_PREVIEW_SKIP_STATE_CHECK
                    && previewId < state.previewSessionId && previewId >= 0) {
                TaggedLogger.debug("preview already attached to new session, cancel releaseInternal")
            } else {
                workerHandler!!.removeMessages(MSG_RELEASE)
                workerHandler!!.removeMessages(MSG_CHANGE_SETTINGS)
                workerHandler!!.removeMessages(MSG_SET_DELAYED_NONE_SETTINGS)
                pendingSettings.clear()

                try {
                    // A negative previewId turns off the session filter in isPreviewStarted, so
                    // any running preview is stopped.
                    if (isPreviewStarted(null, previewId)) {
                        stopPreviewInternal(previewId)
                    }
                } catch (e: Exception) {
                    notifyEvent(CameraErrorCodes(CameraException(
                            CameraErrorCode.CAMERA_RELEASED, e)), startTime)
                }

                if (isCameraOpened()) {
                    try {
                        cameraProxy.release()
                        state.isCameraOpened = false
                        notifyEvent(CameraErrorCodes(CameraErrorCode.CAMERA_RELEASED), startTime)
                    } catch (ex: Exception) {
                        notifyEvent(CameraErrorCodes(CameraException(
                                CameraErrorCode.CAMERA_RELEASED, ex)), startTime)
                    }

                }
                // shutdown lets the current task, including this one when it runs on the worker,
                // finish before the thread ends.
                stopBackgroundThread()
            }
        }
    }

    /**
     * Runs recoverFromError on a one-off executor and returns its future; calling shutdown right
     * after submitting lets that executor's thread end once the task completes.
     */
    fun releaseAsync(): Future<*>? {
        val releaseCameraExecutor = Executors.newSingleThreadExecutor()
        val future = releaseCameraExecutor.submit { recoverFromError(this) }
        releaseCameraExecutor.shutdown()
        return future
    }

    /**
     * Does nothing if a worker already exists. The executor thread is named CameraWorkerThread
     * because submitAction compares that name to detect calls made on the worker; it is made
     * non-daemon with normal priority. The HandlerThread is named after the class, so it never
     * matches that check.
     */
    private fun startBackgroundThread() {
        synchronized(threadLock) {
            if (workerExecutor != null) {
                return
            }

            TaggedLogger.info("start background thread")

            workerExecutor = Executors.newSingleThreadExecutor { r ->
                val result = Thread(r, "CameraWorkerThread")
                if (result.isDaemon) {
                    result.isDaemon = false
                }
                if (result.priority != Thread.NORM_PRIORITY) {
                    result.priority = Thread.NORM_PRIORITY
                }
                result
            }
            val cameraThread = HandlerThread(javaClass.simpleName)
            workerThread = cameraThread
            cameraThread.start()
            workerHandler = Handler(cameraThread.looper, workerCallback)
        }
    }

    /**
     * Stops the preview with the session check skipped, then reopens the camera if stopping
     * released it. The view is read first because stopPreviewInternal clears cachedTextureView,
     * and the preview is restarted on that view.
     */
    internal fun restartPreview(holder: CameraHolder) {
        TaggedLogger.debug("RESTART_CAMERA_PREVIEW, start")
        val textureView = holder.state.cachedTextureView
        holder.stopPreviewInternal(STOP_PREVIEW_SKIP_STATE_CHECK)
        TaggedLogger.debug("RESTART_CAMERA_PREVIEW, preview stopped")
        if (!holder.isCameraOpened()) {
            TaggedLogger.debug("RESTART_CAMERA_PREVIEW, delayed close not supported, open camera")
            holder.openCameraInternal(holder.state.cameraType)
        }

        TaggedLogger.debug("RESTART_CAMERA_PREVIEW, start preview")
        holder.startPreviewInternal(textureView)

        TaggedLogger.debug("RESTART_CAMERA_PREVIEW, preview started")
    }

    /**
     * Same path as autoFocus but passes fromRequest through to OneShotFocusCallback.
     */
    @JvmName("autoFocusWithTimeout")
    internal fun autoFocusWithTimeout(callback: FocusCallback?, fromRequest: Boolean): Future<*>? {
        return submitAction(AutoFocusTask(this, callback, fromRequest),
            CameraErrorCode.CAMERA_AUTO_FOCUS, true, true)
    }

    /**
     * Cancels a pending delayed release. The same view already showing a preview is a no-op. A
     * preview running on a different view is stopped first, and the camera reopened if that stop
     * released it. Sizes are chosen from the view's width and height, and the session id is
     * raised, which makes release and stop requests carrying older ids stale.
     */
    internal fun startPreviewInternal(view: AutoFitTextureView?) {
        synchronized(cameraLock) {
            val startTime = System.nanoTime()
            workerHandler!!.removeMessages(MSG_RELEASE)

            if (isPreviewStarted(view, -1)) {
                TaggedLogger.debug("preview already started, stop startPreviewInternal, state = %s", state)
                return
            }
            // Reaching here with a preview started means it runs on another view, because the same
            // view returned above.
            if (isPreviewStartedWith(null)) {
                TaggedLogger.debug("preview already started with different texture, state = %s", state)
                stopPreviewInternal(STOP_PREVIEW_SKIP_STATE_CHECK)
                if (!isCameraOpened()) {
                    TaggedLogger.debug("camera closed")
                    openCameraInternal(state.cameraType)
                }
            }
            try {
                val previewSize = getPreviewSize(view!!.width, view.height)
                val size = getPictureSize(view.width, view.height)
                TaggedLogger.debug("Applied size preview %s, jpeg %s ", previewSize, size)
                cameraProxy.configureTransform(view, previewSize, size)
                state.isPreviewStarted = true
                state.cachedTextureView = view
                state.incrementPreviewSessionId()
                notifyEvent(CameraErrorCodes(CameraErrorCode.CAMERA_PREVIEW_STARTED), startTime)
                // Callbacks registered earlier are pushed with a forced FrameCallbackTask, which
                // runs after this action because it is queued on the single-thread executor.
                if (state.hasFrameCallbacks()) {
                    val addFrameCallbackTask = FrameCallbackTask(this, null, true)
                    submitAction(addFrameCallbackTask,
                            CameraErrorCode.CAMERA_ADD_FRAME_CALLBACK, true, false)
                }
            } catch (e: Exception) {
                hasError = true
                notifyEvent(CameraErrorCodes(CameraException(
                        CameraErrorCode.CAMERA_PREVIEW_STARTED, e)), startTime)
            }
        }
    }

    fun startPreview(newTextureView: AutoFitTextureView): Future<*>? {
        return submitAction(PreviewStartTask(this, newTextureView),
            CameraErrorCode.CAMERA_PREVIEW_STARTED, false, false)
    }

    /**
     * Does nothing when no preview is started, or when previewId is below the current session id
     * and not STOP_PREVIEW_SKIP_STATE_CHECK. Otherwise it detaches frame callbacks (kept in state
     * for the next start), clears focus, the started flag and the cached view. If the proxy then
     * reports it is not open, releaseInternal completes the shutdown, which also stops the
     * background thread.
     */
    private fun stopPreviewInternal(previewId: Int) {
        synchronized(cameraLock) {
            val startTime = System.nanoTime()

            when {
                !isInitialized -> {
                    TaggedLogger.debug("preview not started, cancel stopPreviewInternal")
                }
                previewId != STOP_PREVIEW_SKIP_STATE_CHECK && previewId < state.previewSessionId -> {
                    TaggedLogger.debug("preview already attached to new session, cancel stopPreviewInternal")
                }
                else -> {
                    removeFrameCallbackInternal(null, true)
                    try {
                        cameraProxy.open()
                        state.focusCallback = null
                        state.isPreviewStarted = false
                        state.cachedTextureView = null
                        notifyEvent(CameraErrorCodes(CameraErrorCode.CAMERA_PREVIEW_STOPPED), startTime)
                    } catch (e: Exception) {
                        notifyEvent(CameraErrorCodes(CameraException(
                                CameraErrorCode.CAMERA_PREVIEW_STOPPED, e)), startTime)
                    }

                    if (!cameraProxy.isOpened) {
                        releaseInternal(previewId)
                    }
                }
            }
        }
    }

    fun stopPreview(previewId: Int): Future<*>? {
        return submitAction(Runnable { stopPreviewInternal(previewId) },
                CameraErrorCode.CAMERA_PREVIEW_STOPPED, false, false)
    }

    /**
     * Runs [action] on the worker executor. Actions with an event code are tracked so that a
     * non-duplicate request for the action currently at the head of the queue returns its future.
     */
    private fun submitAction(
        action: Runnable,
        code: CameraErrorCode?,
        allowDuplicate: Boolean,
        runDirectlyOnWorker: Boolean
    ): Future<*>? {
        // Untracked actions are neither deduplicated nor recorded in pendingActions; with no
        // worker the result is null.
        if (code == null) {
            synchronized(threadLock) {
                return workerExecutor?.submit(action)
            }
        }
        // Only the head entry is compared. If a camera open is running, a second openCamera
        // returns its future, but an open queued behind a capture gets queued again.
        if (!allowDuplicate) {
            synchronized(pendingActions) {
                if (pendingActions.size >= 1) {
                    val pending = pendingActions[0]
                    if (pending.action == code) {
                        TaggedLogger.info("Already executing %s", code)
                        return pending.future
                    }
                }
            }
        }
        val wrapped: Runnable
        synchronized(threadLock) {
            // Without an executor nothing is recorded and null is returned.
            val executor = workerExecutor ?: return null
            // The wrapper pops the head entry after the action finishes, so it relies on actions
            // finishing in the order they were added. That order holds because the executor has a
            // single thread. The entry is removed even if the action throws.
            wrapped = Runnable {
                try {
                    action.run()
                } finally {
                    synchronized(pendingActions) {
                        if (pendingActions.size > 0) {
                            pendingActions.removeAt(0)
                        } else {
                            TaggedLogger.warn("Executing actions is in a bad state")
                        }
                    }
                }
            }
            val pending = PendingAction(code)
            synchronized(pendingActions) {
                pendingActions.add(pending)
            }
            // When the caller already runs on CameraWorkerThread and runDirectlyOnWorker is set,
            // the action runs inline instead of waiting behind the current task, and null is
            // returned.
            if (!runDirectlyOnWorker || "CameraWorkerThread" != Thread.currentThread().name) {
                pending.future = executor.submit(wrapped)
                return pending.future
            }
        }
        TaggedLogger.debug("Run %s immediately, is camera thread", code)
        wrapped.run()
        return null
    }

    /**
     * Chooses among the camera's preview sizes with the stored finder, or PREVIEW_DEFAULT if none
     * is set, and caches the result. Without settings it returns the previous cached size, which
     * may be null.
     */
    fun getPreviewSize(width: Int, height: Int): SizeSupport? {
        val cameraSettings = settings
        if (cameraSettings != null) {
            val sizeFinder = if (state.previewSizeFinder != null) state.previewSizeFinder else SizeFinder.PREVIEW_DEFAULT
            val previewSize = sizeFinder!!.chooseOptimalSize(cameraSettings.previewSizes, width, height)
            state.cachedPreviewSize = previewSize
        }
        return cachedPreviewSize
    }

    /**
     * Same as getPreviewSize but over the camera's jpeg sizes with JPEG_DEFAULT as the fallback
     * finder.
     */
    fun getPictureSize(width: Int, height: Int): SizeSupport? {
        val cameraSettings = settings
        if (cameraSettings != null) {
            val sizeFinder = if (state.jpegSizeFinder != null) state.jpegSizeFinder else SizeFinder.JPEG_DEFAULT
            val jpegSize = sizeFinder!!.chooseOptimalSize(cameraSettings.jpegSizes, width, height)
            state.cachedJpegSize = jpegSize
        }
        return cachedJpegSize
    }

    /**
     * Does nothing without a worker. shutdown still runs tasks already queued, but nulling the
     * executor makes later submitAction calls return null. Delayed messages are removed, and the
     * HandlerThread is quit with quitSafely after THREAD_DESTROY_TIMEOUT (5000 ms). The thread is
     * captured in a local because the field is nulled right after.
     */
    private fun stopBackgroundThread() {
        synchronized(threadLock) {
            if (workerExecutor == null) {
                return
            }

            TaggedLogger.info("stop background thread")

            workerExecutor?.shutdown()
            workerExecutor = null

            workerHandler!!.removeMessages(MSG_RELEASE)
            workerHandler!!.removeMessages(MSG_CHANGE_SETTINGS)
            workerHandler!!.removeMessages(MSG_SET_DELAYED_NONE_SETTINGS)


            val thread = workerThread
            workerHandler!!.postDelayed({
                thread!!.quitSafely()
            }, THREAD_DESTROY_TIMEOUT.toLong())
            workerHandler = null
            workerThread = null
        }
    }

    fun isPreviewStartedWith(textureView: AutoFitTextureView?): Boolean {
        return isPreviewStarted(textureView, -1)
    }

    /**
     * True whenever any preview is started, whatever view or session it has.
     */
    val isInitialized: Boolean
        get() = isPreviewStarted(null, -1)

    /**
     * A null view or a negative id turns off that filter. With a preview on view A in session 4:
     * (A, 4) and (null, -1) are true, while (B, -1) and (null, 3) are false.
     */
    fun isPreviewStarted(textureView: AutoFitTextureView?, previewSessionId: Int): Boolean {
        synchronized(listenerLock) {
            var isStarted = state.isPreviewStarted
            if (isStarted && textureView != null) {
                isStarted = textureView == state.cachedTextureView
            }
            if (isStarted && previewSessionId >= 0) {
                isStarted = previewSessionId == state.previewSessionId
            }
            return isStarted
        }
    }

    /**
     * Only the two levels apiLevel produces are supported; any other throws.
     */
    private fun createProxy(apiLevel: Int): CameraApi {
        return when (apiLevel) {
            Build.VERSION_CODES.ICE_CREAM_SANDWICH -> LegacyCameraController()
            Build.VERSION_CODES.LOLLIPOP -> {
                Camera2Proxy(appContext!!)
            }
            else -> throw IllegalStateException("not implemented")
        }
    }

    @JvmName("getPreviewView")
    internal fun getPreviewView(): AutoFitTextureView? {
        return state.cachedTextureView
    }

    /**
     * Flips between BACK and FRONT and keeps the cached view, so a running preview resumes on the
     * same surface.
     */
    fun switchCamera(): Future<*>? {
        var newFacing: CameraFacing? = null
        if (state.cameraType == CameraFacing.BACK) {
            newFacing = CameraFacing.FRONT
        } else {
            newFacing = CameraFacing.BACK
        }

        return switchCamera(newFacing, state.cachedTextureView)
    }

    /**
     * Before any worker exists it only records the facing for the next openCamera and returns
     * null. Otherwise the switch is queued untracked, so repeated switches are not deduplicated.
     */
    fun switchCamera(
        facing: CameraFacing,
        view: AutoFitTextureView?
    ): Future<*>? {
        val future = if (workerExecutor == null) {
            state.cameraType = facing
            return null
        } else {
            submitAction(Runnable {
                switchCameraInternal(facing, view)
            }, null, false, false)
        }

        return future
    }

    enum class CameraFacing {
        FRONT, BACK
    }

    private class AutoFocusTask(
            private val holder: CameraHolder,
            private val callback: FocusCallback?,
            private val fromRequest: Boolean
    ) : Runnable {
        override fun run() {
            holder.autoFocusInternal(holder, callback, fromRequest)
        }

        companion object {
            /**
             * FOCUS_CAPTURE_TIMEOUT is the latch wait in seconds in takePictureInternal;
             * FOCUS_BEFORE_PHOTO_CAPTURE is the delayMillis of its focus request.
             */
            internal val FOCUS_CAPTURE_TIMEOUT = 3 //sec
            internal val FOCUS_BEFORE_PHOTO_CAPTURE = 2000
        }
    }

    interface FrameCallback {
        fun onFrame(bytes: ByteArray, width: Int, height: Int, rotation: Int)
    }

    /**
     * future is assigned after the entry is added, and stays null when the action ran inline on
     * the worker.
     */
    private class PendingAction(val action: CameraErrorCode) {
        var future: Future<*>? = null
    }

    companion object {

        private const val MSG_RELEASE = 100
        private const val MSG_CHANGE_SETTINGS = 101
        private const val MSG_AUTO_FOCUS_TIMEOUT = 102
        private const val MSG_SET_DELAYED_NONE_SETTINGS = 103
        /**
         * Sentinel previewId that makes stopPreviewInternal and releaseInternal skip the
         * stale-session check; being negative, isPreviewStarted also ignores it as a session
         * filter.
         */
        private const val STOP_PREVIEW_SKIP_STATE_CHECK = -4838
        /**
         * Delays in milliseconds: the wait before a delayed release, the auto-focus timeout and
         * the wait before the HandlerThread quits.
         */
        private const val CAMERA_RELEASE_DELAY = 3000
        private const val CAMERA_AUTO_FOCUS_TIMEOUT = 2500
        private const val THREAD_DESTROY_TIMEOUT = 5000

        @SuppressLint("StaticFieldLeak")
        private var instance: CameraHolder? = null
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var appContext: Context? = null

        /**
         * forcedCameraModels are matched as substrings of Build.MODEL and forcedManufacturers
         * against the lowercased manufacturer; restrictedModels need an exact Build.MODEL match.
         */
        private val forcedCameraModels = arrayOf("SM-G920", "SM-G925", "SM-G930", "SM-G935", "SM-N920")
        private val forcedManufacturers = arrayOf("samsung")
        private val restrictedModels = Collections.unmodifiableList(
                listOf("DROID RAZR", "DROID4", "HTC One X"))

        /**
         * Throws until initialize has created the instance.
         */
        @JvmStatic
        fun getInstance(): CameraHolder {
            instance?.let {
                return it
            }
            throw IllegalStateException("you need to call initialize() first")
        }

        val isInstanceCreated: Boolean
            @Synchronized get() = instance != null

        /**
         * Synchronized, so only the first call creates the instance and later calls are ignored.
         * The application context is stored, and CameraHelper initialized with it, before the
         * constructor runs, because the constructor reads appContext.
         */
        @JvmStatic
        @Synchronized
        fun initialize(context: Context) {
            if (instance == null) {
                val applicationContext = context.applicationContext
                appContext = applicationContext
                CameraApi.CameraHelper.init(applicationContext)
                instance = CameraHolder()
            }
        }
    }
}
