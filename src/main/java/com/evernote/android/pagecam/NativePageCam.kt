/*
 * Implements PageCamInstructor by forwarding every call to a BCTransformExtension kept in
 * nativeInstance, which initialize creates. Native status values pass through checkResult, which
 * turns a missing instance or any status other than OKAY into a PageCamException that names the
 * failed step. initialize has to run first. Before it, the image, capture, getImage and getXml
 * calls throw, while setAutoCaptureEnabled, reset, release and stop do nothing.
 */
package com.evernote.android.pagecam

import com.evernote.BCTransformExtension

class NativePageCam : PageCamInstructor {
    /**
     * Null until initialize succeeds; a failed initialize also overwrites any earlier instance
     * with null before it throws.
     */
    private var nativeInstance: BCTransformExtension? = null

    override fun initialize(mode: PageCamMode, enableFaceDetection: Boolean) {
        nativeInstance = BCTransformExtension.r(mode, enableFaceDetection)
        if (nativeInstance == null) throw PageCamException("Failed to lock the native PageCam instance")
    }

    /**
     * Returns normally only for OKAY; a null result stands for a missing instance, so this one
     * check covers both failures.
     */
    private fun checkResult(result: NativeResult?, tag: String) {
        if (result == null) throw PageCamException("Couldn't $tag, native transform instance is null")
        if (result != NativeResult.OKAY) throw PageCamException("Couldn't $tag, unexpected result: $result")
    }

    override fun setRawImage(
            input: ByteArray, width: Int, height: Int, pageRotation: PageRotation) {
        checkResult(nativeInstance?.f(input, width, height, pageRotation), "setImageRaw")
        // The fallback to ERROR.value makes a missing instance fail the check as well.
        val processResult = NativeResult.fromInt(nativeInstance?.c() ?: NativeResult.ERROR.value)
        checkResult(processResult, "processImage")
    }

    override fun setCompressedImage(input: ByteArray, pageRotation: PageRotation) {
        checkResult(nativeInstance?.e(input, pageRotation), "setImageCompressed")
        val processResult = NativeResult.fromInt(nativeInstance?.c() ?: NativeResult.ERROR.value)
        checkResult(processResult, "processImage")
    }

    override fun autoCapture(argb: ByteArray, width: Int, height: Int, pageRotation: PageRotation, isVideo: Boolean): AutoCaptureResult {
        val docArea = if (isVideo) {
            // only right-angle rotations are passed to the video locator
            val videoPageRotation = if (pageRotation.value % 90 == 0) pageRotation.value else 0
            val instance = nativeInstance ?: throw PageCamException("Couldn't run docLocateVideo()")
            instance.l(argb, width, height, videoPageRotation)
        } else {
            // This branch passes argb through f and checks that status the same way setRawImage
            // does before calling k, which takes no frame arguments; the video branch has no such
            // status check.
            checkResult(nativeInstance?.f(argb, width, height, pageRotation), "autoCapture")
            val instance = nativeInstance ?: throw PageCamException("Couldn't run docLocateEx()")
            instance.k()
        }
        // Both branches end here, so state and flags are read after whichever branch ran.
        val state = nativeInstance?.n() ?: throw PageCamException("Couldn't get the auto capture state")
        val locateFlags = nativeInstance?.a() ?: throw PageCamException("Couldn't get the locate flags")
        return AutoCaptureResult(state, docArea, locateFlags)
    }

    override fun setAutoCaptureEnabled(enabled: Boolean) {
        nativeInstance?.x(enabled)
    }

    override fun getImage(format: OutputFormat, outputSize: IntArray): ByteArray {
        // Starts at ERROR, so checkResult throws unless the value in the holder is replaced during
        // q.
        val resultHolder = intArrayOf(NativeResult.ERROR.value)
        val image = nativeInstance?.q(format, outputSize, resultHolder)
                ?: throw PageCamException("Couldn't get the image")
        val getImageResult = NativeResult.fromInt(resultHolder[0])
        checkResult(getImageResult, "getImage")
        return image
    }

    override fun getImageDefault(format: OutputFormat): ByteArray {
        return getImage(format, DefaultOutputSize.get())
    }

    override fun getXml(): PageCamXmlResult {
        val imageXml = nativeInstance?.b() ?: throw PageCamException("Couldn't get the xml")
        return PageCamXmlParser(imageXml).result
    }

    override fun reset() {
        nativeInstance?.u()
    }

    override fun release() {
        nativeInstance?.t()
    }

    override fun stop() {
        nativeInstance?.j()
    }
}
