/*
 * Hides the fullscreen background for a SuperNoteFragment host by running a
 * SuperNoteVisibilityRunnable, built from the fragment and false, on the activity's UI thread.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.HideFullscreenBackgroundEvent
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.SuperNoteVisibilityRunnable

internal class HideFullscreenBackgroundEventHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is HideFullscreenBackgroundEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is HideFullscreenBackgroundEvent && context.fragment is SuperNoteFragment) {
            with (context.fragment) {
                // requireActivity throws IllegalStateException if the fragment is not attached to
                // an activity when the event arrives.
                requireActivity().runOnUiThread(SuperNoteVisibilityRunnable(
                    this,
                    false
                ))
            }
        }
    }

}
