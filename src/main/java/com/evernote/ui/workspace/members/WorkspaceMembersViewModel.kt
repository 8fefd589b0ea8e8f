/*
 * Declares the workspace members view model as a UiEventView of WorkspaceMembersUiState, adding no
 * members of its own.
 */
package com.evernote.ui.workspace.members

import com.evernote.ui.UiEventView

interface WorkspaceMembersViewModel : UiEventView<WorkspaceMembersUiState>
