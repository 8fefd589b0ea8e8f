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

    /** Whether the library is loaded, loading it on first use. */
    @JvmStatic
    fun isLoaded(): Boolean = isAvailable

    /** The camera's use of the library: loads it, false when it can't be loaded. */
    object NativeCamera {
        @JvmStatic
        fun load(): Boolean = isAvailable
    }
}
