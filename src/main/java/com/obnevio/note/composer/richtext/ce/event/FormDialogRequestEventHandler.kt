/*
 * Opens FormDialogRequestActivity for a form dialog request, starting it from the hosting fragment
 * so the result is delivered back to that fragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity

internal class FormDialogRequestEventHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is FormDialogRequest
    }

    /**
     * A null fragment skips the launch silently; 928 is the request code the fragment's
     * onActivityResult receives along with the result.
     */
    override fun handle(ceEvent: CeEvent, context: EventContext) {
        (ceEvent as? FormDialogRequest)?.let { request ->
            context.fragment?.startActivityForResult(
                FormDialogRequestActivity.createIntent(context.context, request),
                928
            )
        }
    }

}
