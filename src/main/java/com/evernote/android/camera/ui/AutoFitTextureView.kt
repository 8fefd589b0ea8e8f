/*
 * Provides a TextureView that is made opaque on creation, releases its hardware layer or surface
 * through reflective calls to framework methods, and can poll the display rotation on a background
 * thread. destroyHardwareResources chooses which methods to call by SDK level. findMethod and
 * invokeMethod swallow every failure and hand it to handleThrowable for logging. The rotation
 * watcher runs only while listening is enabled and the view is attached: attaching or enabling
 * starts it, and detaching or disabling stops it. It asks CameraHolder to update the display after
 * a half turn of the screen.
 */
package com.evernote.android.camera.ui

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.TextureView
import android.view.View
import com.evernote.android.camera.CameraHolder
import com.evernote.android.camera.util.DisplayRotation
import com.evernote.logging.tagged.TaggedLogger
import logging.core.Logger as Logcat
import java.lang.reflect.Method
import java.util.Locale

/**
 * TextureView that releases its hardware resources through reflection and can watch the display rotation.
 */
open class AutoFitTextureView : TextureView {

    /**
     * Lets setListenForOrientationChange defer starting the thread to onAttachedToWindow when
     * listening is enabled before attachment.
     */
    private var mAttachedToWindow = false

    /** Should check if the view is aligned with the device orientation. */
    private var mListenForOrientationChange = false

    private var mOrientationListenerThread: OrientationListenerThread? = null

    constructor(context: Context) : this(context, null) {
        initView(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs, 0, 0)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        initView(context, attrs, defStyle, 0)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(context, attrs, defStyleAttr, defStyleRes)
    }

    /**
     * Called from the constructors, so an override in a subclass runs before that subclass's own
     * property initializers.
     */
    protected open fun initView(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int,
        defStyleRes: Int
    ) {
        setOpaque(true)
    }

