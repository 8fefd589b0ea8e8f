package com.evernote.android.camera

/** Releases the camera on the worker, unless the preview session [previewId] is stale. */
internal class ReleaseTask(private val holder: CameraHolder, private val previewId: Int) : Runnable {
    override fun run() {
        holder.releaseInternal(previewId)
    }
}
