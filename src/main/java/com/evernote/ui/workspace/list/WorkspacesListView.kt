/*
 * Marks the view whose stream of WorkspacesListUiState events feeds the presenter.
 */
package com.evernote.ui.workspace.list

import com.evernote.ui.UiEventView

interface WorkspacesListView : UiEventView<WorkspacesListUiState>
