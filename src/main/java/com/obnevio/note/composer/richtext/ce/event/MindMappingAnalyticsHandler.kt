/*
 * Sends a MindMappingAnalyticsEvent to EventTracker2: action, label and category come from the
 * event, and the note id and user id are added as parameters.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.MindMappingAnalyticsEvent
import com.evernote.client.analytics.EventTracker2
import com.evernote.analytics2.AnalyticsKey
import com.evernote.util.AppLocator as GlobalServices
import com.obnevio.mindmap.analytics.LogParamsBuilder

class MindMappingAnalyticsHandler : CeEventHandler {

    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is MindMappingAnalyticsEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        when (ceEvent) {
            is MindMappingAnalyticsEvent -> {
                val action = ceEvent.action
                val logParams = LogParamsBuilder().apply {
                    label = ceEvent.label
                    category = ceEvent.category
                    // Without a fragment or analyticsId, the note id is sent as an empty string
                    // rather than left out.
                    add(AnalyticsKey.NOTE_ID to (context.fragment?.analyticsId ?: ""))
                }
                // The user id comes from the global active-or-default account, not from the event
                // context.
                logParams.add(AnalyticsKey.USER_ID to GlobalServices.accountManager().activeOrDefaultAccount.userId.toString())
                EventTracker2.trackEventWithParams(logParams.category, action, logParams.label, logParams.params, null)
            }
        }
    }
}
