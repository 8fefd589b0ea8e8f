/*
 * Logs a new-note-click success event to the app tracker, but only when the received
 * WorkspaceDataObject reports isEmpty; non-empty values do nothing.
 */
package com.evernote.ui.workspace.detail

import com.evernote.util.AppLocator
import com.evernote.workspace.WorkspaceDataObject
import io.reactivex.functions.Consumer

private class NewNoteClickTracker(private val owner: WorkspaceDetailViewModel) : Consumer<WorkspaceDataObject> {
    override fun accept(t: WorkspaceDataObject) {
        if (t.isEmpty) {
            AppLocator.tracker().trackEvent("new-note-click", "success", "1")
        }
    }
}
