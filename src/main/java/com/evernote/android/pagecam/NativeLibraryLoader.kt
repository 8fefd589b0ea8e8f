package com.evernote.android.pagecam

/**
 * Synchronized lazy: once the probe succeeds, its result is cached for later reads.
 */
object NativeLibraryLoader {

    /**
     * Checks to see if it's possible to load the PageCam native library.
     */
    val isAvailable: Boolean
        get() = availableLazy.value

    private val availableLazy = lazy(AvailabilityProbe)
}
