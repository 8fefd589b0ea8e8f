package com.evernote.android.pagecam

/**
 * Available filter implementations for PageCam image processing.
 */
enum class ProcessingUnit {

    /**
     * Use a GPU-based filter.
     */
    GPU,

    /**
     * Use a CPU-based filter.
     */
    CPU
}
