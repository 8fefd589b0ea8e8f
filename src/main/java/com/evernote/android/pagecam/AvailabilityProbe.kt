package com.evernote.android.pagecam

/** Loads the PageCam native library once; false when the device has none. */
internal object AvailabilityProbe : () -> Boolean {
    override fun invoke(): Boolean = try {
        System.loadLibrary("pagecam")
        true
    } catch (e: UnsatisfiedLinkError) {
        loaderLogger.warn("PageCam native library not available", e)
        false
    }
}
