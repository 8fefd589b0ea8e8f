/*
 * Actions the create-workspace view can emit: title and description edits, the space-directory
 * choice, and a reset.
 */
package com.evernote.ui.workspace.create

sealed class CreateWorkspaceAction {
    data class TitleChanged(val title: String) : CreateWorkspaceAction()
    data class DescriptionChanged(val description: String) : CreateWorkspaceAction()
    data class AddToSpaceDirectory(val addToSpaceDirectory: Boolean): CreateWorkspaceAction()
    object Reset : CreateWorkspaceAction()
}
