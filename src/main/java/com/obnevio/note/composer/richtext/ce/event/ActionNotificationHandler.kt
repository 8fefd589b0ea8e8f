/*
 * Shows each ActionNotificationRequest through the notification pipeline, posted on the context's
 * handler rather than run inside handle.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.CeEvent

class ActionNotificationHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is ActionNotificationRequest
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        when (ceEvent) {
            is ActionNotificationRequest -> {
                // With a null handler nothing is posted, and a null pipeline makes the posted
                // block do nothing.
                context.handler?.post{
                    context.notificationPipeline?.showRequest(ceEvent)
                }
            }
        }
    }
}
