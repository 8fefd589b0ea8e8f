/*
 * Loads the audio attachment named by a wave-data event and queues it with the audio data manager,
 * using the fragment's analyticsId as the note guid for fetchResources and the event's count for
 * enqueue.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.util.Log
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.GetAudioWaveDataEvent
import logging.core.Logger

class GetAudioWaveDataEventHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is GetAudioWaveDataEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is GetAudioWaveDataEvent) {
            // Without a fragment or an analyticsId there is nothing to fetch against, so a warning
            // is logged and handle returns early.
            val guid = context.fragment?.analyticsId
                ?: run {
                    if (Logger.isLoggable(Log.WARN, null)) {
                        Logger.log(Log.WARN, null, null, "note guid is null.")
                    }
                    return
                }

            context.dispatcher.fetchResources(guid, ceEvent.hash, ceEvent.reference, true) { resources ->
                val attachment = resources.firstOrNull()
                if (attachment == null) {
                    if (Logger.isLoggable(Log.WARN, null)) {
                        Logger.log(Log.WARN, null, null, "attachment is not loaded yet.")
                    }
                    return@fetchResources
                }
                context.audioDataManager.enqueue(ceEvent.count, attachment)
            }
        }
    }
}
