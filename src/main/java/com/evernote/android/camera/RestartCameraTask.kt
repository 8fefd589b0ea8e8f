package com.evernote.android.camera

/** Stops and starts the preview again on the worker, e.g. after the size finders changed. */
internal class RestartCameraTask(private val holder: CameraHolder) : Runnable {
    override fun run() {
        holder.restartPreview(holder)
    }
}
