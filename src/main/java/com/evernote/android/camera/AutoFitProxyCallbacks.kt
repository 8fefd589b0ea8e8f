package com.evernote.android.camera

/**
 * The holder's listener on its camera implementation: a recoverable failure tears the camera down
 * and opens it again, any other is reported to the holder's listeners.
 */
internal class AutoFitProxyCallbacks(private val holder: CameraHolder) : CameraErrorListener {

    override fun onError(error: CameraErrorListener.CameraError) {
        when (error) {
            CameraErrorListener.CameraError.RECOVERABLE -> holder.releaseAsync()
            CameraErrorListener.CameraError.NON_RECOVERABLE -> holder.onUnexpectedError(error)
        }
    }
}
