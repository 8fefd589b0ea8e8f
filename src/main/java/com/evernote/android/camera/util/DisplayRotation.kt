package com.evernote.android.camera.util

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.view.Surface
import android.view.WindowManager

/**
 * The display's rotation and size, for the camera preview and the image screens. [init] keeps the
 * app context for the calls that take none.
 */
object DisplayRotation {

    private var appContext: Context? = null

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /** The display's rotation as a Surface.ROTATION_* constant. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getRotation(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return windowManager.defaultDisplay.rotation
    }

    /** The display's rotation in degrees: 0, 90, 180 or 270. */
    @JvmStatic
    fun getDisplayRotation(context: Context): Int {
        return when (getRotation(context)) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
    }

    @JvmStatic
    fun getRotationDegrees(context: Context): Int = getDisplayRotation(context)

    /** The rotation in degrees of the display that [init] was given. */
    @JvmStatic
    fun getDegrees(): Int = getDisplayRotation(requireContext())

    @JvmStatic
    fun isPortrait(): Boolean =
        requireContext().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    /**
     * The display's full size in pixels; with [landscape] the longer side is given as the width,
     * as the camera sensor sees it, otherwise the size as the display is turned now.
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getDisplaySize(context: Context, landscape: Boolean): SizeSupport {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        windowManager.defaultDisplay.getRealSize(size)
        return if (landscape && size.y > size.x) SizeSupport(size.y, size.x) else SizeSupport(size.x, size.y)
    }

    @JvmStatic
    fun getDisplaySize(landscape: Boolean): SizeSupport = getDisplaySize(requireContext(), landscape)

    private fun requireContext(): Context =
        appContext ?: throw IllegalStateException("DisplayRotation.init was not called")
}
