/*
 * Reacts to the editor finishing setup or loading content. It refreshes whether templates can be
 * created and then notifies whichever fragment type is showing.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ContentLoadedCeEvent
import com.evernote.android.ce.event.SetupDoneCeEvent
import com.evernote.note.composer.richtext.script.CeJavascriptCommand
import com.evernote.util.callback.Consumer
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.supernote.note.SuperNoteFragment

class SetupEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is SetupDoneCeEvent || ceEvent is ContentLoadedCeEvent

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        // Asks the editor whether CREATE_TEMPLATE is enabled; this is skipped entirely while
        // ceEditor is null.
        context.ceEditor?.queryCommandEnabled(CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.CREATE_TEMPLATE), true, Consumer<Boolean> { enabled ->
            val changed = context.templateEnabled != enabled
            context.templateEnabled = enabled
            // The toolbar title is refreshed only on a real change, e.g. false to true, and not on
            // a repeated true.
            if (changed) {
                context.fragment?.updateToolbarTitle()
            }
        })
        when (context.fragment) {
            is SuperNoteFragment -> {
                // A SuperNoteFragment reacts only to SetupDoneCeEvent; a ContentLoadedCeEvent
                // passes by.
                if (ceEvent is SetupDoneCeEvent) {
                    context.fragment.onEditingEnded()
                }
            }
            is MindMapFragment -> {
                // A MindMapFragment gets onSetupDone for both accepted event types.
                context.fragment.onSetupDone()
            }
        }

    }
}
