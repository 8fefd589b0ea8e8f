/*
 * Pairs a created workspace with its backing notebook.
 */
package com.evernote.workspace

import com.evernote.model.NotebookModel
import com.evernote.model.WorkspaceModel

data class CreateWorkspaceResult(val workspace: WorkspaceModel, val backingNotebook: NotebookModel)
