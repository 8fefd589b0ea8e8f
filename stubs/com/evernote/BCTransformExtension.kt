package com.evernote

import com.evernote.android.pagecam.AutoCaptureState
import com.evernote.android.pagecam.DocArea
import com.evernote.android.pagecam.NativeResult
import com.evernote.android.pagecam.OutputFormat
import com.evernote.android.pagecam.PageCamMode
import com.evernote.android.pagecam.PageRotation

/**
 * Stand-in for the PageCam native image engine, whose library can't be had: no engine is present,
 * so [r] hands out no instance and NativePageCam reports that it could not lock one. The instance
 * members answer as an engine that holds no image.
 */
class BCTransformExtension private constructor() {

    /** Sets a raw frame. */
    fun f(input: ByteArray, width: Int, height: Int, rotation: PageRotation): NativeResult = NativeResult.ERROR

    /** Processes the image set last; a NativeResult value. */
    fun c(): Int = NativeResult.ERROR.value

    /** Sets a compressed image. */
    fun e(input: ByteArray, rotation: PageRotation): NativeResult = NativeResult.ERROR

    /** Locates the page in a video frame. */
    fun l(argb: ByteArray, width: Int, height: Int, rotation: Int): DocArea = DocArea.EMPTY

    /** Locates the page in the image set last. */
    fun k(): DocArea = DocArea.EMPTY

    /** The auto capture state. */
    fun n(): AutoCaptureState = AutoCaptureState.SEARCHING

    /** The flags of the last locate call. */
    fun a(): Int = 0

    /** Turns auto capture on or off. */
    fun x(enabled: Boolean) {
    }

    /** The processed image; the status goes into result[0]. */
    fun q(format: OutputFormat, outputSize: IntArray, result: IntArray): ByteArray? {
        result[0] = NativeResult.ERROR.value
        return null
    }

    /** The result XML of the image set last. */
    fun b(): String? = null

    /** Resets the engine. */
    fun u() {
    }

    /** Releases the engine. */
    fun t() {
    }

    /** Stops running work. */
    fun j() {
    }

    companion object {
        /** Locks an engine instance in the given mode; null, since no engine is present. */
        @JvmStatic
        fun r(mode: PageCamMode, enableFaceDetection: Boolean): BCTransformExtension? = null

        /** Converts padded YUV planes into one NV21 buffer; needs the engine. */
        @JvmStatic
        fun imageToYuvN(
            out: ByteArray, width: Int, height: Int,
            y: ByteArray, yRowStride: Int, yPixelStride: Int,
            u: ByteArray, uRowStride: Int, uPixelStride: Int,
            v: ByteArray, vRowStride: Int, vPixelStride: Int
        ) {
            throw UnsupportedOperationException("PageCam native engine not present")
        }
    }
}