    override fun destroyHardwareResources() {
        TaggedLogger.debug("destroyHardwareResources() " + this.javaClass)
        // Clears the display list through View.resetDisplayList before the texture itself is
        // released.
        callSuperDestroyHardwareResources()
        // From API 25 (N_MR1) the layer is released with destroyHardwareLayer; older levels
        // destroy the surface, invalidate parent caches and request a redraw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            findAndCallMethod(TextureView::class.java, "destroyHardwareLayer")
        } else {
            findAndCallMethod(TextureView::class.java, "destroySurface")
            findAndCallMethod(View::class.java, "invalidateParentCaches")
            invalidate()
        }
    }

    private fun callSuperDestroyHardwareResources() {
        findAndCallMethod(View::class.java, "resetDisplayList")
    }

    @Suppress("SameParameterValue")
    private fun findAndCallMethod(clazz: Class<*>, meth: String) {
        val method = findMethod(clazz, meth)
        invokeMethod(method)
    }

    private fun findAndCallDestroyLayerWithBoolean() {
        val method = findMethod(TextureView::class.java, "destroyLayer", java.lang.Boolean.TYPE)
        invokeMethod(method, true)
    }

    @Suppress("SameParameterValue")
    private fun findMethod(
        clazz: Class<*>,
        meth: String,
        vararg args: Class<*>
    ): Method? {
        var method: Method? = null
        try {
            // getDeclaredMethod finds only methods declared on clazz itself, which is why View and
            // TextureView are each named explicitly; setAccessible allows non-public methods to be
            // invoked.
            method = clazz.getDeclaredMethod(meth, *args)
            if (!method.isAccessible) {
                method.isAccessible = true
            }
        } catch (t: Throwable) {
            // Any failure yields null, which invokeMethod silently skips, so a method absent on
            // some SDK level only produces a log entry.
            handleThrowable(t)
            method = null
        }
        return method
    }

    private fun invokeMethod(method: Method?, vararg args: Any?) {
        if (method != null) {
            try {
                // Errors thrown by the target arrive wrapped in InvocationTargetException, which
                // is not a RuntimeException, so handleThrowable logs them at error level.
                method.invoke(this, *args)
            } catch (t: Throwable) {
                handleThrowable(t)
            }
        }
    }

    private fun handleThrowable(t: Throwable) {
        // RuntimeExceptions, such as a SecurityException from setAccessible, become warnings only
        // when WARN is loggable; every other throwable, including NoSuchMethodException, is logged
        // as an error.
        if (t is RuntimeException) {
            if (Logcat.isLoggable(Log.WARN, null)) {
                Logcat.logMessage(Log.WARN, null, t, String.format(Locale.US, "From class %s", javaClass))
            }
        } else {
            TaggedLogger.error(t, "From class %s", javaClass)
        }
        if (sendThread != null) {
            sendThread = ErrorReportThread(t, javaClass)
            sendThread!!.start()
        }
    }

    /** If true, the view watches display rotation changes while it is attached to a window. */
    fun isListenForOrientationChange(): Boolean {
        return mListenForOrientationChange
    }

    /**
     * Sets whether display rotation changes should be watched; the watcher runs only while the view is attached.
     */
    fun setListenForOrientationChange(listenForOrientationChange: Boolean) {
        mListenForOrientationChange = listenForOrientationChange
        // Enabling while detached only records the flag; the thread starts later in
        // onAttachedToWindow.
        if (listenForOrientationChange && mAttachedToWindow) {
            startOrientationListenerThread()
        } else if (!listenForOrientationChange) {
            stopOrientationListenerThread()
        }
    }

    /**
     * Start and stop lock the view, so concurrent calls cannot create two watcher threads.
     */
    @Synchronized
    private fun startOrientationListenerThread() {
        // A new thread is made only when none exists or the old one was stopped; constructing it
        // also starts it.
        if (mOrientationListenerThread == null || !mOrientationListenerThread!!.running) {
            mOrientationListenerThread = OrientationListenerThread(context)
        }
    }

    @Synchronized
    private fun stopOrientationListenerThread() {
        if (mOrientationListenerThread != null) {
            // requestStop only clears the flag, so the old thread ends after its current sleep of
            // up to 15 ms.
            mOrientationListenerThread!!.requestStop()
            mOrientationListenerThread = null
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mAttachedToWindow = true
        if (mListenForOrientationChange) {
            startOrientationListenerThread()
        }
    }

    override fun onDetachedFromWindow() {
        // The watcher is stopped before the attach flag is cleared, so no polling outlives
        // attachment.
        stopOrientationListenerThread()
        mAttachedToWindow = false
        super.onDetachedFromWindow()
    }

    @Suppress("unused")
    private class OrientationListenerThread(context: Context) : Thread() {
        /**
         * The thread keeps only the application context, not the view's context.
         */
        private val appContext: Context = context.applicationContext

        /**
         * Starts at 0 degrees, so the first reading that differs from 0 is compared against it.
         */
        private var lastOrientation = 0

        /**
         * Volatile so that clearing the flag from another thread in requestStop is seen by the
         * loop.
         */
        @Volatile
        var running = true
            private set

        init {
            start()
        }

        fun requestStop() {
            running = false
        }

        override fun run() {
            while (running) {
                val currentOrientation = DisplayRotation.getRotationDegrees(appContext)
                if (lastOrientation != currentOrientation) {
                    // Only a turn by 180 degrees triggers a display update
                    if (currentOrientation % 180 == lastOrientation % 180) {
                        CameraHolder.getInstance().updateDisplay()
                    }
                    lastOrientation = currentOrientation
                }

                // Polls every 15 ms instead of reacting to rotation events.
                SystemClock.sleep(15)
            }
        }
    }

    @Suppress("unused")
    private class ErrorReportThread(private val error: Throwable, private val callerClass: Class<*>) : Thread() {
        override fun run() {
            SystemClock.sleep(5000)
            TaggedLogger.error(error, "From class %s", callerClass)
        }
    }

    companion object {
        @Suppress("unused")
        private var sendThread: ErrorReportThread? = null
    }
}
