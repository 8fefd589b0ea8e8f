/*
 * Handles an insert-video event by running a SuperNoteDialogRunnable for the hosting
 * SuperNoteFragment on its activity's UI thread.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.InsertVideoEvent
import com.obnevio.supernote.note.SuperNoteDialogRunnable
import com.obnevio.supernote.note.SuperNoteFragment

internal class InsertVideoEventHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is InsertVideoEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is InsertVideoEvent && context.fragment is SuperNoteFragment) {
            with (context.fragment) {
                // runOnUiThread runs the runnable at once when already on the UI thread and posts
                // it otherwise; requireActivity throws if the fragment is detached.
                requireActivity().runOnUiThread(SuperNoteDialogRunnable(this))
            }
        }
    }

}
