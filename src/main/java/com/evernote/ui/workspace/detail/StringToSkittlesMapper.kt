/*
 * Pairs each incoming string with the held QuickNoteSkittle and returns a NewNoteItem command for
 * the workspace detail state.
 */
package com.evernote.ui.workspace.detail

import com.evernote.ui.skittles.QuickNoteSkittle
import io.reactivex.functions.Function

private class StringToSkittlesMapper(private val skittles: QuickNoteSkittle) : Function<String, Any> {
    override fun apply(t: String): Any {
        return WorkspaceDetailState.WorkspaceDetailCommand.NewNoteItem(t, skittles)
    }
}
