/*
 * Holds the workspace detail screen state as immutable values: workspace data, the current search
 * result, a pending command, skittle flags and member avatars. New states are made with copy, so
 * equality compares every field. Commands describe one-off actions such as opening an item,
 * creating a notebook or note, producing a space link, closing or going back.
 */
package com.evernote.ui.workspace.detail

import android.content.Intent
import com.evernote.ui.avatar.Avatar
import com.evernote.ui.skittles.QuickNoteSkittle
import com.evernote.workspace.NotebookProto
import com.evernote.workspace.NotebookWorkspaceItem
import com.evernote.workspace.NoteWorkspaceItem
import com.evernote.workspace.WorkspaceDataObject

/**
 * A state built without a command gets Dismiss rather than null, so command is never null.
 */
data class WorkspaceDetailState (
    val workspaceDataObject: WorkspaceDataObject,
    val searchResult: SearchResult,
    val command: WorkspaceDetailCommand = WorkspaceDetailCommand.Dismiss,
    val skittleState: SkittleState,
    val members: List<Avatar> = emptyList()
) {

    data class SkittleState(
            val skittleIsReady: Boolean,
            val skittleIsLocked: Boolean
    )

    data class SearchResult(
            val inProgress: Boolean,
            val notebooks: List<NotebookWorkspaceItem>,
            val notes: List<NoteWorkspaceItem>,
            val error: String?
    ) {
        /**
         * Built once at construction, with notebooks first and then notes. For example, 2
         * notebooks and 3 notes give 5 items, with the notebooks at indices 0 and 1. copy rebuilds
         * the list.
         */
        val items: List<NotebookProto> = ArrayList<NotebookProto>().apply {
            addAll(notebooks)
            addAll(notes)
        }

        companion object {
            /**
             * Marks a search as in progress, with no items and no error yet.
             */
            val EMPTY = SearchResult(true, emptyList(), emptyList(), null)
        }
    }

    sealed class WorkspaceDetailCommand {
        /**
         * Carries either an [intent] to open or the [error] that prevented it.
         */
        data class OpenItem(
                val intent: Intent?,
                val error: Throwable?,
        ) : WorkspaceDetailCommand() {
            /**
             * Exactly one of intent and error must be non-null. Both or neither makes require
             * throw IllegalArgumentException at construction, including through copy.
             */
            init {
                require(
                        (intent == null && error != null) ||
                                (intent != null && error == null)
                ) {
                    "Only one value should be non-null"
                }

            }
        }

        data class OpenMemberList(val intent: Intent) : WorkspaceDetailCommand()

        /**
         * Create a new notebook in the given workspace.
         */
        data class CreateNotebook(
                val workspace: String,
        ) : WorkspaceDetailCommand()

        /**
         * A new note of the given type in the given notebook.
         */
        data class NewNoteItem(
                val notebookGuid: String,
                val noteType: QuickNoteSkittle,
        ) : WorkspaceDetailCommand()

        /**
         * A space link as a native url.
         */
        data class CreateSpaceNativeLink(val url: String) : WorkspaceDetailCommand()

        /**
         * A space link as a web url.
         */
        data class CreateSpaceWebLink(val url: String) : WorkspaceDetailCommand()

        data class CloseWorkspace(val reason: String) : WorkspaceDetailCommand()

        object Dismiss : WorkspaceDetailCommand()

        object Back : WorkspaceDetailCommand()
    }
}
