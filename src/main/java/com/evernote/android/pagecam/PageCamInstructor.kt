/*
 * Declares the operations a PageCam backend offers. PageCamRunner holds one implementation,
 * NativePageCam unless replaceInstructor swaps it, and the blocks it runs receive a
 * PageCamInstructor.
 */
package com.evernote.android.pagecam

interface PageCamInstructor {
    fun initialize(mode: PageCamMode, enableFaceDetection: Boolean)

    fun setRawImage(input: ByteArray, width: Int, height: Int, pageRotation: PageRotation)

    fun setCompressedImage(input: ByteArray, pageRotation: PageRotation)

    fun autoCapture(argb: ByteArray, width: Int, height: Int, pageRotation: PageRotation, isVideo: Boolean): AutoCaptureResult

    fun setAutoCaptureEnabled(enabled: Boolean)

    fun getImage(format: OutputFormat, outputSize: IntArray): ByteArray

    fun getImageDefault(format: OutputFormat): ByteArray

    fun getXml(): PageCamXmlResult

    fun reset()

    fun release()

    fun stop()
}
