package com.evernote.android.camera.ui

import java.util.concurrent.Future

/**
 * Waits on the controller's executor for one camera step (open or start preview) to finish, so
 * the thread that asked for it is not blocked.
 */
internal class FutureAwaiter(private val controller: CameraPreviewController, private val future: Future<*>) : Runnable {
    override fun run() {
        controller.awaitFuture(future, "camera step")
    }
}
