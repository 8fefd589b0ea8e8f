package com.evernote.android.pagecam

/** The output size that lets the engine keep the image's own size: width and height 0. */
object DefaultOutputSize {
    /** A fresh array each call, since the engine writes the size it used into it. */
    fun get(): IntArray = IntArray(2)
}
