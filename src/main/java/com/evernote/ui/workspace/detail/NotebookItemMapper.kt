/*
 * Wraps each NotebookProto in an OpenWorkspaceItem event, so a stream of notebooks becomes a
 * stream of open events.
 */
package com.evernote.ui.workspace.detail

import com.evernote.workspace.NotebookProto
import com.evernote.ui.workspace.detail.WorkspaceDetailEvent.OpenWorkspaceItem
import io.reactivex.functions.Function

object NotebookItemMapper : Function<NotebookProto, OpenWorkspaceItem> {
    override fun apply(t: NotebookProto) = OpenWorkspaceItem(t)
}
