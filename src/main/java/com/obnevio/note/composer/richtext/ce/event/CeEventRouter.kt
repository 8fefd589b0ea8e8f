/*
 * Dispatches editor events to the first matching handler in a fixed list and remembers that choice
 * per message id. route derives a message id from the event's class and looks it up in
 * handlersByMessageId. Only on a miss does it walk the handler list, asking each handler in turn
 * whether it can handle the event. Every handler receives the single EventContext given to the
 * constructor.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.util.Log
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.messageId
import logging.core.Logger

class CeEventRouter(val eventContext: EventContext) {
    /**
     * Filled lazily by route. Once an id is cached, later events with that id skip canHandle
     * entirely, so the cached handler receives every later event of that class.
     */
    private val handlersByMessageId = mutableMapOf<String, CeEventHandler>()

    /**
     * Order matters: during a search the earliest handler whose canHandle returns true wins and is
     * cached.
     */
    private val handlers = arrayListOf(
        ActivateAppHandler(),
        ContentChangedEventHandler(),
        SetupEventHandler(),
        FormDialogRequestEventHandler(),
        FormDialogResponseEventHandler(),
        ActionNotificationHandler(),
        ActionDeniedHandler(),
        MindMapModeChangedHandler(),
        MindMappingAnalyticsHandler(),
        CommonEventHandler,
        GetAudioWaveDataEventHandler(),
        SuperNoteEventHandler(),
        OpenTaskHandler(),
        ShowFullscreenBackgroundEventHandler(),
        HideFullscreenBackgroundEventHandler(),
        EditTableColumnTitleEventHandler(),
        ShowLanguageSelectMenuEventHandler(),
        OpenAttachmentMenuHandler(),
        LinkMenuEventHandler(),

        SelectTimeHandler(),

        ShowEditTaskNameDialogEventHandler(),
        OpenSuperTemplateHandler(),

        ShowBlockMenuEventHandler(),
        SmartTableActiveEventHandler(),

        InsertAttachmentEventHandler(),
        StartRecordAudioEventHandler(),
        InsertVideoEventHandler(),

        SuperNoteBlockPaywallEventHandler(),

        BookmarkEventHandler(),
        CopyEventHandler(),
        CutEventHandler(),
        ConvertRteFinishedEventHandler(),
        AwarenessChangeHandler(),
        FetchResourceStateEventHandler(),
        DownloadResourceEventHandler(),
        ApplyRteDoneHandler()
    )

    fun route(ceEvent: CeEvent) {
        val messageId = messageId(ceEvent.javaClass)
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.println(Log.DEBUG, null, null, "CeEventRouter route messageId is: $messageId $ceEvent")
        }
        val handler = handlersByMessageId[messageId]
        if (handler == null) {
            // The first handler that accepts a message id is cached for later events with the same id.
            handlers.forEach {
                try {
                    if (it.canHandle(ceEvent)) {
                        it.handle(ceEvent, eventContext)
                        // Caching happens only after handle returns normally. If handle throws,
                        // the catch logs it and the search moves on to the next handler in the
                        // list.
                        handlersByMessageId[messageId] = it
                        // Non-local return out of the inline forEach, which ends route itself
                        // rather than just this lambda.
                        return
                    }
                } catch (e: Exception) {
                    Logger.logError(Log.ERROR, null, e, null)
                }
            }
            // No handler accepted the event, so it is dropped and nothing is cached; the next
            // event with this id searches the list again.
            return
        }

        try {
            handler.handle(ceEvent, eventContext)
        } catch (e: Exception) {
            // Failures of a cached handler are logged and swallowed, so one bad event does not
            // stop later routing.
            Logger.logError(Log.ERROR, null, e, null)
        }
    }
}
