/*
 * Routes an ActivateAppCeEvent by its app: TEMPLATE_MANAGER opens the fragment's template gallery,
 * and CE with a payload is parsed into a message for the dispatcher's activateApp; other cases are
 * ignored.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.CeEvent

class ActivateAppHandler() : CeEventHandler {

    override fun canHandle(ceEvent: CeEvent):Boolean {
        return ceEvent is ActivateAppCeEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        when (ceEvent) {
            is ActivateAppCeEvent -> {
                if (ceEvent.app == CeApp.TEMPLATE_MANAGER) {
                    val fragment = context.fragment
                    fragment?.launchTemplateGallery()
                } else if (ceEvent.app == CeApp.CE && ceEvent.payload != null) {
                    val jsEventParser = context.jsEventParser
                    // The payload was checked non-null above; a null parser or a null toMessage
                    // result skips activateApp.
                    val msg = jsEventParser?.toMessage(ceEvent.payload!!)
                    msg?.let {
                        context.dispatcher.activateApp(it)
                    }
                }
            }
        }
    }

}
