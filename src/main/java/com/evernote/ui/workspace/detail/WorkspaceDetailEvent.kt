/*
 * Defines the closed set of events for the workspace detail screen: clicks, notebook creation,
 * search, refresh, retry, workspace switches, opening an item and skittle readiness. Because the
 * class is sealed, a when over these events can cover every case without an else branch.
 */
package com.evernote.ui.workspace.detail

import com.evernote.ui.avatar.Avatar
import com.evernote.ui.skittles.QuickNoteSkittle
import com.evernote.workspace.NotebookProto
import com.evernote.workspace.SortOrder

sealed class WorkspaceDetailEvent {

    class NewNoteClick : WorkspaceDetailEvent() {
        private var noteType: QuickNoteSkittle? = null

        /**
         * Any two NewNoteClick instances are equal, because noteType is private, starts null and
         * nothing in the class assigns it. hashCode returns a constant to match.
         */
        override fun equals(other: Any?): Boolean {
            return this === other ||
                    (other is NewNoteClick && null == other.noteType)
        }

        override fun hashCode(): Int = 0

        override fun toString(): String = "NewNoteClick(noteType=null)"
    }

    data class CreateNotebook(
        val name: String,
        val makeOffline: Boolean,
    ) : WorkspaceDetailEvent()

    class MemberClick : WorkspaceDetailEvent() {
        private var viewer: Avatar? = null

        /**
         * Same rule as NewNoteClick: every MemberClick equals every other, and all share hash 0.
         */
        override fun equals(other: Any?): Boolean {
            return this === other ||
                    (other is MemberClick && null == other.viewer)
        }

        override fun hashCode(): Int = 0

        override fun toString(): String = "MemberClick(viewer=null)"
    }

    object ClearSearch : WorkspaceDetailEvent()
    object Cancel : WorkspaceDetailEvent()

    object Refresh : WorkspaceDetailEvent()
    object Retry : WorkspaceDetailEvent()

    data class Search(
            val enteredText: CharSequence,
            val order: SortOrder,
            val delaySearch: Boolean
    ) :
            WorkspaceDetailEvent()

    data class WorkspaceChanged(val workspaceGuid: String) : WorkspaceDetailEvent()

    data class OpenWorkspaceItem(val item: NotebookProto) : WorkspaceDetailEvent()

    data class SkittleIsReady(val skittleIsReady: Boolean) : WorkspaceDetailEvent()
}
