/*
 * Holds a workspace with its notebook, note and member counts and its restrictions. DEFAULT uses
 * empty objects and -1 counts.
 */
package com.evernote.workspace

import com.evernote.account.Notebook
import com.evernote.workspace2.Workspace
import com.evernote.workspace2.WorkspaceRestrictions

data class WorkspaceDataObject(val workspace: Workspace,
                               val notebookCount: Int,
                               val noteCount: Int,
                               var memberCount: Int,
                               val restrictions: WorkspaceRestrictions,
                               val notebookRestrictions: Notebook?) {

    companion object {
        val DEFAULT = WorkspaceDataObject(Workspace(),
                -1,
                -1,
                -1,
                WorkspaceRestrictions(), Notebook())
    }

    /**
     * DEFAULT is not empty, because its counts are -1, not 0.
     */
    val isEmpty get() = notebookCount == 0 && noteCount == 0
    /**
     * This is an identity check, so a copy of DEFAULT with equal fields still counts as custom.
     */
    val isCustom get() = this !== DEFAULT
}
