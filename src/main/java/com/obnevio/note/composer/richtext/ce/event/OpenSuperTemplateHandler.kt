/*
 * Opens the template gallery from the current fragment on an OpenSuperTemplateEvent, after a
 * tracking call. Only analyticsId and notebookGuid fall back to empty strings; the other arguments
 * use !!, so handle needs a non-null fragment and throws NullPointerException otherwise.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenSuperTemplateEvent
import com.evernote.client.analytics.EventTracker2
import com.evernote.ui.templates.gallery.TemplateGalleryActivity

class OpenSuperTemplateHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is OpenSuperTemplateEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        when (ceEvent) {
            is OpenSuperTemplateEvent -> {
                // runCatching keeps a failing tracking call from stopping the gallery launch.
                runCatching {
                    EventTracker2.trackEvent("s_Templates", "click_yx_templates_entrance", "click_uno_nullnote", null)
                }
                TemplateGalleryActivity.start(
                    context.fragment!!,
                    context.fragment?.analyticsId ?: "",
                    context.fragment?.notebookGuid ?: "",
                    context.fragment!!.returnToPortal,
                    context.fragment!!.categoryTemplateFrom,
                    context.fragment!!.isDirty,
                    true,
                    context.fragment!!.isLinked)
            }
        }

    }
}
