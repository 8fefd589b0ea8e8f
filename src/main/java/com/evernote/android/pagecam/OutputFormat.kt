package com.evernote.android.pagecam

/**
 * Output format of a processed image.
 */
enum class OutputFormat {

    /**
     * Do not change the format.
     */
    DEFAULT,

    /**
     * Output the raw image.
     */
    RAW,

    /**
     * Output a JPEG.
     */
    JPEG,

    /**
     * Output a PNG.
     */
    PNG,

    /**
     * Output a PNG without a frame.
     */
    PNG_NO_FRAME,

    PDF,

    INVALID;

    /**
     * Empty companion so extension functions can be declared on OutputFormat itself.
     */
    companion object
}
