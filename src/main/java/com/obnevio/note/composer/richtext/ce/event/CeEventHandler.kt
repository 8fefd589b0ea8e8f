package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent

/**
 * One handler of editor events in CeEventRouter's list: the router hands an event to the first
 * handler whose canHandle accepts it. Handlers that only say which events they take do so through
 * accepts, which canHandle asks.
 */
interface CeEventHandler {

    fun accepts(ceEvent: CeEvent): Boolean = false

    fun canHandle(ceEvent: CeEvent): Boolean = accepts(ceEvent)

    fun handle(ceEvent: CeEvent, context: EventContext)
}
