package com.evernote.android.ce.event

/** Shows the editor's action notifications to the user; the screen that hosts the editor implements it. */
fun interface ActionNotificationPipeline {
    fun showRequest(request: ActionNotificationRequest)
}
