package com.evernote.android.camera

import com.evernote.android.camera.ui.AutoFitTextureView

/** Starts the preview into [view] on the worker. */
internal class PreviewStartTask(private val holder: CameraHolder, private val view: AutoFitTextureView?) : Runnable {
    override fun run() {
        holder.startPreviewInternal(view)
    }
}
