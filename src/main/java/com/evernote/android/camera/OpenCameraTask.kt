package com.evernote.android.camera

/** Opens the camera on the worker, [facing] first. */
internal class OpenCameraTask(private val holder: CameraHolder, private val facing: CameraHolder.CameraFacing) : Runnable {
    override fun run() {
        holder.openCameraInternal(facing)
    }
}
