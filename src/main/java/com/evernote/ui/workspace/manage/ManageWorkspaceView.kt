/*
 * A view that emits ManageWorkspaceUiEvent values for the presenter to consume.
 */
package com.evernote.ui.workspace.manage

import com.evernote.ui.UiEventView

interface ManageWorkspaceView : UiEventView<ManageWorkspaceUiEvent>
