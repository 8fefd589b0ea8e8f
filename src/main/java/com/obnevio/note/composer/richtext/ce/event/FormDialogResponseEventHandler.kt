/*
 * Turns a form dialog response into a message with the context's JS event parser and hands that
 * message to the dispatcher to resolve the form dialog.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FormDialogResponse

internal class FormDialogResponseEventHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is FormDialogResponse
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is FormDialogResponse) {
            // Nothing reaches the dispatcher when the parser is absent, when it returns null, or
            // when the message it yields is empty.
            context.jsEventParser?.toMessage(ceEvent)?.let { message ->
                if (message.isNotEmpty()) {
                    context.dispatcher.resolveFormDialog(message)
                }
            }
        }
    }

}
