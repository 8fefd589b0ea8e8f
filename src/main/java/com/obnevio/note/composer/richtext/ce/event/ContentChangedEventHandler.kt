/*
 * Handles ContentChangedCeEvent by deferring its work to the context's Android Handler. Both the
 * composer update and the auto-save scheduling run inside one posted block, in that order, on the
 * handler's thread.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.util.Log
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ContentChangedCeEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import logging.core.Logger

/**
 * Forwards content-change notifications to the composer, and to the note screen's auto-save.
 */
class ContentChangedEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean = ceEvent is ContentChangedCeEvent
    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is ContentChangedCeEvent) {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.println(
                    3, null, null,
                    "ContentChangedCeEventHandler contentChanged params is: ${ceEvent.module}"
                )
            }
            // composer is read once here and captured by the posted block.
            val composer = context.composer

            // If context.handler is null nothing is posted, so neither the composer nor auto-save
            // sees the change.
            context.handler?.post {
                composer?.let {
                    (composer as RichTextComposerCe).onContentChanged(ceEvent)
                }
                context.fragment?.scheduleAutoSave()
            }
        }
    }
}
