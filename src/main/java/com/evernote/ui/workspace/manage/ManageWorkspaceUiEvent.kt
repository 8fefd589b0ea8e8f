/*
 * Lists the inputs the manage-workspace screen sends its presenter: edited title and description,
 * the directory toggle, and save and leave clicks.
 */
package com.evernote.ui.workspace.manage

sealed class ManageWorkspaceUiEvent {
    data class AddToSpaceDirectory(
        val addToSpaceDirectory: Boolean
    ) : ManageWorkspaceUiEvent()

    data class DescriptionChanged(
        val description: String
    ) : ManageWorkspaceUiEvent()

    object LeaveClicked : ManageWorkspaceUiEvent()

    object SaveClicked : ManageWorkspaceUiEvent()

    data class TitleChanged(
        val title: String
    ) : ManageWorkspaceUiEvent()
}
