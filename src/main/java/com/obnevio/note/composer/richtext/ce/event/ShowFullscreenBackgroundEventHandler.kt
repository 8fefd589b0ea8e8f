/*
 * Makes the SuperNoteFragment's fullscreen background visible when the editor asks for it.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ShowFullscreenBackgroundEvent
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.SuperNoteVisibilityRunnable

class ShowFullscreenBackgroundEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is ShowFullscreenBackgroundEvent

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is ShowFullscreenBackgroundEvent && context.fragment is SuperNoteFragment) {
            // runOnUiThread runs the runnable at once if already on the UI thread and otherwise
            // posts it. requireActivity throws if the fragment is detached, and the router logs
            // that.
            context.fragment.requireActivity().runOnUiThread(SuperNoteVisibilityRunnable(context.fragment, true))
        }
    }
}
